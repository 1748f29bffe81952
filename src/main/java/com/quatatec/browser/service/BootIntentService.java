/*
 * Runs boot handling off the main thread. launchForBroadcast wraps the received broadcast as an
 * extra of a service intent, and onHandleIntent unwraps it and clears the first-run preference
 * flag for either boot action.
 */
package com.quatatec.browser.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootIntentService extends IntentService {
  public BootIntentService() {
    super(BootIntentService.class.getName());
    // With redelivery on, the system restarts the service with the same intent if the process dies
    // before onHandleIntent returns.
    setIntentRedelivery(true);
  }

  public static void launchForBroadcast(Context context, Intent intent) {
    Intent serviceIntent = new Intent(context, BootIntentService.class);
    serviceIntent.setAction("broadcast_receiver");
    serviceIntent.putExtra("android.intent.extra.INTENT", intent);
    context.startService(serviceIntent);
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    String action = ((Intent)intent.getParcelableExtra("android.intent.extra.INTENT")).getAction();
    if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
      markFirstRunDone();
    }
    if ("com.quatatec.boot".equals(action)) {
      markFirstRunDone();
    }
  }

  /**
   * The flag defaults to true when absent, and the write happens only while it is still true, so
   * later boots write nothing.
   */
  private void markFirstRunDone() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    if (prefs.getBoolean("browser_first_run", true)) {
      prefs.edit().putBoolean("browser_first_run", false).commit();
    }
  }
}
