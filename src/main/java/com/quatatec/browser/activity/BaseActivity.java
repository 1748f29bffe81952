package com.quatatec.browser.activity;

import android.app.Activity;
import android.os.Bundle;

import com.anthonycr.grant.PermissionsManager;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.setting.WindowBrightnessManager;
import com.quatatec.browser.theme.ImmersiveMode;

/**
 * Base of the app's screens: system bar colour for day/night, the window brightness setting and
 * permission answers.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate, so every subclass has its bar colour set before its own
        // setup.
        setSystemBarColor();
        // Paired with detach in onDestroy, so the manager drops this window when the activity
        // ends.
        WindowBrightnessManager.getInstance().attach(this, getWindow());
    }

    @Override
    protected void onDestroy() {
        WindowBrightnessManager.getInstance().detach(getWindow());
        super.onDestroy();
    }

    /**
     * Hands the answer to a permission request on to the PermissionsManager that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not passed on; answers are matched to requests by permission name.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Colours the status and navigation bars for the current day/night mode.
     */
    protected void setSystemBarColor() {
        int color = getResources().getColor(ImmersiveMode.isEnabled()
                ? R.color.system_bar_night : R.color.system_bar_day);
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
    }
}
