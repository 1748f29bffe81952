/*
 * Builds an AlertDialog whose layout, buttons and list are handled by a
 * CustomAlertDialogController instead of the framework's own alert logic. The nested Builder
 * writes every setting into one AlertParams object. create() makes a new dialog, passes those
 * params to the dialog's controller through apply, and then copies the cancel and key settings
 * onto the dialog itself. show() also places the window in the centre at full width before showing
 * it. Once the dialog exists, its title, message, view, button and key methods all forward to the
 * same controller, and onCreate has the controller install its content.
 */
package com.quatatec.browser.view.cusdlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quatatec.browser.R;
import com.quatatec.browser.view.cusdlg.CustomAlertDialogController.AlertParams;

/**
 * Dialog whose visible content is owned by the controller; each override below sends the call to
 * it instead of to the framework alert.
 */
public class CustomAlertDialog extends AlertDialog implements DialogInterface {
    /**
     * Created once in the constructor with this dialog and its window, and never reassigned in
     * this class, so every forwarded call reaches the same controller.
     */
    private CustomAlertDialogController controller;

    /**
     * Keeps all state in its own params rather than in the base builder. create() never calls
     * super.create(), so only setters that write params affect the result. Each base override
     * returns what the matching custom setter returns, so chaining through either name ends on
     * this builder.
     */
    public static class Builder extends AlertDialog.Builder {
        /**
         * Holds the builder's context, which the ...ResId setters use to turn resource ids into
         * text when they are called.
         */
        private final AlertParams params;
        /**
         * Set to true here and never changed in this class, so show() always runs the window
         * adjustment.
         */
        private boolean adjustWindow = true;

        public Builder(Context context) {
            super(context);
            params = new AlertParams(context);
        }
        
        /**
         * Looks up the text at call time and overwrites any earlier title; the last title setter
         * called wins.
         */
        public Builder setTitleResId(int i) {
            this.params.title = this.params.context.getText(i);
            return this;
        }

        /**
         * Same as setTitleResId under another name, and it returns the Builder type.
         */
        public Builder withTitle(int titleId) {
            return setTitleResId(titleId);
        }
        
        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            return setTitleResId(titleId);
        }
        
        public Builder setTitleText(CharSequence charSequence) {
            this.params.title = charSequence;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            return setTitleText(title);
        }
        
