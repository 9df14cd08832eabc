/*
 * Builds a full-width popup from the pop_audio layout with three clickable rows (date, name, size)
 * that share one caller-supplied click listener, each row paired with a marker icon of which only
 * one is visible at a time. showPopupWindow places the popup above or below an anchor view
 * depending on the anchor's vertical screen position and sets up matching 300 ms slide animations.
 * Closing goes through the overridden dismiss, which plays the hide animation first, and the
 * animation's end callback then performs the real dismissal. The marker methods call setGoneView
 * first, so exactly one marker stays visible.
 */
package com.fenvavan.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fenvavan.R;

public class CirclePopupWindow extends PopupWindow {
    private View mRootView;
    private Context mContext;
    private RelativeLayout rlDate, rlName, rlSize;
    private ImageView ivData, ivName, ivSize;
    private Animation showAnim, hideAnim;
    /**
     * Reused buffer that getLocationOnScreen fills with the anchor's screen x and y in pixels on
     * each show.
     */
    private int[] location = new int[2];

    public CirclePopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.pop_audio, null);
        rlDate = mRootView.findViewById(R.id.rl_date);
        rlName = mRootView.findViewById(R.id.rl_name);
        rlSize = mRootView.findViewById(R.id.rl_size);

        ivData = mRootView.findViewById(R.id.iv_date);
        ivName = mRootView.findViewById(R.id.iv_name);
        ivSize = mRootView.findViewById(R.id.iv_size);

        rlDate.setOnClickListener(onClickListener);
        rlName.setOnClickListener(onClickListener);
        rlSize.setOnClickListener(onClickListener);
        this.setContentView(mRootView);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // Starts with the date marker selected.
        onClickDate();
    }

    /**
     * Y deltas are fractions of the popup's own height, so 1 to 0 starts one full height below the
     * final position; x never moves.
     */
    private Animation createVerticalAnimation(float fromYDelta, float toYDelta) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public void showPopupWindow(View view) {
        view.getLocationOnScreen(location);
        // Measures the content with no size limits so its natural width and height are known
        // before the window is placed.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = mRootView.getMeasuredHeight();
        int popupWidth = mRootView.getMeasuredWidth();
        int anchorWidth = view.getMeasuredWidth();
        // Anchors lower than 600 px from the top of the screen get the popup above them, e.g. y =
        // 800; at y = 600 or less it drops below.
        if (location[1] > 600) {
            // Show above
            showAnim = createVerticalAnimation(1, 0);
            hideAnim = createVerticalAnimation(0, 1);
            mRootView.startAnimation(showAnim);

            // Aligns the popup's right edge with the anchor's and leaves a 20 px gap: anchor at
            // (500, 800), width 100, popup 300×200 gives (300, 580).
            showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWidth + anchorWidth, location[1] - popupHeight - 20);
        } else {
            // Show below
            showAnim = createVerticalAnimation(-1, 0);
            hideAnim = createVerticalAnimation(0, -1);
            mRootView.startAnimation(showAnim);

            // Negative x offset shifts the popup left so its right edge lines up with the anchor's
            // right edge.
            showAsDropDown(view, -popupWidth + anchorWidth, 0);
        }
        // The real dismissal happens only when the hide animation ends; a new listener is attached
        // because each show creates new animations.
        hideAnim.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CirclePopupWindow.super.dismiss();
            }
        });
    }

    /**
     * Empty listener so anonymous subclasses override only the callback they need.
     */
    public class AnimListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Before the first show hideAnim is null, so the window closes at once; afterwards it waits
     * for the slide-out.
     */
    @Override
    public void dismiss() {
        if (hideAnim != null) {
            mRootView.startAnimation(hideAnim);
        } else {
            super.dismiss();
        }
    }

    public void onClickDate() {
        setGoneView();
        ivData.setVisibility(View.VISIBLE);
    }

    public void onClickName() {
        setGoneView();
        ivName.setVisibility(View.VISIBLE);
    }

    public void onClickSize() {
        setGoneView();
        ivSize.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the hidden icons from layout, not just from view.
     */
    private void setGoneView() {
        ivData.setVisibility(View.GONE);
        ivName.setVisibility(View.GONE);
        ivSize.setVisibility(View.GONE);
    }
}
