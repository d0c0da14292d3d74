package com.velrerel.callingcardplus;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays the Android host, launches Ccpal as the launcher would and prints
 * the page its WebView loaded. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  @Test
  public void launch() throws Exception
  {
    Ccpal ccpal = Robolectric.buildActivity(Ccpal.class).setup().get();
    String url = shadowOf(ccpal.webview).getLastLoadedUrl();
    System.out.println("Ccpal loaded " + url);
    try (InputStream in = ccpal.getAssets().open(url.substring("file:///android_asset/".length())))
    {
      System.out.println(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
  }
}
