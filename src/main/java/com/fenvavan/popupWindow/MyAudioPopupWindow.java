/*
 * Builds a full-width popup from my_audio_pop holding four icon buttons that all report to one
 * caller-supplied click listener. showPopupWindow places it above the anchor when the anchor sits
 * more than 600 px down the screen and below it otherwise, creating slide animations that match
 * the chosen side. The overridden dismiss plays the hide animation, and its end callback closes
 * the window for real. onEdit and onShare switch the layout between showing the llEdits group and
 * hiding it with a different background on llEdit.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.fenvavan.R;

public class MyAudioPopupWindow extends PopupWindow {
    private View mView;
    private Context mContext;
    private LinearLayout llEdit, llEdits;
    private ImageView ivCrop, ivAdd, ivMix, ivZhuanHuan;
    private Animation showAnim, hideAnim;
    private int[] location = new int[2];

    public MyAudioPopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        mContext = context;
        // Inflated with no parent, so the popup window becomes the content's only container.
        mView = LayoutInflater.from(context).inflate(R.layout.my_audio_pop, null);
        llEdit = mView.findViewById(R.id.llEdit);
        llEdits = mView.findViewById(R.id.llEdits);
        ivCrop = mView.findViewById(R.id.ivCrop);
        ivAdd = mView.findViewById(R.id.ivAdd);
        ivMix = mView.findViewById(R.id.ivMix);
        ivZhuanHuan = mView.findViewById(R.id.ivZhuanHuan);
        // The listener receives the clicked ImageView, so callers can tell the buttons apart by
        // view id.
        ivCrop.setOnClickListener(onClickListener);
        ivAdd.setOnClickListener(onClickListener);
        ivMix.setOnClickListener(onClickListener);
        ivZhuanHuan.setOnClickListener(onClickListener);

        this.setContentView(mView);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        // Full width, but the measured content width is still used for horizontal placement.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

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
        // Picks the side with more room: anchor y = 900 opens above; y = 400 opens below.
        if (location[1] > 600) {
            // Show above
            showAnim = createVerticalAnimation(1, 0);
            hideAnim = createVerticalAnimation(0, 1);
            mView.startAnimation(showAnim);

            // Right-aligns with the anchor and sits 20 px above it: anchor (600, 900), width 80,
            // popup 400×250 gives (280, 630).
            showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWidth + anchorWidth, location[1] - popupHeight - 20);
        } else {
            // Show below
            showAnim = createVerticalAnimation(-1, 0);
            hideAnim = createVerticalAnimation(0, -1);
            mView.startAnimation(showAnim);

            // Shifts left by popup width minus anchor width so the right edges align.
            showAsDropDown(view, -popupWidth + anchorWidth, 0);
        }
        // Attached after each show because each show creates new animations; this is where the
        // window actually closes.
        hideAnim.setAnimationListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MyAudioPopupWindow.super.dismiss();
            }
        });
    }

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
     * Closes at once if the popup was never shown, since hideAnim is still null then.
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
     * Only reveals the llEdits group; the background that onShare sets on llEdit stays as it is.
     */
    public void onEdit() {
        llEdits.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the llEdits group and sets the share drawable as llEdit's background.
     */
    public void onShare() {
        llEdits.setVisibility(View.GONE);
        llEdit.setBackgroundResource(R.drawable.share);
    }
}
