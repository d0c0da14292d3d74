package com.velrerel.callingcardplus;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** This contains helper functions to configure the environment to use CCPal */
public class Configure
{
  /**
   * Static cache. Each getter fills its field from Settings on first use, and clearAll forces a
   * fresh read. The put* methods here change only the cache; configure() writes it back to
   * Settings.
   */
  static String number = null;
  static String access = null;
  static String separator = null;
  static String prefix = null;
  static String ending = null;
  static String dialing_intl_prefix = null;

  public static void clearAll()
  {
    dialing_intl_prefix = null;
    ending = null;
    separator = null;
    prefix = null;
    access = null;
    number = null;
  }

  public static String getPhoneNumber(Context context)
  {
    if (Configure.number != null)
    {
      return Configure.number;
    }

    // Get it from shared preference if it is set before
    Configure.number = Settings.getPhoneNumber(context);
    // An empty stored number counts as missing and falls through to MyNumber.
    if (Configure.number != null && !Configure.number.equals(""))
    {
      return Configure.number;
    }

    // Get it from system settings
    Configure.number = MyNumber.getMyNumber(context);
    return Configure.number;
  }

  public static void putPhoneNumber(String phoneNumber)
  {
    Configure.number = phoneNumber;
  }

  public static String getAccessNumber(Context context)
  {
    if (Configure.access != null)
    {
      return Configure.access;
    }

    // Get it from shared preference
    Configure.access = Settings.getAccessNumber(context);
    return Configure.access;
  }

  public static void putAccessNumber(String accessNumber)
  {
    Configure.access = accessNumber;
  }

  public static String getSeparator(Context context)
  {
    if (Configure.separator != null)
    {
      return Configure.separator;
    }

    // Only null gets the "," default. An empty stored separator is kept as it is.
    if (Settings.getSeparator(context) == null)
    {
      Configure.separator = getDefaultSeparator(context);
    }
    else
    {
      Configure.separator = Settings.getSeparator(context);
    }

    return Configure.separator;
  }

  public static void putSeparator(String separator)
  {
    Configure.separator = separator;
  }

  public static String getIntlPrefix(Context context)
  {
    if (Configure.prefix != null)
    {
      return Configure.prefix;
    }

    Configure.prefix = Settings.getIntlPrefix(context);
    if (Configure.prefix == null)
    {
      // Uses the cached number without loading it. configure() calls getPhoneNumber first, so the
      // number is in place here.
      Configure.prefix = CountryPrefix.getInternationalPrefix(Configure.number);
    }
    return Configure.prefix;
  }

  public static void putIntlPrefix(String intlPrefix)
  {
    Configure.prefix = intlPrefix;
  }

  public static String getEnding(Context context)
  {
    if (Configure.ending != null)
    {
      return Configure.ending;
    }

    Configure.ending = Settings.getEnding(context);
    if (Configure.ending == null)
    {
      // Default ending
      Configure.ending = "#";
    }
    return Configure.ending;
  }

  public static void putEnding(String ending)
  {
    Configure.ending = ending;
  }

  static String getDefaultSeparator(Context context)
  {
    return ",";
  }

  /**
   * Obtain a device ID from the device. Upon subsequent calls on the same
   * device, it should return the same IDs.
   *
   * @param context
   *          Application context (e.g. the current activity)
   * @return A string containing the devices' unique ID
   */
  static String getAndroidId(Context context)
  {
    String devId;

    // First try using android_id
    devId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    // Was there an error? We could get null back, or a known bogus value
    if (devId == null || devId.equals("") || devId.equals("9774d56d682e549c"))
    {
      // Try using IMEI
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Tried when ANDROID_ID is missing, empty or the listed bad value.
      devId = tm.getDeviceId();
    }

    // If IMEI did not work, resort to a random ID
    UUID uuid;
    if (devId != null && !devId.equals(""))
    {
      // Encode with "utf8" so the same ID string always yields the same bytes.
      try
      {
        // A name-based UUID, so the same ID string always gives the same UUID. A random UUID
        // differs on every call, so it stays stable only because configure() stores the first one.
        uuid = UUID.nameUUIDFromBytes(devId.getBytes("utf8"));
      } 
      catch (Exception e)
      {
        Log.e(C.TAG, "Caught exception in getDeviceId() - " + e.toString());
        uuid = UUID.randomUUID();
      }
    }
    else
    {
      uuid = UUID.randomUUID();
    }

    // Always "android_" followed by a 36-character UUID.
    return "android_" + uuid.toString();
  }

  /** Getter for dialing_intl_prefix */
  public static String getDialingIntlPrefix(Context context)
  {
    if (Configure.dialing_intl_prefix != null)
    {
      return Configure.dialing_intl_prefix;
    }

    Configure.dialing_intl_prefix = Settings.getDialingIntlPrefix(context);
    return Configure.dialing_intl_prefix;
  }

  /** Setter for dialing_intl_prefix */
  public static void putDialingIntlPrefix(String dialingIntlPrefix)
  {
    Configure.dialing_intl_prefix = dialingIntlPrefix;
  }

  public static void configure(Context context)
  {
    // Generate and store a device ID if none is stored yet
    if (Settings.getAndroidId(context) == null)
    {
      Settings.putAndroidId(context, getAndroidId(context));
    }

    // Must run before the international prefix is stored, because getIntlPrefix may need the
    // cached number.
    Settings.putPhoneNumber(context, getPhoneNumber(context));

    Settings.putIntlPrefix(context, getIntlPrefix(context));

    Settings.putAccessNumber(context, getAccessNumber(context));

    Settings.putSeparator(context, getSeparator(context));

    Settings.putEnding(context, getEnding(context));

    Settings.putDialingIntlPrefix(context, getDialingIntlPrefix(context));

    if (Settings.getActivated(context) == true)
    {
      // TODO enable call-back notification
    }
  }
}
