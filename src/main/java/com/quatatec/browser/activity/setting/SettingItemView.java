/*
 * A reusable settings row configured from XML attributes: type, title, description, key, entries
 * and split line. Check and spinner rows read and write a stored value by method name: a key such
 * as "Foo" becomes the getter "getFoo" and the setter "setFoo" with a type suffix. These calls go
 * through a MethodInvoker built around the injected SettingRepository. init runs in a fixed order:
 * inject, create the invoker, inflate and skin, bind, read attributes, apply them, then load the
 * value. A tap writes the new value, either toggled or picked in a single-choice dialog, and then
 * rereads it.
 */
package com.quatatec.browser.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltanix.AppInjector;
import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.util.MethodInvoker;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

public class SettingItemView extends LinearLayout implements View.OnClickListener {


    /**
     * These are the values accepted by setType and by the settingType attribute. ACTION_TEXT is
     * the default when the attribute is absent.
     */
    public static final int ACTION_TEXT = 0x01;
    public static final int ACTION_NEXT = 0x02;
    public static final int ACTION_CHECK = 0x03;
    public static final int ACTION_SPINNER = 0x04;
    public static final int ACTION_CENTER = 0x05;

    @BindView(R.id.header_title)
    TextView titleView;
    @BindView(R.id.header_summary)
    TextView descView;
    @BindView(R.id.setting_more_icon)
    ImageView moreView;
    @BindView(R.id.header_switch)
    CheckBox checkView;
    @BindView(R.id.setting_more_text)
    TextView spinnerTextView;
    @BindView(R.id.set_item_split)
    View splitView;

    /**
     * refreshValue and onClick both switch on this to decide whether the row holds a value, and of
     * which kind.
     */
    private int itemType;

    private String title;
    private String desc;
    /**
     * The suffix added to "get" or "set" to form the accessor names. When it is null, the row
     * reads and writes nothing.
     */
    private String key;
    /**
     * Labels indexed by the integer value of a spinner setting. Index n shows entries[n].
     */
    private CharSequence[] entries;
    /**
     * The last value read for a spinner row. It preselects the matching choice when the dialog
     * opens.
     */
    private int selectedIndex;

    private MethodInvoker settingsAccessor;

    /**
     * Package-private so the injector can fill it. If injection fails, it stays null.
     */
    SettingRepository settingsSource;


    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        try {
            // Injection has to run before the invoker is built, because the invoker receives
            // whatever settingsSource holds at that moment.
            AppInjector.getInstance().getComponent().inject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        settingsAccessor = new MethodInvoker(settingsSource);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this view as root attaches the layout's children directly to the row.
        View view = inflater.inflate(R.layout.setting_item_layout, this);
        try {
            SkinManager.getInstance().apply(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding works only after inflation, and the setters called below use the bound views.
        ButterKnife.bind(this);
        // Attribute indices within R.styleable.SettingItemView
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        itemType = a.getInt(R.styleable.SettingItemView_settingType, ACTION_TEXT);
        title = a.getString(R.styleable.SettingItemView_settingTitle);
        desc = a.getString(R.styleable.SettingItemView_settingDesc);
        key = a.getString(R.styleable.SettingItemView_settingKey);
        entries = a.getTextArray(R.styleable.SettingItemView_settingEntries);
        // The split line is shown unless the attribute is set to false.
        boolean splitEnable = a.getBoolean(R.styleable.SettingItemView_settingSplit, true);
        a.recycle();

        setType(itemType);
        setTitle(title);
        setDesc(desc);
        setSplitEnable(splitEnable);
        // Loading the value needs both itemType and key, which were read above.
        refreshValue();
        setOnClickListener(this);
    }

    private void setSplitEnable(boolean splitEnable) {
        splitView.setVisibility(splitEnable ? VISIBLE : GONE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * @param type use {@link #ACTION_TEXT},{@link #ACTION_NEXT} etc.
     */
    public void setType(int type) {
        // The type is stored for later refreshes and clicks. A value outside the five constants is
        // stored but leaves every view's visibility unchanged.
        itemType = type;
        switch (type) {
            case ACTION_TEXT:
                moreView.setVisibility(GONE);
                checkView.setVisibility(GONE);
                spinnerTextView.setVisibility(GONE);
                break;
            case ACTION_NEXT:
                moreView.setVisibility(VISIBLE);
                checkView.setVisibility(GONE);
                spinnerTextView.setVisibility(GONE);
                break;
            case ACTION_CHECK:
                moreView.setVisibility(GONE);
                checkView.setVisibility(VISIBLE);
                spinnerTextView.setVisibility(GONE);
                break;
            case ACTION_SPINNER:
                moreView.setVisibility(VISIBLE);
                checkView.setVisibility(GONE);
                spinnerTextView.setVisibility(VISIBLE);
                break;
            case ACTION_CENTER:
                moreView.setVisibility(GONE);
                checkView.setVisibility(GONE);
                spinnerTextView.setVisibility(GONE);
                // This cast requires titleView's parent to be a RelativeLayout. Otherwise it
                // throws ClassCastException.
                RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleView.setLayoutParams(titleLp);
                break;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDesc(String desc) {
        // A null or empty description hides the summary line instead of showing a blank one.
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(desc);
            descView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only check and spinner rows hold a value. For every other type this method does nothing.
     */
    public void refreshValue() {
        switch (itemType) {
            case ACTION_CHECK:
                if (key != null) {
                    try {
                        // For key "Foo" this calls getFoo() and unboxes the result. A null or
                        // non-Boolean result throws; the exception is caught and logged, and the
                        // checkbox keeps its state.
                        boolean checked = (Boolean) settingsAccessor.invoke("get" + key);
                        checkView.setChecked(checked);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ACTION_SPINNER:
                if (key != null) {
                    try {
                        // The integer is used directly as an index. For example, 2 shows
                        // entries[2]. An index out of range, or null entries, throws before
                        // selectedIndex is updated, so the old text and selection remain.
                        int value = (Integer) settingsAccessor.invoke("get" + key);
                        spinnerTextView.setText(entries[value]);
                        selectedIndex = value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (itemType) {
            case ACTION_CHECK:
                if (key != null) {
                    try {
                        // The new value is the opposite of what is shown. refreshValue then
                        // rereads it, so the checkbox ends up showing what the setter actually
                        // stored.
                        boolean originalState = checkView.isChecked();
                        // Z is the JVM descriptor letter for boolean, which matches the Boolean
                        // argument. I, used below, is the letter for int.
                        settingsAccessor.invoke("set" + key + ",Z", !originalState);
                        refreshValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ACTION_SPINNER:
                // The dialog opens even when key is null. In that case choosing an entry only
                // closes it.
                AlertDialog.Builder builder = CustomAlertDialog.createBuilder(getContext());
                builder.setTitle(title);
                builder.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (key != null) {
                            try {
                                // which is the tapped position. Tapping the third entry stores 2.
                                settingsAccessor.invoke("set" + key + ",I", which);
                                refreshValue();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog closes whether or not the write succeeded.
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.setting_cancel, null);
                builder.show();
                break;
        }
    }
}
