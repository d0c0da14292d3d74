package com.velrerel.callingcardplus;

/** Configuration keys */
public final class C
{
  /** log tag */
  public final static String TAG = "voxline";

  /** HTTP header carrying the random signature */
  public final static String NSP_HEADER_SIGNATURE = "X-netspectrum-random-signature";

  /** Salt for the random signature */
  public final static String NSP_RS_SALT = "YOUR_RS_SALT";

  /** HTTP/HTTPS connection timeout in millisecond. */
  public final static int TIMEOUT_HTTP_CONNECTION = 10000;

  /** Socket I/O operation timeout in millisecond */
  public final static int TIMEOUT_SOCKET_IO = 10000;

  /** Whether this is a release build */
  public final static boolean RELEASE_BUILD = true;

  /** Application's internal name which doesn't show in any user interface. */
  public final static String CCPAL_NAME = "VoxLine";

  /** Company name or Service name */
  public final static String VENDOR_NAME = "VoxLine";

  /** Display name of the vendor. */
  public final static String VENDOR_DISPLAY_NAME = "RingWay";

  /** Marketplace link */
  public final static String VENDOR_MARKET = "https://play.google.com/store/apps/details?id=com.example.dialer";

  /** Support email */
  public final static String VENDOR_EMAIL = "support@ringway.example";

  /** Support email subject */
  public final static String VENDOR_EMAIL_SUBJECT = "RingWay Feedback";

  /** Support webpage */
  public final static String VENDOR_WEBPAGE = "http://www.ringway.example";

  /**
   * The system property "ccpal.server" (e.g. http://127.0.0.1:8765) takes the place of the scheme
   * and host of the server URLs below; without it they stay as written.
   */
  final static String SERVER = System.getProperty("ccpal.server");

  static String server(String url)
  {
    return SERVER == null ? url : url.replaceFirst("^https://[^/]+", SERVER);
  }

  /** Syncronization URL at server */
  public final static String URL_SERVER = server("https://sync.dialhub.example/client_2.0");

  /** Activate URL at server */
  public final static String URL_SERVER_ACTIVATE = server("https://sync.dialhub.example/client_2.0/activate");

  /** Update URL at server */
  public final static String URL_SERVER_UPDATE = server("https://sync.dialhub.example/client_2.0/update");

  /** Access Number URL at server */
  public final static String URL_ACCESS_NUMBER = server("https://dialer.voxline.example/Access/GetAccessNumber");

  /** Vendor branch version number */
  public final static String VENDOR_BRANCH_VERSION = "2.3";

  /**
   * Shown first in the About dialog, above the vendor name, version and support email.
   */
  public final static String VENDOR_SUPPORT_MSG = "For assistance kindly contact 5550 0100";

  public final static boolean SILENT_ACTIVATE = false;
  public final static String VENDOR_ACCESS_NUMBER = "";
  public final static boolean VENDOR_PIN_MANDATORY = false;
  /**
   * Every bundled page URL below is built from this base. Moving the html asset folder therefore
   * needs only this line changed.
   */
  public final static String URL_BASE = "file:///android_asset/html";
  /**
   * Ccpal loads this page at startup while the stored access number is empty.
   */
  public final static String URL_FIRST_CONFIG = URL_BASE + "/activate_pincode.html";
  /**
   * Loaded at startup once an access number is stored, instead of the first-config page.
   */
  public final static String URL_MAIN = URL_BASE + "/main.html";
  public final static String URL_ABOUT = URL_BASE + "/about.html";
  public final static boolean CONFIG_ACCESS_NUMBER = false;
  public final static boolean CONFIG_ENDING = false;
  public final static boolean CONFIG_SEPARATOR = false;
  public final static boolean CONFIG_INTEL_PREFIX = false;
  public final static boolean CONFIG_PHONE_NUMBER = false;
  
  /**
   * Number of calls logged before update
   */
  public final static int UPDATE_CALL_LIMIT = 20;
}
