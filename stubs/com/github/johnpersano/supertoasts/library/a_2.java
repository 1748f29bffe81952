/*
 * Stand-in for SuperToasts 2.x's SuperActivityToast (com.github.johnpersano.supertoasts.library,
 * here under its shrunk name a_2), which no registry serves: a toast with a button, shown at the
 * bottom of the activity. c(int) duration, b(String) text, a(String) button text, b(int) icon,
 * a(int) colour, a(tag, token, listener) button click listener, n() show.
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 {
    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private final Context context;
    private int duration = 2000;
    private String text;
    private String buttonText;
    private int iconRes;
    private int color = 0xFF333333;
    private Parcelable token;
    private OnButtonClickListener listener;

    /**
     * Style and type are ignored here, so every toast gets the same look. In SuperToasts the Style
     * sets the toast's colours and animations, and the type picks the kind of toast.
     */
    public a_2(Context context, Style style, int type) {
        this.context = context;
    }

    public void c(int duration) {
        this.duration = duration;
    }

    public void b(String text) {
        this.text = text;
    }

    public void a(String buttonText) {
        this.buttonText = buttonText;
    }

    public void b(int iconRes) {
        this.iconRes = iconRes;
    }

    public void a(int color) {
        this.color = color;
    }

    /**
     * The tag is dropped here. SuperToasts uses it to reattach the listener when toasts are
     * restored after a configuration change.
     */
    public void a(String tag, Parcelable token, OnButtonClickListener listener) {
        this.token = token;
        this.listener = listener;
    }

    public void n() {
        final ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        final LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(color);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        textView.setCompoundDrawablePadding(pad);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (buttonText != null) {
            Button button = new Button(context);
            button.setText(buttonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.removeView(bar);
                    if (listener != null) {
                        listener.onClick(v, token);
                    }
                }
            });
            bar.addView(button);
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        }, duration);
    }
}
