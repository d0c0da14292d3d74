package com.velrerel.callingcardplus;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * 
 * Intercept any call and add the calling card information into the dialed
 * number
 * 
 */

public class Interceptor extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {

		String dialedNumber = intent
				.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		
		String newNumber;
		if (dialedNumber == null) {
			// abort if there is not any phone number
			return;
		}
		Log.d("velrerel", "the dialed number is " + dialedNumber);

		// check to see if service is activated or not
		if (!Settings.getActivated(context)) {
			Log.i("velrerel", "Interceptor::onReceive() "
					+ "gives up phone number translation because service is not activated.");
			return;
		}

		newNumber = translate(context, dialedNumber);
		Log.i("velrerel", "fully quantified number is " + newNumber);
		if (newNumber == null){	
			return;
			}
		
		//check to see if my country code is the same as the dialed number country code
		String myNumber = Settings.getPhoneNumber(context);
		String myCountry = CountryPrefix.getCountryCode(myNumber);
		String dialedCtryCode = CountryPrefix.getCountryCode(newNumber);
		if(myCountry.equals(dialedCtryCode)){
			Log.d("velrerel", "Interceptor: no translation was performed for dial number "
					+ dialedNumber);
		}else{
			// toll-free numbers in the NANP are dialed as they are
			if(myNumber.startsWith("1") && dialedCtryCode.equals("tf")){
				Log.d("velrerel", "Interceptor: toll-free number in the NANP, no translation was performed for dialed number "
					+ dialedNumber);
			}else{
				if(dialedCtryCode.equals("")){
					dialedCtryCode="unknown";
				}
				if(!Settings.getEnabled(context)){
					//if calling service is disabled
					//only check if any exception country is included
					String exceptionList = Settings.getExceptionCountries(context, false);
					if(!exceptionList.contains(dialedCtryCode)){
						Log.d("velrerel", "Interceptor: service is disabled and dialed country is not in exception country list. no translation was performed");
						return;//do not modify
					}
				}
				else{
					//otherwise, first check if any exception country is included
					String exceptionList = Settings.getExceptionCountries(context, true);
					if(exceptionList.contains(dialedCtryCode)){
						Log.d("velrerel", "Interceptor: service is enabled but dialed country is in exception country list. no translation was performed");
						return;//do not modify
					}
				}
						
				
				String intlPrefix = Settings.getIntlPrefix(context);
				if(newNumber.startsWith("1")&&Settings.getPhoneNumber(context).startsWith("1")){
					//NANP
					intlPrefix="";
				}
				if(newNumber.startsWith("00")){
					intlPrefix="";
				}
				String myNewNumber;
				String myAccessNumber=Settings.getAccessNumber(context);
				//By setting, if user want to dial with the leading International Prefix
				if(Settings.getDialingIntlPrefix(context).equals("true"))
				{
					myNewNumber = myAccessNumber+Settings.getSeparator(context)+intlPrefix
							+ newNumber+Settings.getEnding(context);
				}
				else{
					myNewNumber = myAccessNumber+Settings.getSeparator(context)
							+ newNumber+Settings.getEnding(context);
				}
				Log.i("velrerel", "Interceptor: new number to dial is " + myNewNumber);
				// aborting the call the user intentionally dialed
				setResultData(null); //valid only for ordered broadcast
				abortBroadcast();

				// update call log so it shows the dialed number instead of the access number
				updateCallLog(context, myAccessNumber,dialedNumber);

				// dial the new number
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + URLEncoder.encode(myNewNumber)));
				
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialIntent);
				String info=("Calling "+dialedNumber+" using CallingCardPlus, "+getLocalTime(newNumber));
				
				toastShow(context,info);
				Settings.incrementCallCount(context);
			}
		}
	}

	private String translate(Context context, String number) {
		String processed;
		
		if (number.length() < 7) {
			// no need to intercept such short number such as 911 or other
			// service numbers
			Log.i("velrerel", "Dialed number (" + number + ") is too short! " +
					"No interception!");
			processed=null;
		}
		else if(number.startsWith(Settings.getAccessNumber(context))){
			Log.i("velrerel", "Dialed number (" + number + ") is already translated! " +
					"No more translation!");
			processed=null;
		}
		else if (number.startsWith("##")) {
			// strip the leading ##
			processed = number.substring(2);
		}
		else if (number.startsWith("+")) {
			// strip the leading +
			processed = number.substring(1);
		}
		else if(number.startsWith("00")){
			processed = number;
		}
		else {
			Log.i("velrerel", "Step 5");
			String intl_prefix = "011";
			if(number.startsWith(intl_prefix)){
				// replace leading international prefix with blank
				processed = number.substring(intl_prefix.length());
			}
			else {	
				// deal with the situation that the dialed number doesn't start 
				// with any international prefix
				Log.i("velrerel", "Step 6; phone num:"+Settings.getPhoneNumber(context));
				if (!Settings.getPhoneNumber(context).startsWith("1")) {
					// outside the NANP only numbers with an international
					// prefix are translated
					processed=null;
				}
				else {
					// we are in the NANP and call number doesn't start with 011, so we
					// have to check if it is in the NANP			
					if (number.length() >= 11 && number.startsWith("1")) {
						processed = number;
					}
					else if (number.length() >= 10 && !number.startsWith("1")) {
						// this is a short, national number, add "1" to the first of the number
						processed = "1"+number;
					}
					else {
						// this can be short numbers such as 911, give up translation
						processed=null;
					}
				}
			}
		}
		
		return processed;
	}


	
	// retrieve the standard time of the country that uses the same country prefix
    private String getLocalTime(String processed) {
		String country_code = CountryPrefix.getCountryCode(processed);
		String info;
		if(country_code == null || country_code.equals("")){
			info="";
		}
		else{
			int idx = CountryPrefix.findCountryIndex(country_code);
			if(idx < 0){
				info="";
			}else if (CountryPrefix.ctable[idx].length <= CountryPrefix.CAPITAL){
				info="";
			}
			else{
				//delta time in minutes
				int delta = (int)(Float.parseFloat(CountryPrefix.ctable[idx][CountryPrefix.GMT_OFFSET]) * 60);
				Time now = new Time("GMT");
				now.setToNow();
				now.minute += delta;
				now.normalize(true);
				info = CountryPrefix.ctable[idx][CountryPrefix.CAPITAL];
				info += ", standard time is ";
				info += now.format("%l:%M%p");
				info += ".";
			}
		}
		return info;
	}
	
    //Display a toast to show the information of the dialing call
	private void toastShow(Context context,String info) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, null);

		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageResource(R.drawable.icon);		
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(info);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	// this function rewrites the latest call log entry so Android
	// Dialer shows the dialed number instead of the processed one
	private void updateCallLog(final Context context,
								final String accessNumber,
								final String dialedNumber) {
		// register a call log observer and modify the new entry
		// as soon as it appears

		// class for observing call log with callback method
		class CallLogObserver extends ContentObserver {

			public CallLogObserver(Handler h) {
				super(h);
			}

			public void onChange(boolean selfChange) {
				
				//check to see if we need to send feedback to the 
				//server after reaching certain call limit
				if(Settings.getCallCount(context) >= C.UPDATE_CALL_LIMIT){
					Log.i("velrerel", "Call count has reached the limit, sending feedback; call_count="+Settings.getCallCount(context));
					ServerTalk st = new Notify(context, Notify.TYPE_UPDATE);
					(new Thread(st)).start();
				}
				
				// unregister this observer immediately
				context.getContentResolver().unregisterContentObserver(this);
				
				// Stop if there is any self-change
				if (selfChange) {
					Log.w("velrerel", "CallLogObserver::onChange() "
							+ "detects selfChange flag to be true.");
					return;
				}

				// find out the latest entry of the call log
		        Uri calls = CallLog.Calls.CONTENT_URI;
				final String[] projection = {CallLog.Calls._ID, 
		        							 CallLog.Calls.NUMBER, 
		        							 CallLog.Calls.CACHED_NAME};				
		
		
		        // Only the latest call is needed
				Cursor cursor = context.getContentResolver().query(calls, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		        if (cursor.getCount() == 0) {
		        	Log.w("velrerel", "updateCallLog() cannot find no call log existing");
		        	cursor.close();
		        	return;
		        }
		        
		        // read the first entry of log
		        cursor.moveToFirst();
		
		        String id	 = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
		        String number= cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
		        String name  = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
		        cursor.close();
		        
		        Log.i("velrerel", "updateCallLog() " +
					"found the latest record, " + number + ", " + name);
	
		        
		        // number, such as "+123-456", contains no-digit chars including
		        // the -, space, (), +, and ## we used to workaround Dialer
		        number = number.replaceAll("[^0-9,]+", "");
		        if (!number.startsWith(accessNumber)){
		        	Log.w("velrerel", "updateCallLog() : " + number + " is not " +
						"the expected access number, " + accessNumber);
		        	return;
		        }
		     
		        //now update the call log
		        ContentValues values = new ContentValues();
		        values.put(CallLog.Calls.NUMBER, dialedNumber);
		        
		        Log.i("velrerel", "updateCallLog() modifying call entry: " 
		        		+ number + " => " + dialedNumber);
		        context.getContentResolver().update(calls, values, CallLog.Calls._ID + "="+id, null);
		  	}
		}
		
		// register the observer
		context.getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, 
				true, 
				new CallLogObserver(new Handler()));
	}
	
}