        /**
         * Stored separately from the text title; both values reach apply, which receives them
         * together.
         */
        public Builder setCustomTitleView(View view) {
            this.params.customTitleView = view;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setCustomTitle(View view) {
            return setCustomTitleView(view);
        }
        
        /**
         * Turns the resource id into text at once; a later setMessageText call replaces it.
         */
        public Builder setMessageResId(int i) {
            this.params.message = this.params.context.getText(i);
            return this;
        }
        
        @Override
        public AlertDialog.Builder setMessage(int messageId) {
            return setMessageResId(messageId);
        }
        
        public Builder setMessageText(CharSequence charSequence) {
            this.params.message = charSequence;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            return setMessageText(message);
        }
        
        /**
         * Stores the button text and its listener together; a null listener is stored as null, and
         * a second call replaces both.
         */
        public Builder setPositiveButtonResId(int i, final DialogInterface.OnClickListener onClickListener) {
            this.params.positiveButtonText = this.params.context.getText(i);
            this.params.positiveButtonListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButtonResId(textId, listener);
        }
        
        public Builder setPositiveButtonText(CharSequence charSequence, final DialogInterface.OnClickListener onClickListener) {
            this.params.positiveButtonText = charSequence;
            this.params.positiveButtonListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButtonText(text, listener);
        }
        
        /**
         * Same pattern as the positive button, writing the negative text and listener.
         */
        public Builder setNegativeButtonResId(int i, final DialogInterface.OnClickListener onClickListener) {
            this.params.negativeButtonText = this.params.context.getText(i);
            this.params.negativeButtonListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButtonResId(textId, listener);
        }
        
        public Builder setNegativeButtonText(CharSequence charSequence, final DialogInterface.OnClickListener onClickListener) {
            this.params.negativeButtonText = charSequence;
            this.params.negativeButtonListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButtonText(text, listener);
        }
        
        /**
         * Same pattern as the positive button, writing the neutral text and listener.
         */
        public Builder setNeutralButtonResId(int i, final DialogInterface.OnClickListener onClickListener) {
            this.params.neutralButtonText = this.params.context.getText(i);
            this.params.neutralButtonListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButtonResId(textId, listener);
        }
        
        public Builder setNeutralButtonText(CharSequence charSequence, final DialogInterface.OnClickListener onClickListener) {
            this.params.neutralButtonText = charSequence;
            this.params.neutralButtonListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNeutralButtonText(text, listener);
        }
        
        /**
         * This value only takes effect in create(), where it is passed to the dialog's
         * setCancelable.
         */
        public Builder setCancelableValue(boolean z) {
            this.params.cancelable = z;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            return setCancelableValue(cancelable);
        }
        
        /**
         * Stored as given; create() passes it on even when it is null.
         */
        public Builder setCancelListener(OnCancelListener onCancelListener) {
            this.params.onCancelListener = onCancelListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setOnCancelListener(OnCancelListener cancelListener)
        {
            return setCancelListener(cancelListener);
        }
        
        /**
         * Has no base-class override here, so this flag can only be set through this Builder-typed
         * method.
         */
        public Builder setCanceledOnTouchOutsideValue(boolean z) {
            this.params.canceledOnTouchOutside = z;
            return this;
        }
        
        public Builder setKeyListener(OnKeyListener onKeyListener) {
            this.params.onKeyListener = onKeyListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setOnKeyListener(OnKeyListener onKeyListener) {
            return setKeyListener(onKeyListener);
        }
        
        /**
         * Items, adapter and cursor share the onClickListener field, but each setter replaces only
         * its own source. For example, setItems followed by setAdapter leaves both items and
         * adapter set, and both reach apply.
         */
        public Builder setItemsResId(int i, DialogInterface.OnClickListener onClickListener) {
            this.params.items = this.params.context.getResources().getTextArray(i);
            this.params.onClickListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener)
        {
            return setItemsResId(itemsId, listener);
        }
        
        /**
         * Stores the caller's array reference as is, so later changes the caller makes to the
         * array are seen by this builder.
         */
        public Builder setItemsList(CharSequence[] charSequenceArr, DialogInterface.OnClickListener onClickListener) {
            this.params.items = charSequenceArr;
            this.params.onClickListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setItems(CharSequence[] items,DialogInterface.OnClickListener listener) {
            return setItemsList(items, listener);
        }
        
        public Builder setAdapterItems(ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener) {
            this.params.adapter = listAdapter;
            this.params.onClickListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            return setAdapterItems(adapter,listener);
        }
        
        /**
         * The label column names the cursor column that holds each row's text; the cursor and its
         * column are stored without being read here.
         */
        public Builder setCursorItems(Cursor cursor, DialogInterface.OnClickListener onClickListener, String str) {
            this.params.cursor = cursor;
            this.params.labelColumn = str;
            this.params.onClickListener = onClickListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setCursor(Cursor cursor,DialogInterface.OnClickListener listener, String labelColumn) {
            return setCursorItems(cursor, listener, labelColumn);
        }
        
        /**
         * Stores the caller's checkedItems array by reference and sets isMultiChoice. No setter
         * here ever clears that flag, so a later setItems call still leaves multi-choice on.
         */
        public Builder setMultiChoiceItemsResId(int i, boolean[] zArr, OnMultiChoiceClickListener onMultiChoiceClickListener) {
            this.params.items = this.params.context.getResources().getTextArray(i);
            this.params.onCheckboxClickListener = onMultiChoiceClickListener;
            this.params.checkedItems = zArr;
            this.params.isMultiChoice = true;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            return setMultiChoiceItemsResId(itemsId, checkedItems, listener);
        }
        
        public Builder setMultiChoiceItemsList(CharSequence[] charSequenceArr, boolean[] zArr, OnMultiChoiceClickListener onMultiChoiceClickListener) {
            this.params.items = charSequenceArr;
            this.params.onCheckboxClickListener = onMultiChoiceClickListener;
            this.params.checkedItems = zArr;
            this.params.isMultiChoice = true;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            return setMultiChoiceItemsList(items, checkedItems, listener);
        }
        
        /**
         * The first string is the checked-state column and the second is the label column, the
         * same order as in the base signature below.
         */
        public Builder setMultiChoiceCursorItems(Cursor cursor, String str, String str2, OnMultiChoiceClickListener onMultiChoiceClickListener) {
            this.params.cursor = cursor;
            this.params.onCheckboxClickListener = onMultiChoiceClickListener;
            this.params.isCheckedColumn = str;
            this.params.labelColumn = str2;
            this.params.isMultiChoice = true;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, OnMultiChoiceClickListener listener) {
            return setMultiChoiceCursorItems(cursor, isCheckedColumn, labelColumn, listener);
        }
        
        /**
         * checkedItem is the index to show as selected. isSingleChoice is set and never cleared,
         * so calling both a multi-choice and a single-choice setter leaves both flags true.
         */
        public Builder setSingleChoiceItemsResId(int i, int i2, DialogInterface.OnClickListener onClickListener) {
            this.params.items = this.params.context.getResources().getTextArray(i);
            this.params.onClickListener = onClickListener;
            this.params.checkedItem = i2;
            this.params.isSingleChoice = true;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItemsResId(itemsId, checkedItem, listener);
        }
        
        /**
         * Same as the other single-choice setters, with rows and labels taken from the cursor's
         * label column.
         */
        public Builder setSingleChoiceCursorItems(Cursor cursor, int i, String str, DialogInterface.OnClickListener onClickListener) {
            this.params.cursor = cursor;
            this.params.onClickListener = onClickListener;
            this.params.checkedItem = i;
            this.params.labelColumn = str;
            this.params.isSingleChoice = true;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
            return setSingleChoiceCursorItems(cursor, checkedItem, labelColumn, listener);
        }
        
        /**
         * Same as setSingleChoiceItemsResId, but takes the array as given instead of loading it
         * from resources.
         */
        public Builder setSingleChoiceItemsList(CharSequence[] charSequenceArr, int i, DialogInterface.OnClickListener onClickListener) {
            this.params.items = charSequenceArr;
            this.params.onClickListener = onClickListener;
            this.params.checkedItem = i;
            this.params.isSingleChoice = true;
            return this;
        }
        
        /**
         * Adapter form of single choice; it shares onClickListener and checkedItem with the array
         * and cursor forms.
         */
        public Builder setSingleChoiceAdapterItems(ListAdapter listAdapter, int i, DialogInterface.OnClickListener onClickListener) {
            this.params.adapter = listAdapter;
            this.params.onClickListener = onClickListener;
            this.params.checkedItem = i;
            this.params.isSingleChoice = true;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItemsList(items, checkedItem, listener);
        }
      
        @Override
        public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceAdapterItems(adapter, checkedItem, listener);
        }
        
        /**
         * Stored separately from the click listeners; it is only passed through apply.
         */
        public Builder setItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
            this.params.onItemSelectedListener = onItemSelectedListener;
            return this;
        }
        
        @Override
        public AlertDialog.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            return setItemSelectedListener(listener);
        }
        
        /**
         * Only the spacing-free view form is exposed on this builder.
         */
        @Override
        public AlertDialog.Builder setView(View view) {
            return setCustomView(view);
        }
        
        /**
         * Clears viewSpacingSpecified so that no spacing is marked for the view; calling this
         * again replaces the view.
         */
        public Builder setCustomView(View view) {
            this.params.view = view;
            this.params.viewSpacingSpecified = false;
            return this;
        }
        
        /**
         * The order matters: the constructor first builds the controller, then apply fills it,
         * then the dialog-level settings are set. The cancel listener is set even when it is null,
         * which clears any earlier one. The key listener is set only when it is non-null, so the
         * dialog keeps its default key handling otherwise. The same params object is used again on
         * each call, so calling create twice fills two dialogs from identical settings.
         */
        @Override
        public AlertDialog create() {
            CustomAlertDialog alertDialog = new CustomAlertDialog(this.params.context);
            this.params.apply(alertDialog.controller);
            alertDialog.setCancelable(this.params.cancelable);
            alertDialog.setOnCancelListener(this.params.onCancelListener);
            alertDialog.setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
            if (this.params.onKeyListener != null) {
                alertDialog.setOnKeyListener(this.params.onKeyListener);
            }
            return alertDialog;
        }
        
        /**
         * Calls create() on every call, so each show() gives a new dialog. Any Exception thrown
         * while adjusting the window or showing it is caught and ignored, and the dialog is
         * returned whether or not it appeared.
         */
        @Override
        public AlertDialog show() {
            AlertDialog create = create();
            try {
                if (adjustWindow) {
                    Window window = create.getWindow();
                    // 设置显示的位置
                    window.setGravity(Gravity.CENTER);
	            	// The window attributes are changed before show(), so the first layout already
	            	// uses them. With centre gravity, y acts as a vertical offset from the centre.
	            	WindowManager.LayoutParams ll = window.getAttributes();
	            	ll.y = 1;
	            	ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
	            	ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	            	// Gives the window full width and a height that fits its content; the
	            	// attributes must be written back, or the changes to ll would not take effect.
	            	window.setAttributes(ll);
                }
                create.show();
            } catch (Exception e) {
            }
            return create;
        }
    }
    
    /**
     * Returns the custom Builder type, so its own setter names can be chained without a cast.
     */
    public static Builder createBuilder(Context context) { return new Builder(context); }
    
    protected CustomAlertDialog(Context context) {
        // Uses the app's custom alert dialog style as the default theme.
        this(context, R.style.custom_Theme_Dialog_Alert);
    }
    
    protected CustomAlertDialog(Context context, int themeId) {
        super(context, themeId);
        // Runs after super so that getWindow() returns the window the base Dialog created; the
        // controller keeps this window and this dialog.
        this.controller = new CustomAlertDialogController(context, this, getWindow());
    }
    
    /**
     * Buttons come from the controller, because the content is installed by the controller and not
     * by the base class.
     */
    @Override
    public Button getButton(int whichButton) {
        return this.controller.getButton(whichButton);
    }
    
    @Override
    public ListView getListView() { return this.controller.getListView(); }
    
    /**
     * The only setter here that also calls the base class; the other content setters go to the
     * controller alone.
     */
    @Override
    public void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        this.controller.setTitle(charSequence);
    }
    
