/*
 * Hosts the app's interface as local HTML pages in a WebView, and keeps the stored settings in
 * step with the installed version. onCreate first compares the stored version string with the
 * package's versionName. On a first run it initialises settings. When the major.minor part differs
 * it rewrites them through requireReactivation. It then sets up the WebView and loads either the
 * activation page or the main page. Links the pages open go to the dialer, email or browser, and
 * JavaScript alerts and confirms become native dialogs. webViewLoadUrl and webViewClearHistory let
 * callers on any thread drive the WebView through a Handler.
 */
package com.velrerel.callingcardplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/** Main activity hosting the WebView user interface */
public class Ccpal extends Activity
{
  public static boolean firstTimeFlag = false;
  /**
   * Static one-shot flag read by onJsAlert: when it is 1, the next alert shown uses the
   * phone-not-registered title, and it is reset to 0 after each alert shown.
   */
  public static int TitleFlag = 0;
  WebView webview;
  /**
   * Created along with the activity, so the Runnables posted to it run on the thread that
   * constructs the activity, which for activities is the main thread.
   */
  Handler mHandler = new Handler();

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result;
    // Back first walks the WebView's page history. Only when there is none does the key go to the
    // default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())
    {
      webview.goBack();
      result = true;
    }
    else
    {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main);
    Log.i(C.TAG, "onCreate() is called! We are created!");

    String version = Settings.getVersion(this);
    // An empty stored version marks a first run. The current version is stored, activation is set
    // to false, and version becomes the current one so that neither branch below runs.
    if (version.equals(""))
    {
      Log.i(C.TAG, "Ccpal::onCreate() - First-time running. Initialize settings.");
      Settings.putVersion(this, getCurrentVersion());
      Settings.putActivated(this, false);
      version = getCurrentVersion();

      checkConflictingApps();
    }

    // check if app is just upgraded or downgraded
    if (version.compareTo(getCurrentVersion()) < 0)
    {
      // The comparison is lexicographic on the strings: stored "2.3.1" against installed "2.3.4"
      // compares below zero and calls doUpgrade.
      doUpgrade(version);
    }
    else if (version.compareTo(getCurrentVersion()) > 0)
    {
      doDowngrade(version);
    }

    // Setup the WebView
    webview = (WebView) findViewById(R.id.webview);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webview.setWebViewClient(new CcpalWebViewClient());
    webview.setWebChromeClient(new CcpalWebChromeClient());
    // Page scripts reach a JavaScriptInterface object, built with this activity, under the name
    // ccpal.
    webview.addJavascriptInterface(new JavaScriptInterface(this), "ccpal");
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    webview.setVerticalScrollBarEnabled(false);
    webview.setHorizontalScrollBarEnabled(false);

    // Start the application
    if (TextUtils.isEmpty(Settings.getAccessNumber(this)))
    {
      // Without a stored access number, the activation page is shown instead of the main page.
      webview.loadUrl(C.URL_FIRST_CONFIG);
    }
    else
    {
      webview.loadUrl(C.URL_MAIN);
    }
    CountryPrefix.prefixSanityCheck();

