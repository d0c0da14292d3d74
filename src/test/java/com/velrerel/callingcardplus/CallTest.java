/*
 * Sends the broadcasts Android would send for an outgoing call, a boot and a service-state change,
 * and checks how the app rewrites, passes or reports each call. dial() sends the ordered
 * ACTION_NEW_OUTGOING_CALL with the number as its initial result data and a final receiver that
 * records what remains. The app either leaves the number as it is, or clears it and starts its own
 * ACTION_CALL built from the access number, separator, international prefix, the number and the
 * ending. Every test starts from the activated, enabled user with a number in country code 1 that
 * the @Before method sets up. The call-log test adds an in-memory CallLogProvider and the local
 * server; the last tests call CountryPrefix and MyNumber directly.
 */
package com.velrerel.callingcardplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The broadcasts Android sends, and the lookups they rest on. */
public class CallTest extends AppTest
{
  /** The dialed number Android's call would carry after the ordered broadcast. */
  String resultData;

  /**
   * Tests change single values on top of these.
   */
  @Before
  public void activatedNanpUser()
  {
    Settings.putActivated(app, true);
    Settings.putEnabled(app, true);
    Settings.putAndroidId(app, "android_call-test");
    Settings.putPhoneNumber(app, "16135551234");
    Settings.putAccessNumber(app, "18005550100");
    Settings.putIntlPrefix(app, "011");
    Settings.putSeparator(app, ",");
    Settings.putEnding(app, "#");
  }

