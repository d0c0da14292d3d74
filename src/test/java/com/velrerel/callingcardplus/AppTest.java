package com.velrerel.callingcardplus;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host's part for the tests: a freshly installed app, launched as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
  Application app;

  @Before
  public void install()
  {
    app = RuntimeEnvironment.getApplication();
    // Android grants an app that targets SDK 16 the permissions of its manifest when it installs it.
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
    // The app's static state lives as long as its process: each test starts a new one.
    Configure.clearAll();
    ServiceStatus.status = -1;
    Ccpal.TitleFlag = 0;
  }

  static Ccpal launch()
  {
    return Robolectric.buildActivity(Ccpal.class).setup().get();
  }

  static JavaScriptInterface bridge(Ccpal ccpal)
  {
    return (JavaScriptInterface) shadowOf(ccpal.webview).getJavascriptInterface("ccpal");
  }

  /** The packaged page at a file:///android_asset/ URL, as the WebView would read it. */
  static String page(Context context, String url) throws IOException
  {
    try (InputStream in = context.getAssets().open(url.substring("file:///android_asset/".length())))
    {
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
  }

  /** The text of the latest toast_layout toast. */
  static String toastText()
  {
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
  }

  /** The stand-in of the vendor's server, where the setting ccpal.server points the app. */
  static HttpServer startServer() throws Exception
  {
    return vendor.Server.start(URI.create(System.getProperty("ccpal.server")).getPort());
  }

  /** Waits, as the pages do, until the server thread tid is no longer busy. */
  static int await(JavaScriptInterface bridge, int tid) throws InterruptedException
  {
    for (int i = 0; i < 200 && bridge.getServerStatus(tid) == ServerTalk.SERVER_BUSY; i++)
    {
      Thread.sleep(50);
    }
    assertNotEquals(ServerTalk.SERVER_BUSY, bridge.getServerStatus(tid));
    return bridge.getServerStatus(tid);
  }
}
