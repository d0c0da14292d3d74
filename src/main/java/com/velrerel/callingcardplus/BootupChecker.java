/*
 * Runs on each broadcast it receives, logged as boot completed: it checks service status once
 * through ServiceStatus.checkStatus, then registers a listener so that every later change in
 * telephony service state reruns the same check.
 */
package com.velrerel.callingcardplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class BootupChecker extends BroadcastReceiver
{
  Context mContext = null;

  private final class MyPhoneStateListener extends PhoneStateListener
  {
    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
      Log.i(C.TAG, "Phone service state has changed to " + serviceState.toString());

      if (mContext != null) {
        ServiceStatus.checkStatus(mContext);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.i(C.TAG, "BootupChecker::onReceive() received an boot-completed event!");
    // The context is kept in a field because the inner listener needs it for its later checks.
    mContext = context;

    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    PhoneStateListener psl = new MyPhoneStateListener();
    // The listener is registered only after mContext is set, so its null guard passes for every
    // callback from this registration.
    telephonyManager.listen(psl, PhoneStateListener.LISTEN_SERVICE_STATE);

    ServiceStatus.checkStatus(context);
  }
}
