package com.velrerel.callingcardplus;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class includes a static method parseServerResponse() that processes incoming stream and returns a map (a table-like structure).
 */
public class NspXmlParser {

    public static HashMap<String, String> parseServerResponse(InputStream in)
		throws NspProtocolException, XmlPullParserException, IOException {

		int state;
    	HashMap<String, String> map = new HashMap<String, String>();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(in, null);
		if (xpp.getEventType() != XmlPullParser.START_DOCUMENT)
			throw new NspProtocolException("Cannot find XML doc start!");

		// The next step must locate the top-level tag
		xpp.next();
		if (xpp.getEventType() != XmlPullParser.START_TAG)
			throw new NspProtocolException("Cannot find top-level result tag in HTTP response.");

		while (true) {
			state = xpp.next();
			switch (state) {
				case XmlPullParser.START_TAG :
					String key = xpp.getName();
					xpp.next();  // advances to next state - should read value
					if (xpp.getEventType() != XmlPullParser.TEXT)
						throw new NspProtocolException("Cannot find text field for tag '" + key + "'.");
					String value = xpp.getText();
					map.put(key, value);
					break;

				case XmlPullParser.END_DOCUMENT:
					return map;

				default:
					;
			}
		}
	}

}
