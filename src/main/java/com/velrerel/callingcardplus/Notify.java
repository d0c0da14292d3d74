/*
 * Reports this installation to the server, either to activate it or to send an update, through the
 * two hooks that ServerTalk.doAction calls in order: prepareHttpPostRequest, then
 * processHttpPostResponse. The first gathers stored settings, telephony identifiers and build
 * details into form fields and posts them to the activate or update URL that type selects. The
 * second checks the status in the parsed XML reply. It sets serverMessage, which ServerTalk.run
 * saves in this object's thread slot, and updates the stored activated flag or call counter.
 */
package com.velrerel.callingcardplus;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class Notify extends ServerTalk {
	Context mContext;
	public static final int TYPE_ACTIVATE = 0;
	public static final int TYPE_UPDATE   = 1;
	/**
	 * Set once by the constructor; any other value makes prepareHttpPostRequest return null, which
	 * doAction treats as failure without contacting the server.
	 */
	int type;

	Notify(Context context, int notifyType) {
		mContext = context;
		type = notifyType;
	}

	@Override
	HttpPost prepareHttpPostRequest() throws IOException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("client_id", Settings.getAndroidId(mContext)));
		// An unset version reads as an empty string, leaving the signature ending in a dash.
		String signature_value = "ccpal-android-2.3-VelreRel-VelreRel-" + Settings.getVersion(mContext);
		values.add(new BasicNameValuePair("client_signature", signature_value));
		values.add(new BasicNameValuePair("vendor_name", "VelreRel"));

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		// The detected number, device ID and subscriber ID are sent only when the TelephonyManager
		// returns them; phone_number is always added, straight from settings.
		if (tm.getLine1Number() != null)
			values.add(new BasicNameValuePair("detected_phone_number", tm.getLine1Number())); 
		values.add(new BasicNameValuePair("phone_number", Settings.getPhoneNumber(mContext)));

		values.add(new BasicNameValuePair("access_number", Settings.getAccessNumber(mContext)));
		values.add(new BasicNameValuePair("dialing_international_prefix", Settings.getDialingIntlPrefix(mContext)));
		values.add(new BasicNameValuePair("client_version", Settings.getVersion(mContext)));
		values.add(new BasicNameValuePair("os_name", "android"));
		values.add(new BasicNameValuePair("os_version", Build.VERSION.CODENAME + Build.VERSION.RELEASE));
		String device_id = tm.getDeviceId();
		if (null != device_id)
			values.add(new BasicNameValuePair("device_id", device_id));
		String sub_id = tm.getSubscriberId();
		if (null != sub_id)
			values.add(new BasicNameValuePair("subscriber_id", sub_id));
		values.add(new BasicNameValuePair("device_type", getDeviceType()));
		values.add(new BasicNameValuePair("device_info", getDeviceInfo()));

		// Only updates carry dial_count; a successful update resets that counter, so each update
		// reports the calls made since the last accepted one.
		if (type == Notify.TYPE_UPDATE) {
			values.add(new BasicNameValuePair("dial_count", Integer.toString(Settings.getCallCount(mContext))));
		}
		Log.d("velrerel", "Notify::prepareHttpPostRequest() sends values: " + values.toString());

		HttpPost post;
		switch (type) {
			case TYPE_ACTIVATE :
				post = new HttpPost(C.URL_SERVER_ACTIVATE);
				break;

			case TYPE_UPDATE :
				post = new HttpPost(C.URL_SERVER_UPDATE);
				break;

			default :
				Log.w("velrerel", "Notify:prepareHttpPostRequest() encounters unknown type : " + type);
				return null;
		}
		// doAction later reads this entity back as text to sign it, so the body must be complete
		// here.
		post.setEntity(new UrlEncodedFormEntity(values));

		return post;
	}

	@Override
	boolean processHttpPostResponse(HttpResponse response) throws NspProtocolException, XmlPullParserException, IOException {
		// The map holds each child tag's text under its tag name; a repeated tag keeps its last
		// value.
		HashMap<String, String> m = super.parseHttpResponse(response);
		Log.d("velrerel", "Notify::processHttpPostResponse() got reponse from server (parsed): " + m.toString());

		// response must contain a <status> tag
		if (!m.containsKey("status"))
			throw new NspProtocolException("Server response does not have 'status' tag!");
		String status = m.get("status");
		// Only the first character of status decides: '1' is success, anything else failure, and a
		// leading '3' also clears the activated flag.
		if (status.charAt(0) != '1') {
			Log.w("velrerel", "Notify::processHttpPostResponse() - sending Notify has failed.");
			serverMessage = "failure";
			if (type == Notify.TYPE_ACTIVATE) {
				serverMessage = "Activation was failed, please contact help@support.example";
			}
			if (status.charAt(0) == '3') {
				Settings.putActivated(mContext, false);
			}
			// Returning false makes run record SERVER_ERROR with the message set above.
			return false;
		}

		Log.i("velrerel", "Notify::processHttpPostResponse() - sending Notify was successful.");
		serverMessage = "success";
		if (type == Notify.TYPE_ACTIVATE) {
			Settings.putActivated(mContext, true);
			serverMessage = "Activation was successful!";
		}
		if (type == Notify.TYPE_UPDATE) {
			Settings.clearCallCount(mContext);
		}

		return true;
	}

	private String getDeviceType() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int ret = tm.getPhoneType();
		String s;

		// Unlisted phone types fall through to a label carrying the raw value, e.g. 3 gives
		// unknown_3.
		switch (ret) {
			case TelephonyManager.PHONE_TYPE_NONE:
				s = "none";
				break;
			case TelephonyManager.PHONE_TYPE_GSM:
				s = "GSM";
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				s = "CDMA";
				break;
			default:
				s = "unknown_" + ret;
		}
		return s;
	}

	private String getDeviceInfo() {
		String info = "maker:" + Build.MANUFACTURER + 
			", brand:" + Build.BRAND +
			", model:" + Build.MODEL +
			", device:" + Build.DEVICE +
			", board:" + Build.BOARD +
			", build ID:" + Build.ID +
			", product:" + Build.PRODUCT;
		Log.i("velrerel", "Notify::getDeviceInfo() gets info - " + info);
		return info;
	}
}
