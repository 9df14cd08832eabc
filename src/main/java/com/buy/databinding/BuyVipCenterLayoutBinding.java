/*
 * Wraps an already inflated header view and exposes its tip and VIP info sections. Unlike the
 * other bindings it never inflates anything; it only binds a view its parent binding found.
 */
package com.buy.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.buy.R;

/**
 * Hand-written binding of buy_vip_center_layout, the VIP screen's header.
 */
public final class BuyVipCenterLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout layoutTip;
    public final LinearLayout layoutVipInfo;

    private BuyVipCenterLayoutBinding(LinearLayout root) {
        rootView = root;
        // Both lookups search below root only, so a matching id elsewhere on the screen is not
        // picked up.
        layoutTip = ViewBindings.findChildViewById(root, R.id.layoutTip);
        layoutVipInfo = ViewBindings.findChildViewById(root, R.id.layoutVipInfo);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyVipCenterLayoutBinding bind(@NonNull View root) {
        // root must be a LinearLayout, or the cast throws ClassCastException.
        return new BuyVipCenterLayoutBinding((LinearLayout) root);
    }
}
