/*
 * Draggable image button that sits over the page while the bars are hidden; tapping it asks the
 * owning FullScreenManager for mode 3, which brings both bars back, and then removes the button.
 * The constructor reads the screen size and the skin drawable, sizes the button from the drawable
 * and registers on the EventBus for skin changes. show and hide add and remove the view right
 * above the content layout and post a FullScreenButtonEvent with the new state. Touches move the
 * button by rewriting its FrameLayout margins, clamped to the screen, and repositionForRotation
 * rescales those margins when the orientation changes.
 */
package com.quatatec.browser.view.fullscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.skin.core.SkinManager;
import com.quatatec.browser.R;
import com.quatatec.browser.data.FullScreenButtonEvent;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.browser.util.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Floating button shown in fullscreen mode; a click brings back both bars.
 */
public class FloatingFullscreenButton implements View.OnTouchListener {

    /**
     * Screen position of the button's top-left corner at touch-down or at the last applied move;
     * the drag is measured against it for the touch slop.
     */
    private int lastX, lastY;

    private Context context;
    private FullScreenManager controller;
    private FrameLayout contentLayout;
    private FrameLayout mainLayout;
    private Drawable skinDrawable = null;
    private WindowManager windowManager;
    private FrameLayout.LayoutParams layoutParams;
    private ImageView button;
    /**
     * Touch point inside the button at ACTION_DOWN; subtracting it from the raw screen point gives
     * where the button's corner should be.
     */
    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    /**
     * Set once a gesture passes the touch slop; an ACTION_UP after a drag is consumed so the click
     * listener does not fire.
     */
    private boolean dragged;
    /**
     * Whether the button is currently a child of mainLayout; guards show and hide against adding
     * or removing twice.
     */
    private boolean attached;
    private int touchSlop;

    private int screenWidth;
    private int screenHeight;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Bottom margin plus the button's screen Y at touch-down; subtracting the new screen Y gives
     * the dragged bottom margin.
     */
    private int startBottomMargin;

    /**
     * Needs controller.window already set, since both layouts are looked up in it.
     */
    FloatingFullscreenButton(Context context, FullScreenManager controller) {
        this.context = context;
        ViewConfiguration config = ViewConfiguration.get(context);

        touchSlop = config.getScaledTouchSlop();

        this.controller = controller;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window window = controller.window;
        mainLayout = (FrameLayout) window.findViewById(R.id.mainlayout);
        contentLayout = (FrameLayout) window.findViewById(R.id.contentlayout);

        // The screen size must be read before layoutButton, which places the button from
        // screenWidth; createButton must also run before it because it fills drawableWidth and
        // drawableHeight.
        updateScreenSize();

        createButton();
        layoutButton();

        // From here on onSkinChanged receives skin events on the main thread until unregister is
        // called.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(ImmersiveMode.SkinChangedEvent skinChangedEvent) {
        // Clearing the cache makes getSkinDrawable reload the drawable from the new skin.
        skinDrawable = null;
        button.setImageDrawable(getSkinDrawable());
    }

    /**
     * Loads the skin drawable once and keeps it until a skin change clears it.
     */
    private Drawable getSkinDrawable() {
        if (skinDrawable == null) {
            skinDrawable = SkinManager.getInstance().getSkin().getDrawable("skin_fullctl");
        }
        return skinDrawable;
    }

    private void createButton() {

        button = new ImageView(context);
        Drawable drawable = getSkinDrawable();
        // When the skin has no such drawable the sizes stay 0, so the layout params give the
        // button zero size.
        if (drawable != null) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
        }
        button.setImageDrawable(drawable);
        button.setVisibility(View.INVISIBLE);

