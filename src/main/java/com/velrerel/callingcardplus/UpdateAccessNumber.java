/*
 * Posts the stored phone number as a form field to the access-number endpoint, and when the JSON
 * reply's status is "100", saves the reply's "msg" value as the access number in Settings. It
 * fills ServerTalk's two hooks: prepareHttpPostRequest builds the request, and
 * processHttpPostResponse reads the reply and sets serverMessage to "success" or "failure".
 */
package com.velrerel.callingcardplus;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateAccessNumber extends ServerTalk 
{
	Context mContext;
	String phone_num;
	
	UpdateAccessNumber(Context context, String phone) 
	{
		super();
		mContext = context;
		phone_num = phone;
	}
	
	
	@Override
	HttpPost prepareHttpPostRequest() throws IOException 
	{
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("PhoneNumber", phone_num));
		HttpPost httpPostRequest = new HttpPost(C.URL_ACCESS_NUMBER);
		httpPostRequest.setEntity(new UrlEncodedFormEntity(values));	
			
		Log.d("dialerapp", "UpdateAccessNumber::prepareHttpPostRequest() sends values: " + values.toString() );
		
		return httpPostRequest;
	}
	
	@Override
	boolean processHttpPostResponse(HttpResponse response) throws Exception 
	{
		// resFlag is never changed, so the method returns true for both status outcomes; only
		// unparsable JSON or a missing "status" ends in an exception.
		boolean resFlag = true;
		String responseString = httpEntityToString(response.getEntity());
		String resAccessNum;
		String flagStatus = "status";
		String flagMsg = "msg";
		
		JSONObject jsonResponse = new JSONObject(responseString);
		Log.d("dialerapp", "UpdateAccessNumber::processHttpPostResponse() got reponse from server: " + jsonResponse.toString());
			
		if (!jsonResponse.has(flagStatus)) 
		{
			throw new NspProtocolException("Server response does not have '" + flagStatus + "' tag!");
		}
		if (jsonResponse.getString(flagStatus).equals("100")) 
		{
			// getString throws a JSONException if "msg" is absent, so a "100" reply without it
			// saves nothing.
			resAccessNum = jsonResponse.getString(flagMsg);

			Log.d("dialerapp", "UpdateAccessNumber::processHttpPostResponse() got reponse from server: " + resAccessNum);

			Log.d("dialerapp", "fetched access number: " + resAccessNum);
			Settings.putAccessNumber(mContext, resAccessNum);
			
			serverMessage = "success";
		} 
		else 
		{
			Log.d("dialerapp", "UpdateAccessNumber::processHttpPostResponse() got malformated reponse from server");
			// Any status other than "100" lands here, and the saved access number stays as it was.
			serverMessage = "failure";
		}
		return resFlag;
	}

}