    @Override
    public void setCustomTitle(View customTitleView) { this.controller.setCustomTitle(customTitleView); }
    
    @Override
    public void setMessage(CharSequence charSequence) { this.controller.setMessage(charSequence); }
    
    @Override
    public void setView(View view) { this.controller.setView(view); }
    
    @Override
    public void setView(View view, int viewSpacingLeft, int i, int i2, int i3) {
        this.controller.setView(view, viewSpacingLeft, i, i2, i3);
    }
    
    /**
     * Passes a Message with a null listener; the overload below passes a listener with a null
     * Message, so the controller gets exactly one of the two.
     */
    @Override
    public void setButton(int i, CharSequence charSequence, Message message) { this.controller.setButton(i, charSequence, null, message); }
    
    @Override
    public void setButton(int i, CharSequence charSequence, OnClickListener onClickListener) {
        this.controller.setButton(i, charSequence, onClickListener, null);
    }
    
    
    /**
     * Does not call super.onCreate. It relies on create() having applied the params first, because
     * showing the dialog triggers onCreate, and that is when the controller builds its content.
     */
    @Override
    protected void onCreate(Bundle bundle) { this.controller.installContent(); }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The controller sees each key first; if it returns true, the || skips super and the base
        // class never sees the event.
        return this.controller.onKeyDown(keyCode, keyEvent) || super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Same order as onKeyDown: the controller handles the key release first, and super is
        // called only if the controller returns false.
        return this.controller.onKeyUp(keyCode, keyEvent) || super.onKeyUp(keyCode, keyEvent);
    }
    
}
