package com.velrerel.callingcardplus;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MyNumber {
	//function of Detecting Number
	static String getMyNumber (Context context) {
		String myNumber;
		
		TelephonyManager tm = (TelephonyManager)
							  context.getSystemService(Context.TELEPHONY_SERVICE);

		String simCountry = tm.getSimCountryIso();	
		Log.i("velrerel", "MyNumber(): simCountry="+simCountry);
		
		String myCountryPrefix = CountryPrefix.findCountryPrefix(simCountry);

		// NOTE: getLine1Number() may return something like "+1xxxyyyzzzz"
		myNumber = tm.getLine1Number();
		Log.i("velrerel", "MyNumber(): myNumber="+myNumber);
		
		if (myNumber == null) myNumber ="";
		
		// remove all non-digit chars
		myNumber = myNumber.replaceAll("[^0-9]+","");

		
		// the number doesn't start with the SIM country prefix
		if (!myNumber.startsWith(myCountryPrefix)) {
			Log.w("velrerel", "MyNumber(): phone number does not match country prefix: " +
						"country=" + simCountry +
						", prefix=" + myCountryPrefix +
						", number=" + myNumber);
			
			// prepend the country prefix to the phone number
			myNumber = myCountryPrefix + myNumber;
		}
		else if(myNumber.startsWith("10")||myNumber.startsWith("11")){// not a valid NANP number
			Log.w("velrerel", "getMyNumber(): " +
					"phone number is not a valid NA number, " + myNumber);
			//Give up!
			myNumber="";
		}
		
		return myNumber;
	}
}
