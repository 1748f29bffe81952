/*
 * Shows the about screen: it fills the version row with this app's installed version name, sets
 * the title text, and starts an update check when the version row is tapped. Back closes the
 * screen. onDestroy releases the update prompter if one was ever created.
 */
package com.quatatec.browser.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.update.UpdatePrompter;

/**
 * @description 关于页面Activity
 */

public class AboutActivity extends BaseActivity {

    /**
     * Stays null until the version row is tapped. Each tap replaces it with a new prompter, so
     * only the latest one is released in onDestroy.
     */
    private UpdatePrompter updateManager;

    @BindView(R.id.about_version_value)
    TextView aboutVersion;

    @BindView(R.id.titlebar_title)
    TextView title;

    @BindView(R.id.about_version_layout)
    View updateLayout;

    @BindView(R.id.about_agreement_layout)
    View agreeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Binding has to follow setContentView because it looks views up in the inflated layout.
        // Until this call, every @BindView field is null.
        ButterKnife.bind(this);

        aboutVersion.setText(getVersionName());
        title.setText(R.string.about_copyright_title);
        updateLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //go to update
                updateManager = new UpdatePrompter(AboutActivity.this, false);
                updateManager.startCheck();
            }
        });
        agreeLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });
    }

    @OnClick(R.id.about_agreement)
    public void onAbout(View v) {

    }

    @OnClick(R.id.title_back_layout)
    public void onBack(View v) {
        finish();
    }

    /**
     * Asks PackageManager for this app's own package info (flags 0) and returns its versionName.
     * If the lookup throws NameNotFoundException, the row shows the fixed text "1.0" instead.
     */
    private String getVersionName() {
        PackageManager pkg = getPackageManager();
        try {
            return pkg.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0";
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the user never tapped the version row.
        if (updateManager != null) {
            updateManager.release();
        }
    }
}
