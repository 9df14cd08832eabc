/*
 * Builds a small popup of five selectable rows, each with its own indicator image, and forwards
 * row clicks to one caller-supplied listener. The setIvFade methods keep at most one indicator
 * visible, and the third is marked when the popup is built. showPopupWindow always drops the popup
 * below the anchor, centred horizontally, and slides it down from above. dismiss plays the reverse
 * slide, and the window really closes only when that animation ends. Before the first show there
 * is no hide animation, so dismiss closes immediately.
 */
package com.fenvavan.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.fenvavan.R;

public class FadeIOPopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;
    private Animation showAnim;
    private Animation hideAnim;
    private int[] location = new int[2];
    private LinearLayout tvFade1s;
    private LinearLayout tvFade2s;
    private LinearLayout tvFade3s;
    private LinearLayout tvFade4s;
    private LinearLayout tvFade5s;
    private ImageView ivFade1s;
    private ImageView ivFade2s;
    private ImageView ivFade3s;
    private ImageView ivFade4s;
    private ImageView ivFade5s;

    public FadeIOPopupWindow(Context context, View.OnClickListener onClickListener){
        super(context);
        mContext = context;

        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_fade_pop, null);
        tvFade1s = mView.findViewById(R.id.llFade1s);
        tvFade2s = mView.findViewById(R.id.llFade2s);
        tvFade3s = mView.findViewById(R.id.llFade3s);
        tvFade4s = mView.findViewById(R.id.llFade4s);
        tvFade5s = mView.findViewById(R.id.llFade5s);
        tvFade1s.setOnClickListener(onClickListener);
        tvFade2s.setOnClickListener(onClickListener);
        tvFade3s.setOnClickListener(onClickListener);
        tvFade4s.setOnClickListener(onClickListener);
        tvFade5s.setOnClickListener(onClickListener);

        ivFade1s = mView.findViewById(R.id.ivFade1s);
        ivFade2s = mView.findViewById(R.id.ivFade2s);
        ivFade3s = mView.findViewById(R.id.ivFade3s);
        ivFade4s = mView.findViewById(R.id.ivFade4s);
        ivFade5s = mView.findViewById(R.id.ivFade5s);
        // Clears all five indicators, then marks the third as the starting choice.
        setIvVisibility();
        setIvFade3s();

        this.setContentView(mView);
        // The transparent background drawable, together with the outside-touchable flag, lets
        // touches outside the content close the window.
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

    /**
     * Offsets are fractions of the content's own height. -1.0 places it one full height above its
     * resting spot, and 0.0 is the resting spot. Each slide runs for 300 ms with deceleration.
     */
    private Animation createVerticalAnimation(float start, float end) {
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        return translateAnimation;
    }

    /**
     * Clicks outside and back presses reach here too. When a hide animation exists, the actual
     * close happens in its end listener set in showPopupWindow.
     */
    @Override
    public void dismiss() {
        if (hideAnim != null) {
            mView.startAnimation(hideAnim);
        } else {
            super.dismiss();
        }
    }

    /**
     * Each of the five selectors first hides every indicator and then shows only its own, so
     * exactly one indicator stays visible afterwards.
     */
    public void setIvFade1s() {
        setIvVisibility();
        ivFade1s.setVisibility(View.VISIBLE);
    }

    public void setIvFade2s() {
        setIvVisibility();
        ivFade2s.setVisibility(View.VISIBLE);
    }

    public void setIvFade3s() {
        setIvVisibility();
        ivFade3s.setVisibility(View.VISIBLE);
    }

    public void setIvFade4s() {
        setIvVisibility();
        ivFade4s.setVisibility(View.VISIBLE);
    }

    public void setIvFade5s() {
        setIvVisibility();
        ivFade5s.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps each image's layout space, so rows keep their size when the selection
     * changes.
     */
    public void setIvVisibility() {
        ivFade1s.setVisibility(View.INVISIBLE);
        ivFade2s.setVisibility(View.INVISIBLE);
        ivFade3s.setVisibility(View.INVISIBLE);
        ivFade4s.setVisibility(View.INVISIBLE);
        ivFade5s.setVisibility(View.INVISIBLE);
    }

    public void showPopupWindow(View parent){
        parent.getLocationOnScreen(location);
        // Measuring with UNSPECIFIED gives the content's natural width, which the centring offset
        // below needs.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = mView.getMeasuredHeight();
        int width = mView.getMeasuredWidth();
        int parentWidth = parent.getMeasuredWidth();
        showAnim = createVerticalAnimation(-1.0f, 0.0f);
        hideAnim = createVerticalAnimation(0.0f, -1.0f);
        mView.startAnimation(showAnim);
        // This centres the popup under the anchor. Example: anchor width 300, popup width 200,
        // offset (-200+300)/2=50, so the popup starts 50 px right of the anchor's left edge. With
        // an odd difference, integer division drops the half pixel.
        showAsDropDown(parent, (-width + parentWidth) / 2, 0);

        // Calling super.dismiss closes the window directly instead of re-entering the overridden
        // dismiss, which would restart the hide animation.
        hideAnim.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                FadeIOPopupWindow.super.dismiss();
            }
        });
    }

    /**
     * No-op callbacks that let callers override only the end callback.
     */
    public class AnimListener implements Animation.AnimationListener {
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
}