  /** Places a call as Android does; gives the number dialed through the calling card, or null. */
  String dial(String number)
  {
    // Reset so that a value left by an earlier dial cannot satisfy this one's checks.
    resultData = null;
    Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
    // The arguments after the final receiver give the initial result code and result data, here
    // RESULT_OK and the dialed number.
    app.sendOrderedBroadcast(call, null, new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        // The final receiver runs after the app's receiver, so the result data is what Android
        // would go on to dial.
        resultData = getResultData();
      }
    }, null, Activity.RESULT_OK, number, null);
    // Delivers the broadcast and anything the app posted to the main looper.
    ShadowLooper.idleMainLooper();
    Intent redial = shadowOf(app).getNextStartedActivity();
    // No new activity means the call was left alone, in which case its number must be unchanged.
    if (redial == null)
    {
      assertEquals(number, resultData);
      return null;
    }
    // A rewritten call clears the original's result data and is placed again through ACTION_CALL.
    assertNull(resultData);
    assertEquals(Intent.ACTION_CALL, redial.getAction());
    return redial.getData().getSchemeSpecificPart();
  }

  @Test
  public void internationalCallGoesThroughAccessNumber()
  {
    Settings.putSeparator(app, ",4321#");

    // Built as access number "18005550100", separator ",4321#", prefix "011", the number without
    // its "+", then the ending "#".
    assertEquals("18005550100,4321#011442071234567#", dial("+442071234567"));

    String toast = toastText();
    assertTrue(toast, toast.matches("Calling \\+442071234567 using CallingCardPlus, London, standard time is .*\\d\\d[AP]M\\."));
    assertEquals(1, Settings.getCallCount(app));
  }

  @Test
  public void translateStripsPrefixesAndCompletesNanpNumbers()
  {
    // "##" and "011" become "011", "00" stays as dialed, and a ten-digit number gets a leading 1;
    // "911" and the seven-digit "5551234" pass unchanged.
    assertEquals("18005550100,011442071234567#", dial("##442071234567"));
    assertEquals("18005550100,011442071234567#", dial("011442071234567"));
    assertEquals("18005550100,00442071234567#", dial("00442071234567"));
    assertEquals("18005550100,12125551234#", dial("2125551234"));
    assertEquals("18005550100,12125551234#", dial("12125551234"));
    assertNull(dial("911"));
    assertNull(dial("5551234"));

    Settings.putDialingIntlPrefix(app, "false");
    // With the prefix switched off, the number follows the separator directly.
    assertEquals("18005550100,442071234567#", dial("+442071234567"));
  }

  @Test
  public void userOutsideNanpDialsWithOwnPrefix()
  {
    Settings.putPhoneNumber(app, "442071234567");
    Settings.putIntlPrefix(app, "00");

    // A user in country code 44 gets the stored prefix "00" before a +1 number; a call within 44
    // and a number without "+" pass unchanged.
    assertEquals("18005550100,0016135550000#", dial("+16135550000"));
    assertNull(dial("+442079460000"));
    assertNull(dial("16135550000"));
  }

  @Test
  public void callsLeftAlone()
  {
    // Calls within the user's country code 1 pass; so does a number already built from the access
    // number, so the app's own redial is not rewritten again.
    assertNull(dial("16135550000"));
    assertNull(dial("18005551234"));
    assertNull(dial("18005550100,011442071234567#"));

    // The enabled-state list names countries that are not routed: "gb" is on it.
    Settings.putExceptionCountries(app, true, "fr,gb");
    assertNull(dial("+442071234567"));

    // When disabled, the disabled-state list applies instead: an empty list routes nothing, and
    // "fr" on it routes calls to France.
    Settings.putEnabled(app, false);
    assertNull(dial("+33142685300"));
    Settings.putExceptionCountries(app, false, "fr");
    assertEquals("18005550100,01133142685300#", dial("+33142685300"));

    Settings.putActivated(app, false);
    assertNull(dial("+33142685300"));
    // Only the call to France counted; the unactivated call after it did not.
    assertEquals(1, Settings.getCallCount(app));
  }

  /** Plain stand-in for Android's call log, which the dialer writes. */
  public static class CallLogProvider extends ContentProvider
  {
    SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
      // SQLiteDatabase.create(null) gives an in-memory database that lasts as long as this
      // provider.
      db = SQLiteDatabase.create(null);
      // Only the columns the test writes and reads.
      db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER)");
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
    {
      // The URI is ignored: every call uses the one table.
      return db.query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
      return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args)
    {
      return db.update("calls", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args)
    {
      return db.delete("calls", selection, args);
    }

    @Override
    public String getType(Uri uri)
    {
      return null;
    }
  }

  @Test
  public void callLogShowsDialedNumberAndTwentiethCallUpdatesServer() throws Exception
  {
    HttpServer server = startServer();
    try
    {
      // Run on this thread, so the server knows the client before any update; it answers an update
      // from an unknown client with "302".
      new Notify(app, Notify.TYPE_ACTIVATE).run();
      // Nineteen calls are already counted, so the dial below is the twentieth.
      for (int i = 0; i < 19; i++)
      {
        Settings.incrementCallCount(app);
      }
      // Registered under CallLog.AUTHORITY, so both the app's log lookups and the test's inserts
      // reach this provider.
      Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
      String redial = dial("+442071234567");

      ContentValues entry = new ContentValues();
      entry.put(CallLog.Calls.NUMBER, redial);
      entry.put(CallLog.Calls.DATE, System.currentTimeMillis());
      // Written as the dialer would write it, with the rewritten number; notifyChange then wakes
      // any observer the app registered.
      app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, entry);
      app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
      ShadowLooper.idleMainLooper();

      try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null))
      {
        log.moveToFirst();
        // The app has put the number the user dialed back in place of the rewritten one.
        assertEquals("+442071234567", log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
      }
      // The server update runs on another thread; the count is polled for up to 200 × 50 ms, 10
      // seconds, until it is reset to 0.
      for (int i = 0; i < 200 && Settings.getCallCount(app) != 0; i++)
      {
        Thread.sleep(50);
      }
      assertEquals(0, Settings.getCallCount(app));
    }
    finally
    {
      // Stopped even on failure, so the next test can bind the same port.
      server.stop(0);
    }
  }

  @Test
  public void bootShowsStatusAndRechecksOnServiceStateChange()
  {
    Settings.putActivated(app, false);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
    Notification off = shadowOf(nm).getNotification(1);
    assertEquals(R.drawable.ccpal_off, off.icon);
    assertEquals("Account is not activated. Tap here.", shadowOf(off).getContentText());

    Settings.putActivated(app, true);
    // Setting a service state fires the telephony listener, which updates the same notification,
    // id 1.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(new ServiceState());
    Notification on = shadowOf(nm).getNotification(1);
    assertEquals(R.drawable.ccpal_on, on.icon);
    assertEquals("Enjoy your international calls!", shadowOf(on).getContentText());
  }

  @Test
  public void countryPrefixLookups()
  {
    // Country code 7 gives "ru"; within code 1 the next three digits decide: 268 "ag", 613 "ca",
    // 809 "do", 212 "us", 888 "tf", and 123 none.
    assertEquals("gb", CountryPrefix.getCountryCode("442071234567"));
    assertEquals("ru", CountryPrefix.getCountryCode("74951234567"));
    assertEquals("ag", CountryPrefix.getCountryCode("12685551234"));
    assertEquals("ca", CountryPrefix.getCountryCode("16135551234"));
    assertEquals("do", CountryPrefix.getCountryCode("18095551234"));
    assertEquals("us", CountryPrefix.getCountryCode("12125551234"));
    assertEquals("tf", CountryPrefix.getCountryCode("18885551234"));
    assertEquals("", CountryPrefix.getCountryCode("11234567890"));
    assertEquals("", CountryPrefix.getCountryCode("999123"));
    // findCountryPrefix ignores case, and "tf" has no prefix of its own.
    assertEquals("00", CountryPrefix.getInternationalPrefix("442071234567"));
    assertEquals("011", CountryPrefix.getInternationalPrefix("16135551234"));
    assertEquals("", CountryPrefix.getInternationalPrefix("999123"));
    assertEquals("44", CountryPrefix.findCountryPrefix("GB"));
    assertEquals("", CountryPrefix.findCountryPrefix("tf"));
  }

  @Test
  public void myNumberPrependsSimCountryPrefix()
  {
    TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setSimCountryIso("gb");
    shadowOf(tm).setLine1Number("+44 20 7123 4567");
    // The formatted number is reduced to digits; a ten-digit national number gets the SIM
    // country's 44 in front.
    assertEquals("442071234567", MyNumber.getMyNumber(app));
    shadowOf(tm).setLine1Number("2071234567");
    assertEquals("442071234567", MyNumber.getMyNumber(app));

    shadowOf(tm).setSimCountryIso("us");
    shadowOf(tm).setLine1Number("1012345678");
    // A "us" number whose digit after the leading 1 is 0 gives ""; a null line number gives only
    // the prefix "1".
    assertEquals("", MyNumber.getMyNumber(app));
    shadowOf(tm).setLine1Number(null);
    assertEquals("1", MyNumber.getMyNumber(app));
  }
}