        button.setOnTouchListener(this);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 shows the top and bottom bars; the hide that follows returns early if
                // applyMode has already detached the button.
                controller.applyMode(3);
                hide();
            }
        });
    }

    /**
     * Anchors the button bottom-left and offsets it with margins; with a screen 1080 px wide, a 20
     * dp margin of 60 px and a 120 px drawable, leftMargin is 1080 - 60 - 120 = 900, near the
     * right edge.
     */
    private void layoutButton() {
        int margin = DensityUtils.dpToPx(20);
        layoutParams = new FrameLayout.LayoutParams(drawableWidth, drawableHeight, Gravity.START | Gravity.BOTTOM);
        layoutParams.leftMargin = screenWidth - margin - drawableWidth;
        // The bottom margin is the 20 dp gap plus one drawable height, so the button sits a
        // button-height higher than its side gap.
        layoutParams.bottomMargin = margin + drawableHeight;
    }

    public void show() {
        if (attached)
            return;
        button.setVisibility(View.VISIBLE);
        // If mainLayout was not found the button is only made visible and never attached, yet the
        // event below is still posted.
        if (mainLayout != null && !attached) {
            int index = mainLayout.indexOfChild(contentLayout);
            // Inserting right after contentLayout stacks the button above the content but below
            // any later children.
            mainLayout.addView(button, index + 1, layoutParams);
            attached = true;
        }
        EventBus.getDefault().post(new FullScreenButtonEvent(true));
    }

    public void hide() {
        if (!attached)
            return;
        button.setVisibility(View.INVISIBLE);
        if (mainLayout != null && attached) {
            mainLayout.removeView(button);
            attached = false;
            // Detaching also ends skin-change delivery by unregistering from the EventBus.
            unregister();
        }
        EventBus.getDefault().post(new FullScreenButtonEvent(false));
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returning false for down and move lets the view's own handling run, so a tap still reaches
     * the click listener; only an up that ends a drag returns true and swallows the click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                downX = event.getX();
                downY = event.getY();
                // rawX - downX is the screen X of the button's left edge at touch-down, the
                // baseline the slop check compares against.
                lastX = (int) (rawX - downX);
                lastY = (int) (rawY - downY);
                startBottomMargin = layoutParams.bottomMargin + lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveButton();
                break;
            case MotionEvent.ACTION_UP:
                downX = downY = 0f;
                if (dragged)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Applies the drag only after the button's corner has moved more than touchSlop on either
     * axis; once dragged is set, every move applies. Example: with touchSlop 8 and lastY 500, a
     * move to newY 505 is ignored, while newY 510 lowers bottomMargin by 10, because bottomMargin
     * = startBottomMargin - newY.
     */
    private void moveButton() {
        int newX = (int) (rawX - downX);
        int newY = (int) (rawY - downY);
        if (dragged || Math.abs(lastX - newX) > touchSlop
                || Math.abs(lastY - newY) > touchSlop) {
            layoutParams.leftMargin = newX;
            layoutParams.bottomMargin = startBottomMargin - newY;
            clampPosition();
            // setLayoutParams requests a new layout so the moved margins take effect.
            button.setLayoutParams(layoutParams);
            dragged = true;
            lastX = newX;
            lastY = newY;
        }
    }

    /**
     * Rescales the margins so the button keeps its relative place in the new orientation; state is
     * a Configuration orientation constant. Example with a 1080 x 1920 screen and a 120 px
     * drawable, turning to landscape: leftMargin 480 becomes 480 / (1080 - 120) * (1920 - 120) =
     * 900, and bottomMargin 900 becomes 900 / 1800 * 960 = 480.
     */
    void repositionForRotation(int state) {
        final int x = layoutParams.leftMargin, y = layoutParams.bottomMargin;
        updateScreenSize();
        int width = screenWidth, height = screenHeight;
        // width becomes the shorter side, height the longer one
        if (width > height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // For landscape the old margins were measured against portrait ranges (short side for X,
        // long side for Y), so they are divided by those and multiplied by the landscape ranges;
        // the else branch does the reverse.
        if (state == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.leftMargin = (int) ((float) x / (width - drawableWidth) * (height - drawableHeight));
            layoutParams.bottomMargin = (int) ((float) y / (height - drawableHeight) * (width - drawableWidth));
        } else {
            layoutParams.leftMargin = (int) ((float) x / (height - drawableHeight) * (width - drawableWidth));
            layoutParams.bottomMargin = (int) ((float) y / (width - drawableWidth) * (height - drawableHeight));
        }
        // Clamping against the freshly read screen size keeps the rescaled margins inside the
        // screen.
        clampPosition();
        button.setLayoutParams(layoutParams);
    }

    private void updateScreenSize() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Keeps each margin between 0 and the screen size minus the drawable size on its axis.
     */
    private void clampPosition() {
        int x = layoutParams.leftMargin, y = layoutParams.bottomMargin;
        if (x < 0)
            x = 0;
        else if (x > screenWidth - drawableWidth)
            x = screenWidth - drawableWidth;
        if (y < 0)
            y = 0;
        else if (y > screenHeight - drawableHeight)
            y = screenHeight - drawableHeight;
        layoutParams.leftMargin = x;
        layoutParams.bottomMargin = y;
    }
}
