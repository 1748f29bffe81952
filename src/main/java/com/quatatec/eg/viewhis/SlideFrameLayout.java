/*
 * Hosts one SunView page at full size and, in full-screen mode, slides the top and bottom bars
 * away or back by animating this layout's padding in step with MainActivity.offsetBars. A vertical
 * swipe seen in onInterceptTouchEvent calls expand or collapse. When the expand animation ends,
 * checkScrollAfterDelay polls the scroll every 100 ms until it stops growing, and then
 * settleIfNeeded may collapse again near the content's end. expandState, hasError and the two
 * insets are shared by these paths, and the insets are set only in the constructor.
 */
package com.quatatec.eg.viewhis;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.eg.client.SunView;

public class SlideFrameLayout extends FrameLayout {

    private SunView currentView;
    
    /**
     * Bar heights read in the constructor in full-screen mode, else 0; they are the collapsed
     * padding and the slide range.
     */
    private int topInset = 0;
    private int bottomInset = 0 ;

    /**
     * While true, expand and collapse return at once.
     */
    private boolean hasError;
    private Handler handler;
    private boolean preDraw = false;

    // 0: 全屏   1: 缩小    
    private int expandState = 1;
    /**
     * Swipe threshold in pixels, one twentieth of the screen height (96 on a 1920-pixel display).
     */
    private int touchSlop;

    private MainActivity mainActivity;

    private int touchStartY;
    /**
     * With preDraw on, each dimension is measured one pixel smaller than offered and forced to
     * EXACTLY, with an UNSPECIFIED width counting as 10; for example 1080x1920 becomes 1079x1919.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(preDraw){
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
            mode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
            if(mode ==MeasureSpec.UNSPECIFIED){
                widthSpec =10;
            }
            widthSpec--;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY);
            heightSpec--;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public SlideFrameLayout(Context context) {
        super(context);
        handler  =new Handler();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        touchSlop = displayMetrics.heightPixels / 20;

        mainActivity = MainActivity.getInstance();

        if(mainActivity ==null){
            return;
        }
        BrowserSettings settings = BrowserSettings.getInstance();

        if(settings.isFullScreenMode())
        {
            topInset = mainActivity.getTopBarHeight();

            bottomInset= mainActivity.getBottomBarHeight();
        }

    }
    public void addSunView(SunView tView) {

        addSunViewAt(tView,-1);
    }

    /**
     * Index -1 appends. Padding is reset to the full insets first, so each added page starts in
     * the collapsed layout.
     */
    public void addSunViewAt(SunView tView,int index) {
        BrowserSettings settings = BrowserSettings.getInstance();

        if(settings.isFullScreenMode())
        {
            setPadding(0, topInset, 0, bottomInset);
        }

        currentView = tView;

        if (currentView != null) {
            // Android rejects adding a view that still has a parent, so it is detached first.
            if ((currentView.getView().getParent()) != null) {
                ((ViewGroup) currentView.getView().getParent()).removeView(currentView.getView());
            }
        }
        LayoutParams lp =
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        addView(currentView.getView(),index, lp);

    }

    public SunView  getSunView() {
        return (SunView)getChildAt(0);
    }

    /**
     * Layout is requested only on a real change, so onMeasure reruns with the new mode.
     */
    public void setPreDraw(boolean preDraw) {
        if(this.preDraw != preDraw){
            this.preDraw =preDraw;
            requestLayout();
        }
    }

    /**
     * Reposts itself every 100 ms with the latest offset until the offset no longer grows, then
     * runs settleIfNeeded; for example, called with 3000 while at 3400, it retries with 3400 and
     * settles if the view is still at 3400.
     */
    public void checkScrollAfterDelay(final int scrollY){
        int currentOffset = currentView.getScrollY();
        if(currentOffset<=scrollY){
            settleIfNeeded();
        }else{
            final int tempScrollY = currentOffset;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkScrollAfterDelay(tempScrollY);
                }
            }, 100);
        }

    }

    /**
     * Collapses only when scrollY is between 20 and topInset + bottomInset pixels from maxScroll,
     * the scaled content height minus the view height. Example: insets 120 and 100, maxScroll
     * 5000: scrollY 4850 (offset -150) collapses, while 4990 or 4000 does not.
     */
    public void settleIfNeeded() {
        int dh = (int)(currentView.getScale()*currentView.getContentHeight());
        int maxScroll = dh-currentView.getHeight();
        int scrollY = currentView.getScrollY();
        final int offset = scrollY - maxScroll;
        if(Math.abs(offset)<20){
            return;
        }

        if(Math.abs(offset)>topInset+bottomInset){
            return;
        }
        collapse();
    }

    /**
     * Refuses when already expanded, on error, or when the scaled content is under twice the view
     * height (1500 against 800). The state flips before the animation starts, so calls during its
     * 300 ms are ignored.
     */
    public void expand() {

        if(expandState ==0){
            return;
        }
        if(hasError){
            return;
        }
        if((int)( currentView.getContentHeight()*currentView.getScale()) < 2*currentView.getHeight()){
            return;
        }
        expandState =0;

        ValueAnimator animator = ValueAnimator.ofInt(0,topInset);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value =  (Integer)(animation.getAnimatedValue());
                // Example with insets 120 and 100: value 60 gives offsetBars(60, 60) and padding
                // 60/40; value 120 gives offsetBars(120, 100) and padding 0/0.
                int bottomValue = value;
                if( bottomValue>bottomInset ){
                    bottomValue = bottomInset;
                }
                mainActivity.offsetBars(value,bottomValue );
                int T = topInset - value;
                int B = bottomInset - value;
                if(B<0){
                    B=0;
                }
                setPadding(0,T,0,B);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                handler.postDelayed(new Runnable() {
                    final int scrollY =  currentView.getScrollY();
                    @Override
                    public void run() {
                        checkScrollAfterDelay(scrollY);
                    }
                },100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(300);
        animator.start();

    }

    /**
     * Only watches the gesture and always defers to the superclass, so children still get touches.
     * With slop 96, a down at 1000 and an up at 850 (diff -150) expands, and an up at 1100
     * collapses.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        BrowserSettings settings = BrowserSettings.getInstance();
        if(settings.isFullScreenMode()){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int diff = (int) ev.getY() - touchStartY;
                    if( diff  < -touchSlop){
                        // swipe up
                        expand();
                    }else if ( diff > touchSlop){
                        // swipe down
                        collapse();
                    }
                    break;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs expand's arithmetic backwards, ending at full padding and offsetBars(0, 0), with no
     * content-height check.
     */
    public void collapse() {
        if(expandState ==1 ){
            return;
        }

        if(hasError){
            return;
        }
        expandState =1;
        ValueAnimator animator = ValueAnimator.ofInt(topInset,0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value =  (Integer)(animation.getAnimatedValue());
                int bottomValue = value;
                if( bottomValue>bottomInset ){
                    bottomValue = bottomInset;
                }
                mainActivity.offsetBars(value,bottomValue );
                int T = topInset - value;
                int B = bottomInset - value;
                if(B<0){
                    B=0;
                }
                setPadding(0,T,0,B);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Snaps to the collapsed layout without animation, in full-screen mode only.
     */
    public void resetPadding() {
        BrowserSettings settings = BrowserSettings.getInstance();
        if(settings.isFullScreenMode()) {
            setPadding(0, topInset, 0, bottomInset);
            mainActivity.offsetBars(0, 0);
            expandState = 1;
        }

    }

    public void setError(boolean error) {
        this.hasError = error;
    }

}
