/*
 * Launches Ccpal through Robolectric and checks what its start-up does with the stored version and
 * settings, which page its WebView loads first, and how the back key and the options menu behave.
 * Upgrades are played by writing values straight into the preferences file that Settings reads,
 * before the launch. The last two tests take the WebViewClient and WebChromeClient from the
 * WebView's shadow and check how they turn links into intents and a page's alert and confirm into
 * dialogs, and how each dialog button settles the page's JsResult.
 */
package com.velrerel.callingcardplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The activity Ccpal as Android launches it. */
public class CcpalTest extends AppTest
{
  SharedPreferences prefs()
  {
    // The same file and mode that Settings uses, so values written here are what the app reads.
    return app.getSharedPreferences(Settings.FILE_NAME, Context.MODE_PRIVATE);
  }

  @Test
  public void firstLaunchStoresVersionLoadsFirstConfigAndClearsNotifications()
  {
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // A notification posted before launch shows that the launch cancels it.
    nm.notify(1, new Notification());

    Ccpal ccpal = launch();

    assertEquals("2.3.1", Settings.getVersion(ccpal));
    assertFalse(Settings.getActivated(ccpal));
    // No access number is stored, so the first-config page loads.
    assertEquals(C.URL_FIRST_CONFIG, shadowOf(ccpal.webview).getLastLoadedUrl());
    assertEquals(0, shadowOf(nm).size());
  }

  @Test
  public void storedAccessNumberLoadsMainPage()
  {
    // The stored version matches, so no upgrade step runs; a stored access number is enough to
    // load the main page.
    prefs().edit().putString(Settings.VERSION, "2.3.1").putString(Settings.ACCESS_NUMBER, "18005550100").commit();

    assertEquals(C.URL_MAIN, shadowOf(launch().webview).getLastLoadedUrl());
  }

  @Test
  public void revisionChangeOnlyRecordsVersion()
  {
    // Only the last part of the version differs, 2.3.0 to 2.3.1: the version is rewritten and the
    // id keeps no "android_" prefix.
    prefs().edit().putString(Settings.VERSION, "2.3.0").putString(Settings.ANDROID_ID, "abc").commit();

    launch();

    assertEquals("2.3.1", Settings.getVersion(app));
    assertEquals("abc", Settings.getAndroidId(app));
    assertFalse(Settings.getActivated(app));
  }

  @Test
  public void majorMinorChangeKeepsSettingsAndPrefixesAndroidId()
  {
    // From 2.2.9 the minor version changes: the settings are kept, the id gets the "android_"
    // prefix and the account counts as activated.
    prefs().edit().putString(Settings.VERSION, "2.2.9").putString(Settings.ANDROID_ID, "abc")
        .putString(Settings.PHONE_NUMBER, "16135551234").putString(Settings.ACCESS_NUMBER, "18005550100")
        .putString(Settings.EMAIL, "me@example.org").putString(Settings.SEPARATOR, ",9876#")
        .putBoolean(Settings.ENABLED, true)
        .putString(Settings.EN_EXCEPT, "gb").putString(Settings.DIS_EXCEPT, "fr").commit();

    launch();

    assertEquals("2.3.1", Settings.getVersion(app));
    assertEquals("android_abc", Settings.getAndroidId(app));
    assertEquals("16135551234", Settings.getPhoneNumber(app));
    assertEquals("18005550100", Settings.getAccessNumber(app));
    assertEquals("me@example.org", Settings.getEmail(app));
    assertEquals(",9876#", Settings.getSeparator(app));
    assertEquals("gb", Settings.getExceptionCountries(app, true));
    // The disabled-state list, "fr" before the upgrade, is emptied; the enabled-state list "gb" is
    // kept.
    assertEquals("", Settings.getExceptionCountries(app, false));
    assertTrue(Settings.getActivated(app));
  }

