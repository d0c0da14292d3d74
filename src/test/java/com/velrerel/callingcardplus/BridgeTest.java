/*
 * Drives JavaScriptInterface the way the packaged pages do, then checks what lands in Settings,
 * notifications, toasts, the log cache and started intents. The interface is the object that the
 * launched Ccpal registers on its WebView under the name "ccpal". Each test gets a freshly
 * installed app from AppTest, so no settings or static state carry over between tests. The last
 * test reads every packaged page and checks each "ccpal.name(" call in it against
 * JavaScriptInterface's public methods by reflection, so a page cannot call a bridge method that
 * does not exist.
 */
package com.velrerel.callingcardplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** What the pages call through the bridge "ccpal", in the pages' order. */
public class BridgeTest extends AppTest
{
  @Test
  public void firstConfigurationStoresSettingsAndActivates()
  {
    // With a "ca" SIM and a dashed ten-digit line number, getPhoneNumber is expected to give only
    // the digits, led by the country prefix 1.
    TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setSimCountryIso("ca");
    shadowOf(tm).setLine1Number("613-555-1234");
    JavaScriptInterface ccpal = bridge(launch());

    assertEquals("16135551234", ccpal.getPhoneNumber());
    ccpal.putPhoneNumber("16135551234");
    ccpal.putAccessNumber("18005550100");
    // configure runs before putSeparator here, as on the first-config page.
    ccpal.configure();
    ccpal.putSeparator("4321");
    // activate returns a positive server thread id; no server runs in this test, and the settings
    // below are checked without waiting on that thread.
    assertTrue(ccpal.activate() > 0);

    assertEquals("16135551234", Settings.getPhoneNumber(app));
    assertEquals("18005550100", Settings.getAccessNumber(app));
    // putSeparator wraps the digits, so "4321" is stored as ",4321#"; the prefix "011" and the
    // ending "#" were filled in for this number beginning with 1.
    assertEquals(",4321#", Settings.getSeparator(app));
    assertEquals("011", Settings.getIntlPrefix(app));
    assertEquals("#", Settings.getEnding(app));
    assertTrue(Settings.getAndroidId(app).startsWith("android_"));
    assertTrue(ccpal.isActivated());
    assertTrue(ccpal.isEnabled());

    // An empty separator is still stored, as a lone ",".
    ccpal.putSeparator("");
    assertEquals(",", Settings.getSeparator(app));
    ccpal.writePhoneNumber("442071234567");
    assertEquals("442071234567", ccpal.readPhoneNumber());
  }

  @Test
  public void enableAndDisableSetFlagAndNotification()
  {
    JavaScriptInterface ccpal = bridge(launch());
    // Activated first, so the notification shows the user's switch rather than the not-activated
    // text seen in CallTest's boot test.
    Settings.putActivated(app, true);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    ccpal.disable();
    assertFalse(ccpal.isEnabled());
    // Both calls update the same notification, id 1.
    Notification off = shadowOf(nm).getNotification(1);
    assertEquals(R.drawable.ccpal_off, off.icon);
    assertEquals("Service disabled by user. Tap here.", shadowOf(off).getContentText());

    ccpal.enable();
    assertTrue(ccpal.isEnabled());
    assertEquals(R.drawable.ccpal_on, shadowOf(nm).getNotification(1).icon);
  }

  @Test
  public void exceptionCountriesAreCheckedAndStoredPerSwitchState()
  {
    JavaScriptInterface ccpal = bridge(launch());

    // An empty list is valid, and spaces and capitals are tolerated; "zz" fails the list, and the
    // toast names it.
    assertTrue(ccpal.checkExceptionCountryList(""));
    assertTrue(ccpal.checkExceptionCountryList(" GB, fr "));
    assertFalse(ccpal.checkExceptionCountryList("gb, zz, fr"));
    assertEquals("Country Code 'zz' is invalid. Please check it again", toastText());

    // Each switch state has its own list, stored in lower case: "GB,FR" reads back as "gb,fr".
    ccpal.putExceptionCountries(true, "GB,FR");
    ccpal.putExceptionCountries(false, "in");
    assertEquals("gb,fr", ccpal.getExceptionCountries(true));
    assertEquals("in", ccpal.getExceptionCountries(false));
  }

  @Test
  public void dialingWithOrWithoutInternationalPrefix()
  {
    JavaScriptInterface ccpal = bridge(launch());
    // The setting is a string, "true" or "false", and is "true" on a fresh install.
    assertEquals("true", ccpal.isDialingIntlPrefix());

    // Each choice is followed by configure, after which the test expects it in Settings.
    ccpal.dialingWithoutIntlPrefix();
    ccpal.configure();
    assertEquals("false", Settings.getDialingIntlPrefix(app));

    ccpal.dialingWithIntlPrefix();
    ccpal.configure();
    assertEquals("true", Settings.getDialingIntlPrefix(app));
  }

  @Test
  public void pageActionsReachAndroid()
  {
    Ccpal activity = launch();
    JavaScriptInterface ccpal = bridge(activity);

    ccpal.launchDialer();
    assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    assertTrue(toastText().startsWith("You can dial directly"));
    // callNumber passes the number unchanged as the data of an ACTION_CALL intent.
    ccpal.callNumber("+442071234567");
    Intent call = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("+442071234567", call.getData().getSchemeSpecificPart());
    ccpal.recommend();
    // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does; the
    // same holds for the feedback mail below.
    Intent recommend = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(recommend.getStringExtra(Intent.EXTRA_TEXT).contains(ccpal.getVendorWebPage()));
    ccpal.emaiToFeedback();
    Intent feedback = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(ccpal.getVenderEmail(), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

    ccpal.putEmail("me@example.org");
    assertEquals("me@example.org", ccpal.getEmail());
    ccpal.logError("boom");
    // Bridge errors reach the log cache as "[error] webview: " followed by the page's text.
    assertTrue(Log.getLogCache().contains("[error] webview: boom"));
    ccpal.clearHistory();
    // Idling the main looper lets any work that clearHistory posted there run before the WebView
    // is checked.
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(activity.webview).wasClearHistoryCalled());
    assertEquals("gb", ccpal.getCountryCode("442071234567"));
    assertEquals(C.URL_ABOUT, ccpal.getAboutWebPage());
    assertEquals(C.URL_MAIN, ccpal.getMainPage());
    assertEquals(C.URL_FIRST_CONFIG, ccpal.getUserFirstConfigPage());
  }

  @Test
  public void pagesArePackagedAndCallOnlyTheBridge() throws Exception
  {
    Ccpal activity = launch();
    JavaScriptInterface ccpal = bridge(activity);
    // Both the C constants and the URLs the bridge hands out are read, so each must name a
    // packaged asset.
    String[] pages = { C.URL_FIRST_CONFIG, C.URL_MAIN, C.URL_ABOUT, ccpal.getFirstConfigPage(),
        ccpal.getUserFirstConfigPage(), ccpal.getMainPage(), ccpal.getAboutWebPage() };

    for (String page : pages)
    {
      // Group 1 captures the method name of each "ccpal.name(" call in the page's text.
      Matcher call = Pattern.compile("ccpal\\.(\\w+)\\(").matcher(page(activity, page));
      while (call.find())
      {
        boolean found = false;
        for (java.lang.reflect.Method m : JavaScriptInterface.class.getMethods())
        {
          // Only the name is compared, not the argument count; getMethods also lists inherited
          // public methods.
          found |= m.getName().equals(call.group(1)) && Modifier.isPublic(m.getModifiers());
        }
        assertTrue(page + " calls ccpal." + call.group(1), found);
      }
    }
  }
}
