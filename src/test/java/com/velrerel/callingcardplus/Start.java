package com.velrerel.callingcardplus;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    Ccpal ccpal = AppTest.launch();
    String url = shadowOf(ccpal.webview).getLastLoadedUrl();
    System.out.println("Ccpal loaded " + url);
    System.out.println(AppTest.page(ccpal, url));
  }
}
