/*
 * Inflates the VIP purchase screen and looks up, once and in the private constructor, every view
 * the screen works with. These are the nested header binding, the buy and back buttons, the mute
 * icon and the video. For each of the year, month and forever plans they are its radio button, its
 * checkable row, its owned label and its price and free texts. All fields are final, so one
 * binding always reflects one inflated tree. Callers use inflate and then hand getRoot to
 * setContentView.
 */
package com.buy.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.buy.R;
import com.buy.widget.CheckableLinearLayout;

/**
 * Hand-written binding of buy_activity_vip_layout (the Android Gradle plugin would generate it).
 */
public final class BuyActivityVipLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * Wraps the included header. It is built by passing the view with id vipCenter to
     * BuyVipCenterLayoutBinding.bind, which looks up the header's own views beneath it.
     */
    public final BuyVipCenterLayoutBinding vipCenter;
    public final Button btnBuy;
    public final ImageView btnBack;
    public final ImageView ivMute;
    public final VideoView videoView;
    public final TextView tvVipMsg;
    public final LinearLayout layoutPurchase;
    public final RadioButton rbYear;
    public final RadioButton rbMonth;
    public final RadioButton rbForever;
    /**
     * The three plan rows are CheckableLinearLayout, so calling setChecked on one switches that
     * row's drawable state to checked.
     */
    public final CheckableLinearLayout llYear;
    public final CheckableLinearLayout llMonth;
    public final CheckableLinearLayout llForever;
    public final TextView tvYearOwned;
    public final TextView tvMonthOwned;
    public final TextView tvForeverOwned;
    public final TextView tvMonthFree;
    public final TextView tvYearFree;
    public final TextView tvMonthPrice;
    public final TextView tvYearPrice;
    public final TextView tvForeverPrice;
    /**
     * Only the month and forever plans have a second price text; there is no Alt field for the
     * year plan.
     */
    public final TextView tvMonthPriceAlt;
    public final TextView tvForeverPriceAlt;

    private BuyActivityVipLayoutBinding(LinearLayout root) {
        rootView = root;
        // The header is bound first, and its views are searched only under the vipCenter view, not
        // the whole screen.
        vipCenter = BuyVipCenterLayoutBinding.bind(ViewBindings.findChildViewById(root, R.id.vipCenter));
        // Each lookup searches every descendant of root. A missing id leaves its field null
        // instead of failing here.
        btnBuy = ViewBindings.findChildViewById(root, R.id.btnBuy);
        btnBack = ViewBindings.findChildViewById(root, R.id.btnBack);
        ivMute = ViewBindings.findChildViewById(root, R.id.ivMute);
        videoView = ViewBindings.findChildViewById(root, R.id.videoView);
        tvVipMsg = ViewBindings.findChildViewById(root, R.id.tvVipMsg);
        layoutPurchase = ViewBindings.findChildViewById(root, R.id.layoutPurchase);
        rbYear = ViewBindings.findChildViewById(root, R.id.rbYear);
        rbMonth = ViewBindings.findChildViewById(root, R.id.rbMonth);
        rbForever = ViewBindings.findChildViewById(root, R.id.rbForever);
        llYear = ViewBindings.findChildViewById(root, R.id.llYear);
        llMonth = ViewBindings.findChildViewById(root, R.id.llMonth);
        llForever = ViewBindings.findChildViewById(root, R.id.llForever);
        tvYearOwned = ViewBindings.findChildViewById(root, R.id.tvYearOwned);
        tvMonthOwned = ViewBindings.findChildViewById(root, R.id.tvMonthOwned);
        tvForeverOwned = ViewBindings.findChildViewById(root, R.id.tvForeverOwned);
        tvMonthFree = ViewBindings.findChildViewById(root, R.id.tvMonthFree);
        tvYearFree = ViewBindings.findChildViewById(root, R.id.tvYearFree);
        tvMonthPrice = ViewBindings.findChildViewById(root, R.id.tvMonthPrice);
        tvYearPrice = ViewBindings.findChildViewById(root, R.id.tvYearPrice);
        tvForeverPrice = ViewBindings.findChildViewById(root, R.id.tvForeverPrice);
        tvMonthPriceAlt = ViewBindings.findChildViewById(root, R.id.tvMonthPriceAlt);
        tvForeverPriceAlt = ViewBindings.findChildViewById(root, R.id.tvForeverPriceAlt);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyActivityVipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, as in the other bindings. The cast throws ClassCastException
        // if the layout's root is not a LinearLayout.
        return new BuyActivityVipLayoutBinding((LinearLayout) inflater.inflate(R.layout.buy_activity_vip_layout, null, false));
    }
}
