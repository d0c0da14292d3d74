/*
 * Runs the bridge and Notify against the local HTTP server that AppTest.startServer opens on the
 * ccpal.server port, a new one for each test. Each bridge call that talks to the server returns a
 * thread id; await polls that id until it leaves SERVER_BUSY and gives the final status, and
 * getServerMessage gives the text for it.
 */
package com.velrerel.callingcardplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Activation and the access-number lookup against the vendor server's stand-in, and the notices the app sends it. */
public class ServerTest extends AppTest
{
  HttpServer server;
  JavaScriptInterface ccpal;

  @Before
  public void startServerAndApp() throws Exception
  {
    server = startServer();
    // The server is listening before the app launches.
    ccpal = bridge(launch());
  }

  @After
  public void stopServer()
  {
    // A delay of 0 frees the port at once for the next test.
    server.stop(0);
  }

  @Test
  public void activationIsAcceptedByServer() throws Exception
  {
    ccpal.putPhoneNumber("16135551234");
    ccpal.putAccessNumber("16135550123");
    ccpal.configure();
    ccpal.putSeparator("4321");
    int tid = ccpal.activate();

    assertEquals(ServerTalk.SERVER_OK, await(ccpal, tid));
    assertEquals("Activation was successful!", ccpal.getServerMessage(tid));
    assertTrue(ccpal.isActivated());

    // the request's signature is checked; a zero signature is no signature
    String body = "phone_number=16135551234";
    assertTrue(RandomSignature.check(body, RandomSignature.generate(body)));
    assertFalse(RandomSignature.check(body, "0"));
  }

  @Test
  public void updateFromUnknownClientClearsActivated()
  {
    // This id never went through activate, so the server answers the update as from an unknown
    // client; Notify.run works on this thread, so the result is ready at once.
    Settings.putAndroidId(app, "android_never-activated");
    Settings.putPhoneNumber(app, "16135551234");
    Settings.putAccessNumber(app, "16135550123");
    Settings.putActivated(app, true);
    Notify update = new Notify(app, Notify.TYPE_UPDATE);

    update.run();

    assertEquals(ServerTalk.SERVER_ERROR, ccpal.getServerStatus(update.getThreadId()));
    assertFalse(Settings.getActivated(app));
  }

  @Test
  public void accessNumberOnlineStoresWhatServerChose() throws Exception
  {
    // The server keeps digits only, "16135551234", where "1613" is the longest matching prefix,
    // which gives "16135550123".
    int tid = ccpal.updateAccessNumberOnline("+1 613 555 1234");
    assertEquals(ServerTalk.SERVER_OK, await(ccpal, tid));
    assertEquals("success", ccpal.getServerMessage(tid));
    assertEquals("16135550123", ccpal.readAccessNumber());

    // No prefix matches 86, so the lookup fails and the stored access number stays.
    tid = ccpal.updateAccessNumberOnline("8613912345678");
    await(ccpal, tid);
    assertEquals("failure", ccpal.getServerMessage(tid));
    assertEquals("16135550123", ccpal.readAccessNumber());
  }

  @Test
  public void unreachableServerGivesNetworkError() throws Exception
  {
    // Stopped first, so the connection fails and the app reports the network error.
    server.stop(0);

    int tid = ccpal.updateAccessNumberOnline("16135551234");

    assertEquals(ServerTalk.SERVER_ERROR, await(ccpal, tid));
    assertEquals("Server is not reachable. Please check your network connections and try again.", ccpal.getServerMessage(tid));
  }
}
