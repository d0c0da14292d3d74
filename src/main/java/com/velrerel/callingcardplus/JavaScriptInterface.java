/*
 * Connects a WebView's JavaScript to the app's stored settings, configuration helpers and device
 * actions. Most methods pass straight through to Settings or Configure using the held Context,
 * while others start Intents or show a custom toast. activate() and updateAccessNumberOnline()
 * start a ServerTalk on a new thread and return its thread id. That id can then be given to
 * getServerStatus and getServerMessage, which read the results ServerTalk keeps in static arrays.
 */
package com.velrerel.callingcardplus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class JavaScriptInterface {
	/**
	 * Every settings call, Intent and toast uses this context, and clearHistory casts it to Ccpal,
	 * so that call only works when the interface was built with that activity.
	 */
	Context mContext;
	
	JavaScriptInterface(Context c) {
		mContext = c;
	}
	
	// status saved by the server thread with the given id
	public int getServerStatus(int tid) {
		// Reads under the ServerTalk class lock. The tid must be a valid index into the array, so
		// the -1 that updateAccessNumberOnline can return would throw here.
		synchronized (ServerTalk.class) {
			return ServerTalk.savedServerStatus[tid];
		}
	}
	
	// message saved by the server thread with the given id
	public String getServerMessage(int tid) {
		synchronized (ServerTalk.class) {
			return ServerTalk.savedServerMessage[tid];
		}
	}
	
	// make it 'public', because it is used by JS in webView
	public int activate() {		
		int tid=-1;
		
		//set up 2 important constants
		//android_id
		if (Settings.getAndroidId(mContext)==null){
			// The Android id is stored only once; later activations keep the first stored value.
			Settings.putAndroidId(mContext, Configure.getAndroidId(mContext));
		}
		
		//international prefix
		String phone_numb = Settings.getPhoneNumber(mContext);
		// Recomputed on every activation from "1" plus the stored phone number, so changing the
		// phone number only changes the prefix after activate runs again.
		Settings.putIntlPrefix(mContext,
                CountryPrefix.getInternationalPrefix("1" + phone_numb));
		
		//separator
		if (Settings.getSeparator(mContext)==null){
			// Used only when no separator is stored; a value already set through putSeparator is
			// kept.
			Settings.putSeparator(mContext,",,,");
		}
		Log.d("velrerel","separaotor is:"+Settings.getSeparator(mContext));
		
		//call ending
		Settings.putEnding(mContext,"#");
		
		
		//activate it
		Settings.putEnabled(mContext, true);

		
		// The enabled flag is written before the notify thread starts. The activated flag is set
		// right after it starts, without waiting for the server's answer.
		ServerTalk st = new Notify(mContext, Notify.TYPE_ACTIVATE);
		(new Thread(st)).start();
		// Read after start(); the caller uses this id to poll status and message.
		tid = st.getThreadId();
		
		Settings.putActivated(mContext, true);
		
		return tid;
	}
	
	// make it 'public', because it is used by JS in webView
	public String getCountryCode(String fqpn){
		return CountryPrefix.getCountryCode(fqpn);
	}

	// make it 'public', because it is used by JS in webView
	public void configure() {
		Configure.configure(mContext);
	}
	
	public void configClearAll() {

		Configure.clearAll();
	}
	
	public String getDetectPhoneNumber(){
		return MyNumber.getMyNumber(mContext);
	}
	
	public String readPhoneNumber(){
		return Settings.getPhoneNumber(mContext);
	}
	
	public void writePhoneNumber(String npa){
		Settings.putPhoneNumber(mContext,npa);
	}
	
	public String readAccessNumber(){
		return Settings.getAccessNumber(mContext);
	}
	// configure and manage parameters
	
	public String getPhoneNumber() {
		return Configure.getPhoneNumber(mContext);
	}

	public void putPhoneNumber(String pn) {

		Configure.putPhoneNumber(pn);
	}

	public String getAccessNumber() {
		return Configure.getAccessNumber(mContext);
	}

	public void putAccessNumber(String access_number) {

		Configure.putAccessNumber(access_number);
	}

	public String getIntlPrefix() {
		return Configure.getIntlPrefix(mContext);
	}

	public void putIntlPrefix(String intl_prefix) {

		Configure.putIntlPrefix(intl_prefix);
	}
	public String getEnding() {
		return Configure.getEnding(mContext);
	}

	public void putEnding(String ending) {

		Configure.putEnding(ending);
	}
	
	
	public boolean isActivated(){
		return Settings.getActivated(mContext);
	}
	
	public boolean isEnabled(){
		return Settings.getEnabled(mContext);
	}
	
	
	public boolean configPhoneNumber(){
		return false;
	}

	public boolean configIntelPrefix(){
		return false;
	}
	
	public boolean configAccessNumber(){
		return false;
	}
	
	
	public boolean configSeparator(){
		return false;
	}

	public boolean configEnding(){
		return false;
	}
	
	public String getSeparator() {
		return Settings.getSeparator(mContext);
	}
	
	public void putSeparator(String separator) {
		// An empty or null PIN gives a plain ",". A PIN such as "1234" is stored as ",1234#",
		// which sits between the access number and the dialed number when a call is rewritten.
		if(TextUtils.isEmpty(separator)){//Gave up pincode
		    Settings.putSeparator(mContext,",");
		}else{
		    Settings.putSeparator(mContext,","+separator+"#");
		}
	}
	
	// enable and disable interception service
	public void enable() {
		Settings.putEnabled(mContext, true);
		// The flag is written first so that checkStatus sees the new value.
		ServiceStatus.checkStatus(mContext);
	}
	public void disable() {
		Settings.putEnabled(mContext, false);
		ServiceStatus.checkStatus(mContext);
	}
	
	
	
	// get and set exception country code
	public String getExceptionCountries(boolean enabled) {
		return Settings.getExceptionCountries(mContext, enabled);
	}
	public void putExceptionCountries(boolean enabled, String exceptionCountries) {
		Settings.putExceptionCountries(mContext, enabled, exceptionCountries);
	}
	

	
	public String getEmail(){
		return Settings.getEmail(mContext);
	}
	
	public void putEmail(String email){
		Settings.putEmail(mContext,email); 
	}
	
	// pop up the dialer so users can make phone calls
	public void launchDialer(){
		toastShow(mContext,"You can dial directly from Android Dialer without first running VelreRel app!" +
				" Try it next time!");
		// Shows the hint toast, then opens the dialer with an empty tel: URI, so no number is
		// filled in.
		mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
	}
	
	public void callNumber(String phone_num){
		mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_num)));
	}
	public void logError(String message){
		Log.e("velrerel", "webview: "+message);
	}
	
	public void logWarn(String message){
		Log.w("velrerel", "webview: "+message);
	}
	
	public void logInfo(String message){
		Log.i("velrerel", "webview: "+message);
	}
	
	public void clearHistory(){
		((Ccpal)mContext).webViewClearHistory();
	}
	
	public void recommend() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "VelreRel international call app");
		intent.putExtra(
					Intent.EXTRA_TEXT, 
					"VelreRel is a cool mobile app - international calls become super easy. http://www.vendor.example");
		mContext.startActivity(Intent.createChooser(intent, "Recommend VelreRel"));
	}
	
	/**
	 * Checks a comma-separated list of country codes against the first column of
	 * CountryPrefix.ctable. Each entry is trimmed and matched ignoring case. On the first unknown
	 * code it stops and shows a toast. A blank list passes with no toast, and a null argument
	 * throws at trim().
	 */
	public boolean checkExceptionCountryList(String countryCodes){
		boolean validatePass=true;
		String punchLine="";
		int len=countryCodes.trim().length();
		if(len==0)
		{
			// an empty list is accepted
			validatePass=true;
		}
		else{
			int idx=0;
			String[] countries=countryCodes.trim().split(",");
			if(countries.length==0){
				// This branch is reached when the trimmed text has only commas. For example, ","
				// splits into an empty array because split drops trailing empty strings.
				punchLine="No country code found. Please check it again";
				validatePass=false;
			}
			else{
				for(idx = 0;idx<countries.length;idx++){
					String country=countries[idx].trim();
					int j=0;
					while(j<CountryPrefix.ctable.length){
						if(country.equalsIgnoreCase(CountryPrefix.ctable[j][0])){
							break;
						}
						j++;
					}
					// j only reaches the table length when no row matched, for example "xx" in
					// "us,xx".
					if(j==CountryPrefix.ctable.length){
						punchLine="Country Code '"+country+"' is invalid. Please check it again";
						validatePass=false;
						break;
					}
				}
				
			}
		}

		if(!validatePass){
			toastShow(mContext,punchLine);
		}
		
		return validatePass;
	}

	
	/**
	 * Builds the toast from the app's own layout with the app icon and shows it for the long
	 * duration. It duplicates Interceptor's helper.
	 */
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
	  
	public String getFirstConfigPage() {
		// Gives the same page as getUserFirstConfigPage.
		return "file:///android_asset/html/activate_pincode.html";
	}

	public boolean isSilentActivation(){
		return false;
	}

	public String getVenderEmail() {
		return "support@vendor.example";
	}
	
	public String getVendorWebPage() {
		return "http://www.vendor.example";
	}

	public String getAboutWebPage() {
		return "file:///android_asset/html/about.html";
	}
	
	public String getMainPage() {
		return "file:///android_asset/html/main.html";
	}
	
	public void emaiToFeedback(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL,new String[] {"support@vendor.example"}); 
		intent.putExtra(Intent.EXTRA_SUBJECT, "Calling Card Plus Feedback");
		mContext.startActivity(Intent.createChooser(intent, "Calling Card Plus Feedback"));
	}
	
	public int updateAccessNumberOnline(String phone_num) {		
		int tid=-1;
		
		// When this URL constant is null, no thread is started and -1 is returned.
		String updateServiceAddress = C.URL_ACCESS_NUMBER;
		
		if(updateServiceAddress!=null){
			ServerTalk st = new UpdateAccessNumber(mContext,phone_num);
			(new Thread(st)).start();
			tid = st.getThreadId();
		}
		return tid;
	}
	
	public String getUserFirstConfigPage() {
		return "file:///android_asset/html/activate_pincode.html";
	}
	
	public boolean isPinMandatory(){
		return false;
	}

	public String isDialingIntlPrefix() {
		return Configure.getDialingIntlPrefix(mContext);
	}
	
	public void dialingWithIntlPrefix() {
		// Stored as the strings "true" and "false", not as booleans; isDialingIntlPrefix returns
		// the same string form.
		Configure.putDialingIntlPrefix("true");
	}
	
	public void dialingWithoutIntlPrefix() {
		Configure.putDialingIntlPrefix("false");
	}
	
	
	public void setAlertTitle(int flag) {
		// Writes a static field, so the value is shared by every Ccpal instance and not just the
		// current one.
		Ccpal.TitleFlag =flag;
	}
}
