/*
 * Animates four float offsets that position the fullscreen bars and forwards every change to its
 * FullScreenManager host. Callers cancel any run, set targets with the set...To methods and call
 * startAnimation, which builds one ObjectAnimator for each value whose target is set and differs
 * from the current value. The public setters keep two orderings by pulling the partner value
 * along: controlBottom stays at least contentTop, and bottomTop at least bottomBottom. A target of
 * -1 leaves its value alone.
 */
package com.quatatec.browser.view.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * Interpolate control bars in a 4-tuple.
 */
public class ToolbarAnimator {
    /**
     * the host.
     */
    private FullScreenManager host;

    /**
     * Offset applied to the top content view; never less than {@link #contentTop}.
     */
    float controlBottom;

    /**
     * Offset applied to the top bar; never greater than {@link #controlBottom}.
     */
    float contentTop;

    /**
     * Offset applied to the bottom bar; never less than {@link #bottomBottom}.
     */
    float bottomTop;

    /**
     * Bottom margin of the top bar; never greater than {@link #bottomTop}.
     */
    float bottomBottom;

    /**
     * Move control bars to their target positions.
     *
     * @param duration 0 to jump to the targets immediately, otherwise the bars are animated.
     */
    public void startAnimation(long duration) {
        // A fresh set is built on each call; callers cancel the previous one first through
        // cancelAnimation.
        animatorSet = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();
        long actual = 0;

        ObjectAnimator a1 = createControlBottomAnimator(duration);
        if (a1 != null) {
            // Each value's time is duration scaled by its distance over the bar height, and the
            // set uses the longest. Example: with duration 300 and topBarHeight 56, controlBottom
            // 56 to 0 takes 300 ms and 28 to 0 takes 150 ms.
            actual = (long) (duration * Math
                    .abs((controlBottomTarget - controlBottom)
                            / host.topBarHeight));
            if (actual <= 0)
                actual = 0;
            animations.add(a1);
        }

        ObjectAnimator a2 = createContentTopAnimator(duration);
        if (a2 != null) {
            long aux = (long) (duration * Math.abs((contentTopTarget - contentTop)
                    / host.topBarHeight));
            if (aux > actual)
                actual = aux;
            animations.add(a2);
        }

        ObjectAnimator a3 = createBottomBottomAnimator(duration);
        if (a3 != null) {
            long aux = (long) (duration * Math
                    .abs((bottomBottomTarget - bottomBottom) / host.bottomBarHeight));
            if (aux > actual)
                actual = aux;
            animations.add(a3);
        }

        ObjectAnimator a4 = createBottomTopAnimator(duration);
        if (a4 != null) {
            long aux = (long) (duration * Math
                    .abs((bottomTopTarget - bottomTop) / host.bottomBarHeight));
            if (aux > actual)
                actual = aux;
            animations.add(a4);
        }

        // With duration 0 the create methods have already applied the targets through the setters,
        // so nothing is played.
        if (duration == 0)
            return;

        animatorSet.playTogether(animations);
        animatorSet.setDuration(actual);
        // On cancel, the create methods with duration 0 snap each value to its target.
        // cancelAnimation triggers this before resetTargets, so an interrupted animation lands on
        // its previous targets.
        AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Snap to current targets
                animatorSet = null;
                createControlBottomAnimator(0);
                createContentTopAnimator(0);
                createBottomBottomAnimator(0);
                createBottomTopAnimator(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet = null;
            }
        };
        animatorSet.addListener(l);
        animatorSet.start();
    }

    /**
     * Cancel any current animation.
     */
    public void cancelAnimation() {
        // cancel runs the listener while the old targets are still set; resetting them only
        // afterwards is what lets it snap to them.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        resetTargets();
    }

    /**
     * Only records a target; nothing moves until startAnimation.
     */
    void setControlBottomTo(float controlBottomTarget) {
        this.controlBottomTarget = controlBottomTarget;
    }

    void setContentTopTo(float contentTopTarget) {
        this.contentTopTarget = contentTopTarget;
    }

    void setContentBottomTo(float bottomBottomTarget) {
        this.bottomBottomTarget = bottomBottomTarget;
    }

    void setBottomTopTo(float bottomTopTarget) {
        this.bottomTopTarget = bottomTopTarget;
    }

    /**
     * The running set, or null after it ends or is canceled.
     */
    private AnimatorSet animatorSet;

    /**
     * The target value of animation. A negative value means no target.
     */
    private float controlBottomTarget;
    private float contentTopTarget;
    private float bottomBottomTarget;
    private float bottomTopTarget;

    public ToolbarAnimator(FullScreenManager host) {
        this.host = host;
        resetTargets();
    }

    /**
     * ObjectAnimator finds this setter from the property name "controlBottom", so renaming it
     * stops the animation. Lowers contentTop along when it would exceed the new value; the
     * equality check ends the mutual calls.
     */
    public void setControlBottom(float value) {
        if (controlBottom == value) {
            return;
        }
        controlBottom = value;
        host.setTopContentOffset(controlBottom);
        if (contentTop > value) {
            setContentTop(value);
        }
    }

    public void setContentTop(float value) {
        if (contentTop == value)
            return;
        contentTop = value;
        host.setTopBarOffset(contentTop);
        if (contentTop > controlBottom) {
            setControlBottom(contentTop);
        }
    }

    /**
     * The property name "contentBottom" maps to this setter, which updates bottomBottom and raises
     * bottomTop to match when needed.
     */
    public void setContentBottom(float value) {
        if (bottomBottom == value)
            return;
        bottomBottom = value;
        host.setTopBarBottomMargin(bottomBottom);
        if (bottomBottom > bottomTop) {
            setBottomTop(bottomBottom);
        }
    }

    /**
     * Lowers bottomBottom along when bottomTop drops below it.
     */
    public void setBottomTop(float value) {
        if (bottomTop == value) {
            return;
        }
        bottomTop = value;
        host.setBottomBarOffset(bottomTop);
        if (bottomTop < bottomBottom) {
            setContentBottom(bottomTop);
        }
    }

    /**
     * Returns null when the target is unset (negative) or already reached; with duration 0 it
     * applies the target at once and also returns null.
     */
    private ObjectAnimator createControlBottomAnimator(long duration) {
        if (controlBottomTarget >= 0 && controlBottomTarget != controlBottom) {
            if (duration == 0) {
                setControlBottom(controlBottomTarget);
                return null;
            }
            return ObjectAnimator.ofFloat(this, "controlBottom", controlBottom, controlBottomTarget);
        }
        return null;
    }

    private ObjectAnimator createContentTopAnimator(long duration) {
        if (contentTopTarget >= 0 && contentTopTarget != contentTop) {
            if (duration == 0) {
                setContentTop(contentTopTarget);
                return null;
            }
            return ObjectAnimator.ofFloat(this, "contentTop", contentTop, contentTopTarget);
        }
        return null;
    }

    private ObjectAnimator createBottomBottomAnimator(long duration) {
        if (bottomBottomTarget >= 0 && bottomBottomTarget != bottomBottom) {
            if (duration == 0) {
                setContentBottom(bottomBottomTarget);
                return null;
            }
            return ObjectAnimator.ofFloat(this, "contentBottom", bottomBottom, bottomBottomTarget);
        }
        return null;
    }

    private ObjectAnimator createBottomTopAnimator(long duration) {
        if (bottomTopTarget >= 0 && bottomTopTarget != bottomTop) {
            if (duration == 0) {
                setBottomTop(bottomTopTarget);
                return null;
            }
            return ObjectAnimator.ofFloat(this, "bottomTop", bottomTop, bottomTopTarget);
        }
        return null;
    }

    /**
     * -1 marks every target as unset, which the create methods skip.
     */
    private void resetTargets() {
        controlBottomTarget = -1;
        contentTopTarget = -1;
        bottomBottomTarget = -1;
        bottomTopTarget = -1;
    }
}
