/*
 * Shows a dialog of page tools and routes each tap to a PopMenuActionListener. The tools are find
 * in page, draw picture, keep screen on, key page scroll, rotation lock and easy read. The
 * constructor inflates the layout, binds the views with ButterKnife, sets each toggle's hovered
 * state from BrowserSettings and shows the dialog at once. Every handled click dismisses that
 * dialog before acting. Turning easy read on may first show a prompt, depending on the connection
 * type and a stored per-connection preference; the prompt's checkbox can turn it off.
 */
package com.quatatec.browser.view.popmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.activity.setting.ScreenOrientationMode;
import com.quatatec.browser.util.NetworkChecker;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.browser.view.scroller.PageControlMode;

public class ToolBox {
    private PopMenuActionListener listener;
    private Context context;
    /**
     * The tool dialog shown by the constructor; dismissDialog closes it.
     */
    private AlertDialog dialog;
    @BindView(R.id.menu_easy_read1)
    TextView readMode;
    @BindView(R.id.menu_key_page_scroll1)
    TextView pageScroll;
    @BindView(R.id.menu_light_always_setting)
    TextView alwaysLight;
    @BindView(R.id.menu_rotate_screen)
    TextView lockScreen;

    @BindView(R.id.menu_find_inpage)
    TextView findInPage;

