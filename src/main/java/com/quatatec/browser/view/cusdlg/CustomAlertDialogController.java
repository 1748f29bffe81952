/*
 * Collects a dialog's title, message, list, custom view and up to three buttons, then builds the
 * window content from them in installContent(), hiding each panel left empty. AlertParams is a
 * holder whose apply() pushes its fields into the controller and creates the list view when items,
 * a cursor or an adapter is given. The order is apply() and then installContent(): earlier setters
 * mostly just store values for installContent() to write into the new content view. getButton()
 * returns null until installContent() has filled the buttons array.
 */
package com.quatatec.browser.view.cusdlg;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quatatec.browser.R;

/**
 * Builds the content of a CustomAlertDialog (title, message, list or custom view, three buttons)
 * from R.layout.custom_alert_dialog. A button click calls its listener (or sends its Message) and
 * then dismisses the dialog.
 */
public class CustomAlertDialogController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;

    private CharSequence title;
    private View customTitleView;
    private CharSequence message;
    private View view;
    private boolean viewSpacingSpecified;
    private int spacingLeft, spacingTop, spacingRight, spacingBottom;
    private ListView listView;

    /** Indexed by -which: 1 positive, 2 negative, 3 neutral. */
    private final Button[] buttons = new Button[4];
    private final CharSequence[] buttonTexts = new CharSequence[4];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[4];
    private final Message[] buttonMessages = new Message[4];

    public CustomAlertDialogController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    public Button getButton(int whichButton) {
        // DialogInterface button constants are negative, so BUTTON_POSITIVE (-1) reads slot 1 and
        // BUTTON_NEUTRAL (-3) reads slot 3; anything outside -1..-3 gives null.
        return (whichButton <= -1 && whichButton >= -3) ? buttons[-whichButton] : null;
    }

    public ListView getListView() {
        return listView;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        // If the content is not installed yet, the lookup finds nothing and the title is only
        // stored; afterwards the shown text changes in place.
        TextView titleView = (TextView) window.findViewById(R.id.alert_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setCustomTitle(View customTitleView) {
        // Only stored: it replaces the title panel's children when installContent() runs, so
        // setting it afterwards has no visible effect.
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        TextView messageView = (TextView) window.findViewById(R.id.alert_message);
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setView(View view) {
        this.view = view;
        // Resets the flag so padding from an earlier call that set spacing is not applied to this
        // view.
        this.viewSpacingSpecified = false;
    }

    public void setView(View view, int left, int top, int right, int bottom) {
        this.view = view;
        this.viewSpacingSpecified = true;
        spacingLeft = left;
        spacingTop = top;
        spacingRight = right;
        spacingBottom = bottom;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        // Same -1..-3 range as getButton; for BUTTON_NEGATIVE (-2), the text, listener and message
        // all go into slot 2.
        if (whichButton > -1 || whichButton < -3) {
            throw new IllegalArgumentException("Button does not exist");
        }
        buttonTexts[-whichButton] = text;
        buttonListeners[-whichButton] = listener;
        buttonMessages[-whichButton] = msg;
    }

    public void installContent() {
        // Setting the layout first is what lets every findViewById below resolve against it.
        window.setContentView(R.layout.custom_alert_dialog);

        ViewGroup titlePanel = (ViewGroup) window.findViewById(R.id.alert_title_panel);
        // A custom title wins over a text title, and with neither the whole title panel is hidden.
        if (customTitleView != null) {
            titlePanel.removeAllViews();
            titlePanel.addView(customTitleView);
        } else if (TextUtils.isEmpty(title)) {
            titlePanel.setVisibility(View.GONE);
        } else {
            ((TextView) window.findViewById(R.id.alert_title)).setText(title);
        }

        // TextUtils.isEmpty treats null and zero length alike, so either one hides the message
        // panel.
        if (TextUtils.isEmpty(message)) {
            window.findViewById(R.id.alert_message_panel).setVisibility(View.GONE);
        } else {
            ((TextView) window.findViewById(R.id.alert_message)).setText(message);
        }

        FrameLayout listPanel = (FrameLayout) window.findViewById(R.id.alert_list_panel);
        // The list exists only if AlertParams.createListView ran before this, so applying params
        // after installContent() leaves the list out.
        if (listView != null) {
            listPanel.addView(listView);
        } else {
            listPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.alert_custom_panel);
        if (view != null) {
            customPanel.addView(view);
            // Padding goes on the panel, not on the view, and only when the spacing overload of
            // setView was used.
            if (viewSpacingSpecified) {
                customPanel.setPadding(spacingLeft, spacingTop, spacingRight, spacingBottom);
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }

        // Slot 0 is a placeholder so these ids line up with the -which indexing of the button
        // arrays.
        int[] ids = {0, R.id.alert_button_positive, R.id.alert_button_negative, R.id.alert_button_neutral};
        boolean anyButton = false;
        for (int i = 1; i <= 3; i++) {
            final int index = i;
            Button button = (Button) window.findViewById(ids[i]);
            // Stored even when hidden, so getButton() returns a gone button, not null, for slots
            // without text.
            buttons[i] = button;
            if (TextUtils.isEmpty(buttonTexts[i])) {
                button.setVisibility(View.GONE);
                continue;
            }
            anyButton = true;
            button.setText(buttonTexts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener takes precedence over a message, and gets -index back as the
                    // button id; slot 2, for example, reports BUTTON_NEGATIVE (-2). Message.obtain
                    // sends a copy, so the stored message stays usable for later clicks.
                    if (buttonListeners[index] != null) {
                        buttonListeners[index].onClick(dialog, -index);
                    } else if (buttonMessages[index] != null) {
                        Message.obtain(buttonMessages[index]).sendToTarget();
                    }
                    // The dialog is dismissed after every click, even one with neither a listener
                    // nor a message.
                    dialog.dismiss();
                }
            });
        }
        // When all three button texts are empty, the whole button bar is hidden.
        if (!anyButton) {
            window.findViewById(R.id.alert_button_panel).setVisibility(View.GONE);
        }
    }

    /**
     * Always returns false, leaving key handling to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Plain holder for a dialog's settings, filled field by field and then applied to a
     * controller.
     */
    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public View customTitleView;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public boolean canceledOnTouchOutside = true;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public DialogInterface.OnClickListener onClickListener;
        public ListAdapter adapter;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        /**
         * The value -1 means no row is preselected in single-choice mode.
         */
        public int checkedItem = -1;
        public boolean isSingleChoice;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public View view;
        public boolean viewSpacingSpecified;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(CustomAlertDialogController controller) {
            // As in installContent(), a custom title wins over the text title; null texts leave
            // the controller untouched.
            if (customTitleView != null) {
                controller.setCustomTitle(customTitleView);
            } else if (title != null) {
                controller.setTitle(title);
            }
            if (message != null) {
                controller.setMessage(message);
            }
            // Only buttons with text are registered, so a listener without text is dropped; no
            // Message is ever passed from here.
            if (positiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null);
            }
            if (negativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null);
            }
            if (neutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null);
            }
            // Any one of the three list sources is enough to build a list; createListView picks
            // which adapter to use.
            if (items != null || cursor != null || adapter != null) {
                createListView(controller);
            }
            if (view != null) {
                controller.setView(view);
            }
        }

        private void createListView(final CustomAlertDialogController controller) {
            final ListView listView = new ListView(context);
            // If both flags are set, multi-choice wins over single-choice.
            int layout = isMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : isSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            // A supplied adapter beats the cursor and the items. Otherwise the cursor, shown
            // through labelColumn, beats the items array.
            ListAdapter listAdapter = adapter;
            if (listAdapter == null) {
                listAdapter = (cursor != null)
                        ? new SimpleCursorAdapter(context, layout, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1}, 0)
                        : new ArrayAdapter<CharSequence>(context, layout, android.R.id.text1, items);
            }
            listView.setAdapter(listAdapter);
            if (isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // The loop accepts a null checkedItems and stops at its length, so any extra rows
                // stay unchecked.
                for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                    listView.setItemChecked(i, checkedItems[i]);
                }
            } else if (isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The preselected row is both checked and scrolled to; the default -1 skips this.
                if (checkedItem > -1) {
                    listView.setItemChecked(checkedItem, true);
                    listView.setSelection(checkedItem);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (isMultiChoice) {
                        // ListView toggles the row before calling this listener, so this reads the
                        // new state. It is copied into checkedItems when that array covers the
                        // row.
                        boolean checked = listView.isItemChecked(position);
                        if (checkedItems != null && position < checkedItems.length) {
                            checkedItems[position] = checked;
                        }
                        if (onCheckboxClickListener != null) {
                            onCheckboxClickListener.onClick(controller.dialog, position, checked);
                        }
                    } else {
                        if (onClickListener != null) {
                            onClickListener.onClick(controller.dialog, position);
                        }
                        // Plain lists dismiss on a tap, while single-choice lists stay open.
                        if (!isSingleChoice) {
                            controller.dialog.dismiss();
                        }
                    }
                }
            });
            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }
            // The list is handed over through the field, and installContent() later adds it to the
            // list panel.
            controller.listView = listView;
        }
    }
}
