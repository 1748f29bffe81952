/*
 * A ViewPager with a switch that freezes paging: while disabled it neither handles nor intercepts
 * touches and ignores scrollTo, so touches reach the pages' own views. It also listens on EventBus
 * for skin changes and sets a day or night background color, registering in its constructor and
 * again on each attach after a detach.
 */
package com.quatatec.browser.view.hmpage.my;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quatatec.browser.theme.ImmersiveMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    /**
     * Guards against registering twice: the constructor already registers, so the first attach
     * skips it.
     */
    private boolean registered;

    private final int nightColor = 0xFF222222;
    private final int dayColor = 0xFFF0F0F0;

    public HomeViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        EventBus.getDefault().register(this);
        registered = true;
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    public void enableSwipe() {
        swipeEnabled = true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While disabled, the pager's scroll offset stays where it is.
        if (swipeEnabled)
            super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent event) {
        if (ImmersiveMode.isNightMode()) {
            setBackgroundColor(nightColor);
        } else {
            setBackgroundColor(dayColor);
        }
    }

}
