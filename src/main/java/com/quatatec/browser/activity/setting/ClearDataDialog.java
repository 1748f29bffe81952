/*
 * Shows a multi-choice dialog of six kinds of browsing data and deletes the checked kinds when the
 * positive button is pressed. onCreateDialog builds the titles and resets the checked flags, and
 * the multi-choice listener keeps the flags in step with the ticks. The button listener runs
 * clearSelectedData and then dismisses. Titles and flags share one slot order: history, search
 * history, cache, cookies, form data, passwords.
 */
package com.quatatec.browser.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.caltanix.AppInjector;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.BrowserDataCleaner;
import com.quatatec.browser.activity.BrowserLauncher;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.eg.client.SunViewFactory;

public class ClearDataDialog extends DialogFragment implements
        DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
    /**
     * 几个item的副标题
     */
    private String[] itemTitles;
    /**
     * 各个item的选中状态
     */
    private boolean[] itemChecked;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInjector.getInstance().getComponent().inject(this);
    }

    /**
     * 清除选中的数据
     */
    private void clearSelectedData() {
        // Runs each checked item in turn. The first exception skips the rest of the items and
        // shows the failure instead of the "done" toast.
        try {
            if (itemChecked[0] == true) BrowserLauncher.clearHistory(getActivity());
            if (itemChecked[1] == true) BrowserLauncher.clearSearchHistory(getActivity());
            if (itemChecked[2] == true) {
                // sunViewFactory is injected in onCreate, so clearing the cache depends on onCreate
                // having already run.
                BrowserDataCleaner.clearViewCache(sunViewFactory);
                BrowserDataCleaner.clearCache();
            }
            if (itemChecked[3] == true) BrowserDataCleaner.clearCookies(getActivity());
            // Passwords, slot 5, are cleared before form data, slot 4.
            if (itemChecked[5] == true) BrowserDataCleaner.clearPasswords(getActivity());
            if (itemChecked[4] == true) BrowserDataCleaner.clearFormData(getActivity());
        } catch (Exception e) {
            // 这里删除失败了
            onClearFailed();
            return;
        }

        // toast
        if (getActivity() == null) return;
        // Reached only while still attached to an activity. The vertical margin of 0.3 lifts the
        // toast away from the bottom edge.
        Toast toast = Toast.makeText(getActivity(), R.string.clear_done, Toast.LENGTH_SHORT);
        toast.setMargin(0, 0.3f);
        toast.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button clears; cancel and any other button just dismiss.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                clearSelectedData();
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item's slot, so it indexes itemChecked directly in the same order as
        // itemTitles.
        itemChecked[which] = isChecked;
    }

    /**
     * 生成一个dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Six titles, in the slot order that clearSelectedData reads.
        itemTitles = new String[6];
        Resources res = getResources();
        itemTitles[0] = res.getString(R.string.clear_history_title);
        itemTitles[1] = res.getString(R.string.clear_search_history_title);
        itemTitles[2] = res.getString(R.string.clear_cache_title);
        itemTitles[3] = res.getString(R.string.clear_cookies_and_site_data_title);
        itemTitles[4] = res.getString(R.string.clear_formdata_title);
        itemTitles[5] = res.getString(R.string.clear_passwords_title);
        // Defaults tick history, search history, cache and cookies, and leave form data and
        // passwords unticked. Each new dialog resets the ticks to these.
        setClearItems(true, true, true, true, true,
                false, false);

        final AlertDialog.Builder builder = CustomAlertDialog.createBuilder(getActivity());
        builder.setTitle(R.string.menu_clear);
        // The builder takes itemChecked as the initial ticks; later changes arrive through the
        // three-argument onClick.
        builder.setMultiChoiceItems(itemTitles, itemChecked, this);
        builder.setPositiveButton(R.string.clear_data_delete, this);
        builder.setNegativeButton(R.string.clear_data_cancel, this);
        // show() builds and displays the dialog, which is then returned to the fragment.
        return builder.show();
    }

    /**
     * The third flag, unused, is never read. cache to passwords move down one slot: cache gets 2.
     * The array has 7 slots, but only indices 0 to 5 are ever shown or read.
     */
    public void setClearItems(boolean history, boolean searchHistory,
                              boolean unused, boolean cache, boolean cookies, boolean formData,
                              boolean passwords) {
        itemChecked = new boolean[7];
        itemChecked[0] = history;
        itemChecked[1] = searchHistory;
        itemChecked[2] = cache;
        itemChecked[3] = cookies;
        itemChecked[4] = formData;
        itemChecked[5] = passwords;
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    public void onClearFailed() {
        if (getActivity() == null) return;
        Toast.makeText(getActivity(), R.string.clear_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Filled by ClearDataDialogMembersInjector; it is package-private so that injector can assign
     * it.
     */
    SunViewFactory sunViewFactory;
}
