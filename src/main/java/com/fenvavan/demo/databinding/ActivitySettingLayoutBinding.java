/*
 * Binds activity_setting_layout under a ConstraintLayout root. It finds two included layouts, each
 * wrapped in its own binding (ConfigLayoutBinding and PublicTitleBarLayoutBinding), plus two text
 * views and a RelativeLayout. bind resolves them in field order and stops at the first missing id.
 * The nested bindings are constructed during that pass, so ConfigLayoutBinding's own seven lookups
 * run before the remaining views of this layout are checked.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvavan.demo.R;

public final class ActivitySettingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Exposes the included settings block through its binding, so callers reach its rows and value
   * text views as configLayout.tvCacheValue and the like, instead of searching for them.
   */
  @NonNull
  public final ConfigLayoutBinding configLayout;

  @NonNull
  public final PublicTitleBarLayoutBinding titleBar;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvGetVip;

  @NonNull
  public final RelativeLayout vipLayout;

  private ActivitySettingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConfigLayoutBinding configLayout, @NonNull PublicTitleBarLayoutBinding titleBar,
      @NonNull TextView tvAppVersion, @NonNull TextView tvGetVip,
      @NonNull RelativeLayout vipLayout) {
    this.rootView = rootView;
    this.configLayout = configLayout;
    this.titleBar = titleBar;
    this.tvAppVersion = tvAppVersion;
    this.tvGetVip = tvGetVip;
    this.vipLayout = vipLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.configLayout;
      // The include's root carries the id configLayout, so it is fetched as a plain View. It is
      // then passed to ConfigLayoutBinding.bind, which casts it to LinearLayout and looks up seven
      // ids beneath it.
      View configLayout = ViewBindings.findChildViewById(rootView, id);
      if (configLayout == null) {
        break missingId;
      }
      ConfigLayoutBinding binding_configLayout = ConfigLayoutBinding.bind(configLayout);

      id = R.id.titleBar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      PublicTitleBarLayoutBinding binding_titleBar = PublicTitleBarLayoutBinding.bind(titleBar);

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvGetVip;
      TextView tvGetVip = ViewBindings.findChildViewById(rootView, id);
      if (tvGetVip == null) {
        break missingId;
      }

      id = R.id.vipLayout;
      RelativeLayout vipLayout = ViewBindings.findChildViewById(rootView, id);
      if (vipLayout == null) {
        break missingId;
      }

      return new ActivitySettingLayoutBinding((ConstraintLayout) rootView, binding_configLayout,
          binding_titleBar, tvAppVersion, tvGetVip, vipLayout);
    }
    // Only this method assigns id, so the message here only ever names ids of this layout. A
    // missing id inside the config block is reported by ConfigLayoutBinding.bind itself.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