    // Dismiss the stale notifications
    String ns = Context.NOTIFICATION_SERVICE;
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
    // Removes notifications this app posted earlier, each time the activity is created.
    mNotificationManager.cancelAll();
  }

  public void webViewLoadUrl(final String url)
  {
    // The load is posted to mHandler so the WebView call runs on the activity's main thread,
    // whichever thread calls this method.
    mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        webview.loadUrl(url);
      }
    });
  }

  public void webViewClearHistory()
  {
    mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        webview.clearHistory();
      }
    });
  }

  @Override
  public void onStart()
  {
    Log.i(C.TAG, "onStart() called");
    super.onStart();
  }

  @Override
  public void onStop()
  {
    Log.i(C.TAG, "onStop() called");
    super.onStop();
  }

  @Override
  public void onPause()
  {
    Log.i(C.TAG, "onPause() called");
    super.onPause();
  }

  @Override
  public void onResume()
  {
    Log.i(C.TAG, "onResume() called");
    super.onResume();
  }

  @Override
  public void onRestart()
  {
    Log.i(C.TAG, "onRestart() called");
    super.onRestart();
    // Reloads the current page each time the activity comes back from being stopped.
    webview.reload();
  }

  @Override
  public void onDestroy()
  {
    Log.i(C.TAG, "onDestroy() called");
    super.onDestroy();
  }

  /** Get the current application version (versionName) */
  String getCurrentVersion()
  {
    String versionName;
    PackageManager pm = getPackageManager();

    try
    {
      versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e(C.TAG, "getCurrentVersion() cannot find versionName in the package!");
      // On failure the literal string "null" is returned, so callers still get a non-null value to
      // compare and store.
      versionName = "null";
    }

    return versionName;
  }

  private static String trimRevision(String ver)
  {
    // Keeps only the major.minor part: "2.3.4" becomes "2.3". A string with fewer than two parts,
    // such as "null", is returned unchanged.
    String parts[] = ver.split("\\.");

    if (parts.length >= 2)
    {
      return parts[0] + "." + parts[1];
    }
    return ver;
  }

  /** Called when the app has just upgraded */
  void doUpgrade(String oldVersion)
  {
    Log.i(C.TAG, "Ccpal::doUpgrade() called, upgrading from " + oldVersion + " to " + getCurrentVersion());

    // Only a change in major.minor forces reactivation. Going from "2.3.1" to "2.3.4" just stores
    // the new version, while "2.3.4" to "2.4.0" calls requireReactivation.
    if (trimRevision(oldVersion).equals(trimRevision(getCurrentVersion())))
    {
      Log.i(C.TAG, "Same major.minor numbers. No re-activation needed.");
      Settings.putVersion(this, getCurrentVersion());
    }
    else
    {
      requireReactivation();
    }
  }

  /** Called when the app has just downgraded */
  void doDowngrade(String oldVersion)
  {
    Log.i(C.TAG, "Ccpal::doDowngrade() called, downgrading from " + oldVersion + " to " + getCurrentVersion());

    // Same rule in reverse: "2.3.9" to "2.3.1" keeps the settings and stores the version, while
    // "2.4.0" to "2.3.9" reactivates.
    if (trimRevision(oldVersion).equals(trimRevision(getCurrentVersion())))
    {
      Log.i(C.TAG, "Same major.minor numbers. No re-activation needed.");
      Settings.putVersion(this, getCurrentVersion());
    }
    else
    {
      requireReactivation();
    }
  }

  /** Called when reactivation is needed */
  void requireReactivation()
  {
    // Save current settings and reset all preferences
    SharedPreferences settings = getSharedPreferences("global_settings_velrerel", MODE_PRIVATE);
    // Each value is read before the clear below erases the file. Absent keys fall back to null, an
    // empty string or false.
    String phone_number = settings.getString("my_number", null);
    String intel_prefix = settings.getString("international_prefix", null);
    String access_number = settings.getString("access_number", "");
    String android_id = settings.getString("android_id", null);
    String email = settings.getString("email", "");
    String separator = settings.getString("separator", null);
    String ending = settings.getString("ending", null);
    Boolean enabled = settings.getBoolean("enabled", false);
    // The exception list is read from "en_except" or "dis_except" according to the enabled flag,
    // and it is written back later with that same flag.
    String exception = settings.getString(enabled ? "en_except" : "dis_except", "");

    SharedPreferences.Editor editor = settings.edit();
    // commit() writes the cleared file synchronously, before any value is rewritten.
    editor.clear();
    editor.commit();

    // Convert to new format
    if (android_id != null)
    {
      String prefix = "android_";
      // Ids without the prefix gain it, so "abc" becomes "android_abc". Ids that already have it
      // are kept as they are.
      if (!android_id.startsWith(prefix))
      {
        android_id = prefix + android_id;
      }
    }

    // Write back to shared preference
    Settings.putVersion(this, getCurrentVersion());
    Settings.putPhoneNumber(this, phone_number);
    Settings.putAccessNumber(this, access_number);
    Settings.putAndroidId(this, android_id);
    Settings.putIntlPrefix(this, intel_prefix);
    Settings.putEmail(this, email);
    Settings.putSeparator(this, separator);
    Settings.putEnding(this, ending);
    Settings.putEnabled(this, enabled);
    Settings.putExceptionCountries(this, enabled, exception);
    // After the rewrite the device is marked activated, and the dialing-prefix setting is stored
    // as the string "true".
    Settings.putActivated(this, true);
    Settings.putDialingIntlPrefix(this, "true");

    // Notify server about the device re-activation
    new Thread(new Notify(this, Notify.TYPE_ACTIVATE)).start();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.options_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    Intent i;

    Log.i(C.TAG, "menu selected is " + item.getTitle());
    switch (item.getItemId())
    {
      case R.id.options_guide:
        Intent web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(C.VENDOR_WEBPAGE));
        startActivity(web_intent);
        break;
      case R.id.options_rate:
        Intent market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(C.VENDOR_MARKET));
        startActivity(market_intent);
        break;
      case R.id.options_about:
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(C.VENDOR_NAME);
        alertDialog.setIcon(R.drawable.icon);
        String build = "p";

        alertDialog.setMessage(C.VENDOR_SUPPORT_MSG + "\n\n" + C.VENDOR_NAME + ", v" + getCurrentVersion()
            + build + "\n\nCopyright \u00a9 2013 RingWay\n" + C.VENDOR_EMAIL);
        alertDialog.show();
        break;
      case R.id.options_bug_report:
        i = new Intent(Intent.ACTION_SEND);
        i.setType("text/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]
        { C.VENDOR_EMAIL });
        // The subject carries the stored device id and phone number. The body is the text returned
        // by Log.getLogCache().
        i.putExtra(Intent.EXTRA_SUBJECT, "bug report" + " (" + Settings.getAndroidId(this) + "," + Settings.getPhoneNumber(this) + ")");
        i.putExtra(Intent.EXTRA_TEXT, Log.getLogCache());
        startActivity(Intent.createChooser(i, "Send report via email"));
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /** Check if there is any other call-routing apps that might conflict */
  void checkConflictingApps()
  {
    String conflictApps = "";

    PackageManager pm = this.getPackageManager();
    Intent intent = new Intent("android.intent.action.NEW_OUTGOING_CALL");

    // Lists the receivers registered for outgoing-call broadcasts, which can include this app's
    // own.
    List<ResolveInfo> rlist = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);

    for (ResolveInfo r : rlist)
    {
      String packageName = r.activityInfo.packageName;
      ApplicationInfo ai;
      try
      {
        ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      } catch (Exception e)
      {
        Log.w(C.TAG, "checkConflictingApps() cannot find appinfo for package " + packageName);
        // A package whose application info cannot be read is logged and skipped, so the scan goes
        // on.
        continue;
      }

      String appName = (String) pm.getApplicationLabel(ai);
      // Labels equal to this app's name, ignoring case, are skipped. Others are joined as "Name,
      // ", so two apps A and B give "A, B, ". The result is only logged.
      if (appName.equalsIgnoreCase(getString(R.string.app_name)) != true)
      {
        conflictApps += appName + ", ";
      }
    }

    Log.i(C.TAG, "checkConflistingApps() found : " + conflictApps);
  }

  private class CcpalWebViewClient extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      boolean result;
      Log.v(C.TAG, "CcpalWebViewClient::shouldOverrideUrlLoading() url is " + url);
      if (url.startsWith("tel:"))
      {
        // tel: links open the dialer with the number filled in; the call itself is not placed.
        result = true;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        startActivity(intent);
      }
      else if (url.startsWith("mailto:"))
      {
        // mailto: links open a send intent addressed to the vendor email. The address and any
        // subject in the link are not used.
        result = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc2822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]
        { C.VENDOR_EMAIL });
        try
        {
          startActivity(intent);
        } catch (Exception e)
        {
          Log.e(C.TAG, "CcpalWebViewclient::shouldOverrideUrlLoading() caught exception while sending email!" + e.toString());
        }
      }
      else if (url.startsWith("https://") || url.startsWith("http://"))
      {
        // Web links open outside the app. A failure to start the intent is logged, and the link is
        // still treated as handled.
        result = true;
        Intent web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try
        {
          startActivity(web_intent);
        } catch (Exception e)
        {
          Log.e(C.TAG, "CcpalWebViewClient failed to launch intent for market:// protocol, " + e.toString());
        }
      }
      else
      {
        result = false;
      }
      
      return result;
    }
  }

  private class CcpalWebChromeClient extends WebChromeClient
  {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
    {
      if (!isFinishing())
      {
        String title = C.VENDOR_NAME;

        if (TitleFlag == 1)
        {
          title = getString(R.string.alert_phone_not_reg);
        }
        TitleFlag = 0;

        // The dialog cannot be cancelled, so its OK button is the only path that confirms the
        // result and lets the page's alert() return.
        new AlertDialog.Builder(view.getContext()).setTitle(title).setIcon(R.drawable.icon).setMessage(message).setCancelable(false)
            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface arg0, int arg1)
              {
                result.confirm();
              }
            }).create().show();
      }
      return true;
    }

    // Always return true after posting the dialog box; the dialog buttons
    // resolve the result.
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result)
    {
      if (!isFinishing())
      {
        // OK confirms and Cancel cancels, so the page's confirm() returns true or false according
        // to the button pressed.
        new AlertDialog.Builder(view.getContext()).setTitle(C.VENDOR_NAME).setIcon(R.drawable.icon).setMessage(message)
            .setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface arg0, int arg1)
              {
                result.confirm();
              }
            }).setNegativeButton(getString(R.string.confirm_cancle), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                result.cancel();
              }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              // the back key cancels the page's confirm() as the cancel button does
              public void onCancel(DialogInterface dialog)
              {
                result.cancel();
              }
            }).create().show();
      }
      return true;
    }
  }
}
