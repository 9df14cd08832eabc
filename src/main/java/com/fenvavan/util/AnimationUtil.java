/*
 * Animates views by growing or shrinking their layout height with a ValueAnimator, and builds
 * slide-in and slide-out TranslateAnimations. show and dismiss both clear isAnimator when they
 * start, and set it again on the frame where the height reaches its end value. That same frame
 * invokes the single registered AnimationComplete callback. One instance keeps one listener, so a
 * show and a dismiss run on the same instance report to the same callback.
 */
package com.fenvavan.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static final String TAG = "AnimationUtil";
    /**
     * False while a show or dismiss is running, and true again once the final height has been
     * applied, so callers can poll it to avoid starting overlapping animations.
     */
    public boolean isAnimator = true;
    private AnimationComplete mAnimationComplete;

    /**
     * Returns the same instance so a caller can chain this setter with show or dismiss.
     */
    public AnimationUtil setAnimationComplete(AnimationComplete animationComplete) {
        mAnimationComplete = animationComplete;
        return AnimationUtil.this;
    }

    public interface AnimationComplete {
        void animationComplete();
    }

    /**
     *
     * @param target 执行动画的 view
     * @param offset 目标高度
     */
    public void show(final View target, final int offset) {
        // The view is made visible before the first frame, so the height growth from 0 is seen on
        // screen.
        isAnimator = false;
        target.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, offset);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // 更新view的高度
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = value;
                // The mutated params object is passed back through setLayoutParams so the view
                // requests a new layout with the changed height.
                target.setLayoutParams(target.getLayoutParams());

                // ValueAnimator delivers its end value on the last frame, so this test marks
                // completion; with offset 0 the very first frame completes at once.
                if (value == offset) { // 动画执行结束
                    isAnimator = true;
                    if (null != mAnimationComplete) {
                        mAnimationComplete.animationComplete();
                    }
                }
            }
        });
        animator.start();
    }

    public void dismiss(final View target, final int offset) {
        isAnimator = false;
        ValueAnimator animator = ValueAnimator.ofInt(offset, 0);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                // Hiding at 0 happens before the height is written, so the view leaves the layout
                // on the same frame it collapses.
                if (0 == value) {
                    target.setVisibility(View.GONE);
                }

                // 更新view的高度
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = value;
                target.setLayoutParams(target.getLayoutParams());

                if (0 == value) { // 动画执行结束
                    isAnimator = true;
                    if (null != mAnimationComplete) {
                        mAnimationComplete.animationComplete();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Slides the view up from one full own height below its position (Y from 1 to 0, relative to
     * self) back to where it sits, over 500 ms.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * Reverse of moveToViewLocation: slides the view from its position down by one own height over
     * 500 ms.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

}
