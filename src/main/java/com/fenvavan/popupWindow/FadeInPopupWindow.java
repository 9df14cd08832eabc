/*
 * Builds a wrap-content popup from layout_fade_pop offering five clickable rows, all wired to one
 * caller-supplied click listener, with one check icon per row. The setIvFade methods mark a single
 * row by hiding all icons through setIvVisibility and then showing the chosen one; the third row
 * is marked when the popup is created. showPopupWindow drops the popup below the anchor, centred
 * horizontally, and creates slide-down and slide-up animations. The overridden dismiss plays the
 * slide-up, and the window is really closed only from that animation's end callback.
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

public class FadeInPopupWindow extends PopupWindow {
    private View mView;
    private Context mContext;
    private LinearLayout tvFade1s, tvFade2s, tvFade3s, tvFade4s, tvFade5s;
    private ImageView ivFade1s, ivFade2s, ivFade3s, ivFade4s, ivFade5s;
    private Animation showAnim, hideAnim;
    /**
     * Filled with the anchor's screen position on each show.
     */
    private int[] location = new int[2];

    public FadeInPopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.layout_fade_pop, null);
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
        // Hides every icon before marking the default third row, so the initial state has exactly
        // one visible icon.
        setIvVisibility();
        setIvFade3s();

        this.setContentView(mView);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        // Wrap-content width, so the measured content width is also the window width used for
        // centring.
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

    /**
     * Vertical slide only, measured in multiples of the popup's own height, lasting 300 ms and
     * slowing toward the end.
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
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = mView.getMeasuredHeight();
        int popupWidth = mView.getMeasuredWidth();
        int anchorWidth = view.getMeasuredWidth();
        // Starts one height above the resting spot and slides down into place; the hide animation
        // reverses this.
        showAnim = createVerticalAnimation(-1, 0);
        hideAnim = createVerticalAnimation(0, -1);
        mView.startAnimation(showAnim);
        // Centres under the anchor: popup 200 px, anchor 100 px gives (-200 + 100) / 2 = -50; an
        // odd difference such as -101 truncates to -50.
        showAsDropDown(view, (-popupWidth + anchorWidth) / 2, 0);
        // Closing the window itself is deferred to the end of the hide animation.
        hideAnim.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                FadeInPopupWindow.super.dismiss();
            }
        });
    }

    /**
     * No-op listener; subclasses override only what they need.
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

    /**
     * With no show yet, hideAnim is null and the popup closes immediately.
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
     * Same pattern for every row: clear all icons, then show one.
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
     * INVISIBLE keeps each icon's space, so the rows do not shift when the selection changes.
     */
    public void setIvVisibility() {
        ivFade1s.setVisibility(View.INVISIBLE);
        ivFade2s.setVisibility(View.INVISIBLE);
        ivFade3s.setVisibility(View.INVISIBLE);
        ivFade4s.setVisibility(View.INVISIBLE);
        ivFade5s.setVisibility(View.INVISIBLE);
    }
}