    /**
     * Shows the tool panel in a dialog; its items call the listener.
     */
    public ToolBox(Context context, PopMenuActionListener listener) {
        this.context = context;
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.tool_box, null);
        ButterKnife.bind(this, view);
        // Hovered states are set only after binding, because the fields stay null until
        // ButterKnife.bind runs.
        refreshToggleStates();
        dialog = CustomAlertDialog.createBuilder(context).setView(view).show();
    }

    private void refreshToggleStates() {
        readMode.setHovered(BrowserSettings.getInstance().isReadModeOn());
        pageScroll.setHovered(BrowserSettings.getInstance().getPageModel().isEnabled());
        // Rotation counts as locked whenever the mode is anything other than following the system.
        lockScreen.setHovered(BrowserSettings.getInstance().getRotateMode() != ScreenOrientationMode.AS_SYSTEM);
        alwaysLight.setHovered(BrowserSettings.getInstance().isScreenAlwaysLight());
    }


    @OnClick({R.id.menu_find_inpage, R.id.menu_drawpicture1, R.id.menu_light_always_setting, R.id.menu_key_page_scroll1, R.id.menu_rotate_screen, R.id.menu_easy_read1})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_find_inpage:
                dismissDialog();
                if (listener != null) {
                    listener.onFindInPage();
                }
                break;
            case R.id.menu_key_page_scroll1:
                dismissDialog();
                if (listener != null) {
                    // Turns key paging off directly and updates the page scroll view; turning it
                    // on is handed to a mode-choosing dialog. The hovered states are refreshed in
                    // both cases.
                    if (BrowserSettings.getInstance().getPageModel().isEnabled()) {
                        BrowserSettings.getInstance().setPageModel(PageControlMode.PAGE_NONE);
                        ((MainActivity) context).pageScrollView.updateVisibility();
                    } else {
                        listener.showPageModeDialog();
                    }
                    refreshToggleStates();
                }
                break;
            case R.id.menu_rotate_screen:
                dismissDialog();
                if (listener != null) {
                    // The choice depends on the current mode, so this one item switches between
                    // the two rotation handlers.
                    if (BrowserSettings.getInstance().getRotateMode() == ScreenOrientationMode.AS_SYSTEM) {
                        listener.onRotateScreenClick();
                    } else {
                        listener.onSystemRotationClick();
                    }
                }
                break;
            case R.id.menu_easy_read1:
                dismissDialog();
                if (listener != null) {
                    if (BrowserSettings.getInstance().isReadModeOn()) {
                        listener.setEasyReadMode(false);
                        refreshToggleStates();
                    } else {
                        // Enabling easy read shows a prompt first: on Wi-Fi when use_wifi is true,
                        // and off Wi-Fi when use_network is true. Otherwise it is enabled at once.
                        // Both preferences default to true, so the prompt keeps appearing until
                        // its checkbox is ticked.
                        if (NetworkChecker.isWifiConnected(context) && isWifiAllowed()) {
                            showWifiPromptDialog(context);
                        } else if (!NetworkChecker.isWifiConnected(context) && isNetworkAllowed()) {
                            showNetworkPromptDialog(context);
                        } else {
                            listener.setEasyReadMode(true);
                            refreshToggleStates();
                        }
                    }
                }
                break;
            case R.id.menu_light_always_setting:
                dismissDialog();
                if (listener != null) {
                    listener.onAlwaysLightClick();
                }
                break;
            case R.id.menu_drawpicture1:
                dismissDialog();
                if (listener != null) {
                    listener.onDrawPicture();
                }
                break;
        }
    }

    /**
     * Prompt used off Wi-Fi: confirming enables easy read and refreshes the toggles, while
     * cancelling changes nothing else. Ticking the checkbox stores use_network as false so later
     * enables skip this prompt, and unticking stores true. The preference is written on every
     * change, even if the dialog is then cancelled.
     */
    private void showNetworkPromptDialog(Context context) {
        String formatString = context.getResources().getString(R.string.readmode_msg_no_wifi);
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.alert_dialog_read_mode, null);
        // Only the network checkbox is made visible in this prompt; the Wi-Fi prompt shows the
        // other checkbox id from the same layout.
        CheckBox check = (CheckBox) view.findViewById(R.id.readmode_prompt_dialog_network);
        check.setVisibility(View.VISIBLE);
        check.setButtonDrawable(R.drawable.skin_alert_btn_check);
        TextView prompt = (TextView) view.findViewById(R.id.readmode_prompt_message);
        prompt.setText("\b\b" + formatString);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setNetworkAllowed(false);
                } else {
                    setNetworkAllowed(true);
                }
            }
        });
        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(context);
        builder.setTitle(R.string.reading_mode_slide);
        builder.setView(view);
        builder.setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.setEasyReadMode(true);
                refreshToggleStates();
            }
        });
        builder.setNegativeButton(R.string.setting_cancel, null);
        builder.show();
    }

    /**
     * Same flow as the network prompt, but for Wi-Fi: it uses the readmode_msg text and the
     * use_wifi preference.
     */
    private void showWifiPromptDialog(Context context) {
        String formatString = context.getResources().getString(R.string.readmode_msg);
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.alert_dialog_read_mode, null);
        CheckBox check = (CheckBox) view.findViewById(R.id.readmode_prompt_dialog_wifi);
        check.setVisibility(View.VISIBLE);
        check.setButtonDrawable(R.drawable.skin_alert_btn_check);
        TextView prompt = (TextView) view.findViewById(R.id.readmode_prompt_message);
        prompt.setText("\b\b\b\b" + formatString);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setWifiAllowed(false);
                } else {
                    setWifiAllowed(true);
                }
            }
        });
        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(context);
        builder.setTitle(R.string.reading_mode_slide);
        builder.setView(view);
        builder.setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.setEasyReadMode(true);
                dialog.dismiss();
                refreshToggleStates();
            }
        });
        builder.setNegativeButton(R.string.setting_cancel, null);
        builder.show();
    }

    /**
     * True, the default, means the Wi-Fi prompt is still shown before enabling easy read.
     */
    private boolean isWifiAllowed() {
        return BrowserSettings.getInstance().getPrefs().getBoolean("use_wifi", true);
    }

    private void setWifiAllowed(boolean use) {
        // apply writes to disk asynchronously, but the next read in this process sees the new
        // value at once.
        BrowserSettings.getInstance().getPrefs().edit().putBoolean("use_wifi", use).apply();
    }

    private boolean isNetworkAllowed() {
        return BrowserSettings.getInstance().getPrefs().getBoolean("use_network", true);
    }

    private void setNetworkAllowed(boolean use) {
        BrowserSettings.getInstance().getPrefs().edit().putBoolean("use_network", use).apply();
    }

    private void dismissDialog() {
        // Closes the tool dialog created in the constructor.
        dialog.dismiss();
    }
}
