/*
 * Offers a screen to make this browser the default or to clear a default, using
 * DefaultBrowserHelper. Each time the activity resumes, it checks whether any browser is the
 * default and shows either the set button or the clear button. Taps on both buttons go to one
 * onClick that dispatches by view id. The title bar's back area finishes the activity.
 */
package com.quatatec.browser.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;

public class SetDefaultActivity extends BaseActivity implements View.OnClickListener {

    private Button setDefaultButton;
    private Button clearDefaultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default);
        ImageView guideView = (ImageView) findViewById(R.id.default_browser_guide);

        setDefaultButton = (Button) findViewById(R.id.set_default_browser);
        clearDefaultButton = (Button) findViewById(R.id.clear_default_browser);
        // Both buttons use this activity as their listener, and onClick tells them apart by id.
        setDefaultButton.setOnClickListener(this);

        clearDefaultButton.setOnClickListener(this);
        initTitleBar();

    }

    private void initTitleBar() {
        View backLayout = findViewById(R.id.title_back_layout);
        TextView titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText(R.string.default_browser_title);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs in onResume, not onCreate, so the buttons are recomputed every time the
        // screen returns to the foreground. That includes coming back from the request that
        // requestDefaultBrowser starts.
        if (DefaultBrowserHelper.isDefaultBrowser(this)) {
            // browserPackageName is a static field of the helper and is read right after
            // isDefaultBrowser. Comparing it with this app's package separates "this browser is
            // default" from "another browser is default".
            if (DefaultBrowserHelper.browserPackageName.equals(this.getPackageName())) {
                showThisBrowserDefault();
            } else {
                showOtherBrowserDefault();
            }
        } else {
            showSetDefaultButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_default_browser:

                // The view switches to the set button only when clearDefaultBrowser returns true.
                // On false, the clear button stays visible.
                if (DefaultBrowserHelper.clearDefaultBrowser(this)){
                    showSetDefaultButton();
                }

                break;
            case R.id.set_default_browser:
                // No visibility change happens here. onResume updates the buttons once the user
                // comes back.
                DefaultBrowserHelper.requestDefaultBrowser(this);
                break;

        }
    }


    private void showSetDefaultButton() {
        clearDefaultButton.setVisibility(View.GONE);
        setDefaultButton.setVisibility(View.VISIBLE);
    }

    private void showOtherBrowserDefault() {
        setDefaultButton.setVisibility(View.GONE);
        clearDefaultButton.setVisibility(View.VISIBLE);
    }

    private void showThisBrowserDefault() {
        setDefaultButton.setVisibility(View.GONE);
        clearDefaultButton.setVisibility(View.VISIBLE);
    }

}
