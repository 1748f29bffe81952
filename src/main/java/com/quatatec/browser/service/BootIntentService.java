package com.quatatec.browser.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootIntentService extends IntentService {
  public BootIntentService() {
    super(BootIntentService.class.getName());
    setIntentRedelivery(true);
  }

  public static void launchForBroadcast(Context paramContext, Intent paramIntent) {
    Intent __intent = new Intent(paramContext, BootIntentService.class);
    __intent.setAction("broadcast_receiver");
    __intent.putExtra("android.intent.extra.INTENT", paramIntent);
    paramContext.startService(__intent);
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent) {
    String __action = ((Intent)paramIntent.getParcelableExtra("android.intent.extra.INTENT")).getAction();
    if ("android.intent.action.BOOT_COMPLETED".equals(__action)) {
      markFirstRunDone();
    }
    if ("com.quatatec.boot".equals(__action)) {
      markFirstRunDone();
    }
  }

  private void markFirstRunDone() {
    SharedPreferences __prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    if (__prefs.getBoolean("browser_first_run", true)) {
      __prefs.edit().putBoolean("browser_first_run", false).commit();
    }
  }
}
