/*
 * Inflates the agreement screen's layout with no parent. It keeps the root LinearLayout and the
 * WebView found inside it, so a screen can pass getRoot() to setContentView and load its page into
 * b.
 */
package com.buy.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.buy.R;

/**
 * Hand-written binding of buy_activity_agreement_layout. Its callers know it by the short names c
 * (inflate) and b (the WebView).
 */
public final class BuyActivityAgreementLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final WebView b;

    private BuyActivityAgreementLayoutBinding(LinearLayout root) {
        rootView = root;
        // findChildViewById searches the root's descendants by id, so b is null when the layout
        // has no view with id webView.
        b = ViewBindings.findChildViewById(root, R.id.webView);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BuyActivityAgreementLayoutBinding c(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes are not applied until the caller
        // attaches the view. The root must be a LinearLayout or the cast throws
        // ClassCastException.
        return new BuyActivityAgreementLayoutBinding((LinearLayout) inflater.inflate(R.layout.buy_activity_agreement_layout, null, false));
    }
}
