/*
 * Hosts the settings list, whose rows are SettingItemView instances bound with ButterKnife. It
 * shows the installed version in the update row and handles row taps: clear data opens a dialog,
 * reset asks for confirmation, then resets BrowserSettings and refreshes every row. Other taps
 * open the default-browser and about screens, start an update check, or open the feedback page in
 * the main browser and close settings. The about screen is started for a result; if it returns OK,
 * this screen closes too.
 */
package com.quatatec.browser.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BaseActivity;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.tabs.TabManager;
import com.quatatec.browser.update.UpdatePrompter;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

public class SettingActivity extends BaseActivity {

    /**
     * This container's SettingItemView children are the rows that resetSettings refreshes.
     */
    @BindView(R.id.setting_items)
    LinearLayout items;
    @BindView(R.id.title_back_layout)
    View titleBack;

    @BindView(R.id.font_size_settings)
    SettingItemView fontSize;

    @BindView(R.id.back_forward_settings)
    SettingItemView backForward;

    @BindView(R.id.update_settings)
    SettingItemView updateView;

    @BindView(R.id.title_bar)
    View titlebar;

    @BindView(R.id.action_back_title)
    View backText;

    private UpdatePrompter updateManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);
        // Binding must come after setContentView and before any use of the bound fields below.
        ButterKnife.bind(this);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The description is the resource text with the version name appended directly. For
        // example, "Version: " plus "2.3.1" shows as "Version: 2.3.1".
        updateView.setDesc(getString(R.string.set_show_versioncode) + getVersionName());
        backText.setVisibility(View.GONE);
        ((TextView) titlebar.findViewById(R.id.titlebar_title)).setText(R.string.settings_title);
    }

    /**
     * Returns this package's versionName, or the fixed text "1.0" if PackageManager cannot find
     * the package.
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
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.getStringExtra("extra");
    }

    @OnClick(R.id.clear_data_settings)
    public void onClearData(View v) {
        // The clear-data dialog is shown through the framework fragment manager with no tag.
        new ClearDataDialog().show(getFragmentManager(), null);
    }

    @OnClick(R.id.reset_settings)
    public void onReset(View v) {
        // A reset happens only on the positive button. The negative button has a null listener, so
        // it just dismisses the dialog.
        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(this);
        builder.setTitle(R.string.default_setting_dialog);
        builder.setMessage(R.string.default_setting_message);
        builder.setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSettings();
            }
        });
        builder.setNegativeButton(R.string.setting_cancel, null);
        builder.show();
    }

    private void resetSettings() {
        // Values are reset in BrowserSettings first, then each row rereads its own value. Rows do
        // not watch the settings, so without this loop they would keep showing the old values.
        BrowserSettings.getInstance().resetSettings();
        //RefreshItems:
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Children that are not SettingItemView rows have no value to refresh and are skipped.
            if (!(item instanceof SettingItemView)) {
                continue;
            }
            ((SettingItemView) item).refreshValue();
        }
        Toast.makeText(this, R.string.reset_setting_success, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.def_bro_settings)
    public void onSetDef(View v) {
        Intent intent = new Intent(this, SetDefaultActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.feedback_settings)
    public void onFb(View v) {
        sendFeedback();
    }

    private void sendFeedback() {
        // Relies on MainActivity.getInstance() returning the running main activity. The feedback
        // page opens in its desk tagged FROM_NATIVE_APP, and finishing here brings the user to
        // that page.
        MainActivity activity = MainActivity.getInstance();
        final String reportUrl = "http://browser.example/mobile/advice";
        activity.getDesk().openUrl(reportUrl, TabManager.LoadSource.FROM_NATIVE_APP);
        finish();
    }

    @OnClick(R.id.about_settings)
    public void onAbout(View v) {
        Intent intent = new Intent(this, AboutActivity.class);
        // Request code 100 is checked in onActivityResult. An OK result from the about screen
        // closes settings as well.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
            return;
        }
        // Every other request code or result goes to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.update_settings)
    public void onUpdate(View v) {
        // Each tap creates a new prompter. The field keeps only the latest one, which onDestroy
        // releases.
        updateManager = new UpdatePrompter(this, false);
        updateManager.startCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateManager != null) {
            updateManager.release();
        }
    }
}