  @Test
  public void backKeyStepsBackThroughHistory()
  {
    Ccpal ccpal = launch();
    // the pages the WebView has shown: the first-config page, then the about page
    shadowOf(ccpal.webview).pushEntryToHistory(C.URL_FIRST_CONFIG);
    shadowOf(ccpal.webview).pushEntryToHistory(C.URL_ABOUT);

    // A true result means the activity consumed the key instead of closing.
    assertTrue(ccpal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

    assertEquals(1, shadowOf(ccpal.webview).getGoBackInvocations());
    assertEquals(C.URL_FIRST_CONFIG, ccpal.webview.getOriginalUrl());
  }

  @Test
  public void optionsMenuStartsEachItem()
  {
    Ccpal ccpal = launch();
    Menu menu = new RoboMenu(ccpal);
    assertTrue(ccpal.onCreateOptionsMenu(menu));
    // RoboMenu lets the activity inflate its menu without a window; four items are expected.
    assertEquals(4, menu.size());

    shadowOf(ccpal).clickMenuItem(R.id.options_guide);
    assertEquals(C.VENDOR_WEBPAGE, shadowOf(ccpal).getNextStartedActivity().getDataString());

    shadowOf(ccpal).clickMenuItem(R.id.options_rate);
    assertEquals(C.VENDOR_MARKET, shadowOf(ccpal).getNextStartedActivity().getDataString());

    shadowOf(ccpal).clickMenuItem(R.id.options_about);
    String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    // The version appears followed by "p", together with the vendor email.
    assertTrue(about, about.contains("v2.3.1p") && about.contains(C.VENDOR_EMAIL));

    Settings.putAndroidId(ccpal, "android_x");
    Settings.putPhoneNumber(ccpal, "16135551234");
    // the menu's own item, so that the entry the click logs names it
    assertTrue(ccpal.onOptionsItemSelected(menu.findItem(R.id.options_bug_report)));
    Intent mail = shadowOf(ccpal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The subject is built from the stored id and phone number.
    assertEquals("bug report (android_x,16135551234)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    String body = mail.getStringExtra(Intent.EXTRA_TEXT);
    // The body carries the log entry for the click: the item's title followed by Log.SEPARATOR.
    assertTrue(body, body.contains(" menu selected is " + ccpal.getString(R.string.options_bug_report) + Log.SEPARATOR));
  }

  @Test
  public void linksOpenOutsideOrStayInside()
  {
    Ccpal ccpal = launch();
    WebViewClient client = shadowOf(ccpal.webview).getWebViewClient();

    // tel: opens the dialer with the same URL; the true result keeps the WebView from loading it.
    assertTrue(client.shouldOverrideUrlLoading(ccpal.webview, "tel:5551234"));
    Intent dial = shadowOf(ccpal).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:5551234", dial.getDataString());

    assertTrue(client.shouldOverrideUrlLoading(ccpal.webview, "mailto:someone@example.org"));
    Intent mail = shadowOf(ccpal).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    // Any mailto: becomes ACTION_SEND to C.VENDOR_EMAIL, whoever the link names.
    assertEquals(C.VENDOR_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

    assertTrue(client.shouldOverrideUrlLoading(ccpal.webview, "http://www.example.org/"));
    assertEquals("http://www.example.org/", shadowOf(ccpal).getNextStartedActivity().getDataString());

    // The app's own pages stay in the WebView: false, and no activity is started.
    assertFalse(client.shouldOverrideUrlLoading(ccpal.webview, C.URL_ABOUT));
    assertEquals(null, shadowOf(ccpal).getNextStartedActivity());
  }

  @Test
  public void alertAndConfirmBecomeDialogs()
  {
    Ccpal ccpal = launch();
    WebChromeClient chrome = shadowOf(ccpal.webview).getWebChromeClient();
    // The receiver does nothing; each JsResult keeps its own outcome for the checks.
    JsResult.ResultReceiver page = result -> { };

    // Title 1 makes the next alert use alert_phone_not_reg.
    bridge(ccpal).setAlertTitle(1);
    JsResult alerted = new JsResult(page);
    assertTrue(chrome.onJsAlert(ccpal.webview, C.URL_FIRST_CONFIG, "Activation was failed", alerted));
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(ccpal.getString(R.string.alert_phone_not_reg), shadowOf(alert).getTitle());
    assertEquals("Activation was failed", shadowOf(alert).getMessage());
    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Click handlers run through the main looper before the result is read.
    ShadowLooper.idleMainLooper();
    assertTrue(alerted.getResult());
    // the not-registered title is shown once
    chrome.onJsAlert(ccpal.webview, C.URL_MAIN, "Saved", new JsResult(page));
    assertEquals(C.VENDOR_NAME, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

    // The negative button cancels the page's confirm.
    JsResult cancelled = new JsResult(page);
    assertTrue(chrome.onJsConfirm(ccpal.webview, C.URL_MAIN, "Sure?", cancelled));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(cancelled).wasCancelled());
    JsResult backed = new JsResult(page);
    chrome.onJsConfirm(ccpal.webview, C.URL_MAIN, "Sure?", backed);
    // Dismissing the dialog without a button also cancels the result, so the page's confirm()
    // still gets an answer.
    ShadowAlertDialog.getLatestAlertDialog().cancel();
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(backed).wasCancelled());
    JsResult confirmed = new JsResult(page);
    // The positive button confirms.
    chrome.onJsConfirm(ccpal.webview, C.URL_MAIN, "Sure?", confirmed);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(confirmed.getResult());
  }
}
