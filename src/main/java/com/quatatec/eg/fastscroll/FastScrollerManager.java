/*
 * Shares one fast scroller among every SunView that obtains this listener, counting references so
 * that the last release tears it down. It forwards the view's draw, layout, scroll and touch
 * events to the scroller and answers its ScrollCallback queries from SunView measurements. It also
 * reloads the thumb drawable from the skin resources whenever a skin-change event arrives over
 * EventBus.
 */
package com.quatatec.eg.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.skin.core.SkinManager;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FastScrollerManager implements FastScroller.ScrollCallback, SunView.ScrollListener{

    private static FastScrollerManager instance;
    private Context context;
    private FastScroller scroller;
    private boolean attached = false;
    private int scrollBarMode = 0;
    /**
     * Number of callers holding the listener from obtain.
     */
    private int refCount = 0;

    private FastScrollerManager(Context context){
        this.context = context;
        // The scroller must exist before loadThumb, which hands the drawable to it.
        setAttached(true);
        EventBus.getDefault().register(this);
        loadThumb();
    }

    /**
     * Returns the shared listener and counts the caller; each caller must call release().
     */
    public static SunView.ScrollListener obtain(Context context){
        FastScrollerManager manager = instance;
        if (manager == null) {
            manager = new FastScrollerManager(context);
            instance = manager;
        }
        manager.refCount++;
        return manager;
    }
    private void loadThumb(){
        SkinManager skinManager = SkinManager.getInstance();
        Drawable thumb = skinManager.getResourceManager().getDrawable("skin_fastscroll_thumb");
        scroller.setThumbDrawable(thumb);
    }
    /**
     * Delivered on the main thread, so the thumb is replaced on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent params){
        loadThumb();
    }


    /**
     * Detaching hides the thumb with a null view; setState and setScrollbarState both skip null
     * views.
     */
    private void setAttached(boolean attached){
        if(attached){
            if(scroller == null){
                scroller = new FastScroller(context, this);
            }
        }else{
            if(scroller != null){
                scroller.hide(null);
                scroller = null;
            }
        }
    }

    @Override
    public void refresh(SunView view){
        scroller.refresh(view.getView());
    }

    @Override
    public void onDraw(SunView view, Canvas canvas){
        View v = view.getView();
        if(scroller != null){
            // A nonzero scrollY is added back so that the scroller draws relative to the visible
            // area and not the content origin.
            int sy =  v.getScrollY();
            if(sy != 0){
                int count = canvas.save();
                canvas.translate(0, sy);
                scroller.draw(v, canvas);
                canvas.restoreToCount(count);
            }else{
                scroller.draw(v, canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean sizeChanged, int l, int t, int r, int b){
        attached = true;
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        if(scroller != null){
            scroller.updateLayout(w, h, oldw, oldh);
        }
    }
    @Override
    public void onScrolled(SunView view, int l, int t, int oldl, int oldt){
        if(scroller != null){
            scroller.onScrolled(view.getView(), l, t, oldl, oldt);
        }
    }
    @Override
    public boolean onInterceptTouchEvent(SunView view, MotionEvent e){
        if(scroller != null){
            return scroller.onInterceptTouchEvent(view.getView(), e);
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(SunView view, MotionEvent e){
        View v = view.getView();
        // A disabled view consumes the touch only if it is clickable and never reaches the
        // scroller.
        if(!v.isEnabled()){
            return v.isClickable() || v.isLongClickable();
        }
        if(scroller != null){
            return scroller.onTouchEvent(v, e);
        }
        return false;
    }
    @Override
    public void setScrollbarPosition(int p){
        if(scroller != null){
            scroller.setScrollbarPosition(p);
        }
    }
    @Override
    public void onViewRemoved(SunView v){
        if(scroller != null){
            scroller.hide(v.getView());
        }
    }

    @Override
    public void release(){
        scroller.detach();
        refCount--;
        if(refCount > 0) return;
        instance = null;
        if(scroller != null){
            scroller.stopFade();
            scroller = null;
        }
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean isReady(){
        return attached;
    }
    @Override
    public void setDragging(boolean d){}
    @Override
    public void setScrollbarState(View view, int s){
        // The mode is cached so that the native scrollbar is toggled only on change. Mode 1 hides
        // it while the fast thumb is in use, and mode 0 restores it.
        if(view != null && s != scrollBarMode){
            scrollBarMode = s;
            if(s == 1){
                view.setVerticalScrollBarEnabled(false);
            }else if(s == 0){
                view.setVerticalScrollBarEnabled(true);
            }
        }
    }
    @Override
    public int getScrollRange(SunView view){
        return view.computeVerticalScrollRange();
    }
    @Override
    public int getScrollOffset(SunView view){
        return view.computeVerticalScrollOffset();
    }
    @Override
    public int getVisibleTitleHeight(SunView view){
        return view.getVisibleTitleHeight();
    }
    @Override
    public void setScrollFraction(SunView view, float percent){
        // Scrollable distance is the range plus the second title height minus the view height. For
        // example, 3000 + 100 - 1000 = 2100, so 0.5 scrolls to 1050.
        int scrollY = (int)((getScrollRange(view)+view.getTitleHeight2()-view.getHeight())*percent);
        view.scrollTo(view.getScrollX(),scrollY);
    }
}
