/*
 * Builds a full-width popup from an inflated layout, sends clicks on its two labels, two switches
 * and two cards to one caller-supplied listener, and shows it next to an anchor view with a
 * vertical slide. showPopupWindow measures the content, places it above the anchor when there is
 * room and below otherwise, and creates a matching pair of show and hide animations. dismiss plays
 * the hide animation, and the real close happens only in that animation's end callback. Before the
 * first showPopupWindow call there is no hide animation, so dismiss closes at once.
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
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.fenvavan.R;

public class CropPopupWindow extends PopupWindow {

    private Context mContext;
    private View mView;
    private SeekBar seebarVolume;
    private SeekBar seekbarSpeed;
    private TextView tvVolume;
    private TextView tvSpeed;
    private TextView tvFadeIn;
    private TextView tvFadeOut;
    private Switch switchFadeIn;
    private Switch switchFadeOut;
    private CardView cvStartTime;
    private CardView cvEndTime;

    private Animation showAnim;
    private Animation hideAnim;
    private int[] location = new int[2];

    public CropPopupWindow(Context context, View.OnClickListener onClickListener){
        super(context);
        mContext = context;

        mView = LayoutInflater.from(mContext).inflate(R.layout.crop_pop_item, null);
        seebarVolume = mView.findViewById(R.id.seebarVolume);
        seekbarSpeed = mView.findViewById(R.id.seekbarSpeed);
        tvVolume = mView.findViewById(R.id.tvVolume);
        tvSpeed = mView.findViewById(R.id.tvSpeed);
        tvVolume.setOnClickListener(onClickListener);
        tvSpeed.setOnClickListener(onClickListener);

        tvFadeIn = mView.findViewById(R.id.tvFadeIn);
        tvFadeOut = mView.findViewById(R.id.tvFadeOut);
        tvFadeIn.setOnClickListener(onClickListener);
        tvFadeOut.setOnClickListener(onClickListener);

        switchFadeIn = mView.findViewById(R.id.switchFadeIn);
        switchFadeOut = mView.findViewById(R.id.switchFadeOut);
        switchFadeIn.setOnClickListener(onClickListener);
        switchFadeOut.setOnClickListener(onClickListener);

        cvStartTime = mView.findViewById(R.id.cvStartTime);
        cvEndTime = mView.findViewById(R.id.cvEndTime);
        cvStartTime.setOnClickListener(onClickListener);
        cvEndTime.setOnClickListener(onClickListener);

        int h = mView.getMeasuredHeight();
        this.setContentView(mView);

        // A non-null background drawable, here fully transparent, lets touches outside the content
        // close the window through the outside-touchable flag set below.
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

    /**
     * With RELATIVE_TO_SELF, start and end are fractions of the content's own height: 1.0 is one
     * full height below its resting place and -1.0 one height above. Both directions run for 300
     * ms and slow down near the end.
     */
    private Animation createVerticalAnimation(float start, float end) {
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        return translateAnimation;
    }

    /**
     * Back presses and outside touches also come through here. Once a hide animation exists,
     * closing is deferred to the listener attached in showPopupWindow.
     */
    @Override
    public void dismiss() {
        if (hideAnim != null) {
            mView.startAnimation(hideAnim);
        } else {
            super.dismiss();
        }
    }

    public void showPopupWindow(View parent){
        parent.getLocationOnScreen(location);
        // UNSPECIFIED lets the detached content report its natural size, which is then used for
        // placement.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = mView.getMeasuredHeight();
        int width = mView.getMeasuredWidth();
        int parentWidth = parent.getMeasuredWidth();
        // This checks for room above the anchor with a 20 px gap. Example: anchor at x=600, y=500,
        // width 200, popup 300 by 300. 500 >= 320, so the popup goes at x=600-300+200=500 and
        // y=500-300-20=180. Right edges line up at 800, and the popup slides up from below.
        if (location[1] >= height + 20) {
            showAnim = createVerticalAnimation(1.0f, 0.0f);
            hideAnim = createVerticalAnimation(0.0f, 1.0f);
            mView.startAnimation(showAnim);
            showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - width + parentWidth, location[1] - height - 20);
        } else {
            showAnim = createVerticalAnimation(-1.0f, 0.0f);
            hideAnim = createVerticalAnimation(0.0f, -1.0f);
            mView.startAnimation(showAnim);
            // There is not enough room above, so the popup drops below the anchor with its right
            // edge aligned to the anchor's. It slides down from one height above.
            showAsDropDown(parent, -width + parentWidth, 0);
        }

        // A new hide animation is built on every show, so the listener is attached each time.
        // Calling super.dismiss skips the overridden dismiss, which would otherwise start the hide
        // animation again.
        hideAnim.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CropPopupWindow.super.dismiss();
            }
        });
    }

    /**
     * Empty callbacks, so callers override only the one they need.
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
