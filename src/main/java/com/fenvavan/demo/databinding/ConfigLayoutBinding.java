/*
 * Binds config_layout: a LinearLayout root with five LinearLayout rows and two TextViews beneath
 * it. Besides standalone inflation, it is reached from ActivitySettingLayoutBinding.bind, which
 * passes the root of the included block. The same seven ids must therefore exist wherever this
 * layout is used. Lookups run in the order of the fields, and the first absent one aborts the
 * whole binding.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvavan.demo.R;

public final class ConfigLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five row fields are bound only as LinearLayout. If a row's element type in the layout
   * changes without this class changing, the generic lookup result fails its assignment with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout configCacheLayout;

  @NonNull
  public final LinearLayout configLanguageLayout;

  @NonNull
  public final LinearLayout configPrivacyPolicyLayout;

  @NonNull
  public final LinearLayout configScoreLayout;

  @NonNull
  public final LinearLayout configUserGreementLayout;

  @NonNull
  public final TextView tvCacheValue;

  @NonNull
  public final TextView tvLanguageValue;

  private ConfigLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout configCacheLayout, @NonNull LinearLayout configLanguageLayout,
      @NonNull LinearLayout configPrivacyPolicyLayout, @NonNull LinearLayout configScoreLayout,
      @NonNull LinearLayout configUserGreementLayout, @NonNull TextView tvCacheValue,
      @NonNull TextView tvLanguageValue) {
    this.rootView = rootView;
    this.configCacheLayout = configCacheLayout;
    this.configLanguageLayout = configLanguageLayout;
    this.configPrivacyPolicyLayout = configPrivacyPolicyLayout;
    this.configScoreLayout = configScoreLayout;
    this.configUserGreementLayout = configUserGreementLayout;
    this.tvCacheValue = tvCacheValue;
    this.tvLanguageValue = tvLanguageValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the returned view the layout's own
    // LinearLayout, which bind casts. With attachToRoot true, the inflater would return the parent
    // instead.
    View root = inflater.inflate(R.layout.config_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Seven ids are checked. If config_score_layout is the first one absent, for example, the
      // three lookups before it have succeeded, id holds R.id.config_score_layout, and the last
      // three lookups never run.
      id = R.id.config_cache_layout;
      LinearLayout configCacheLayout = ViewBindings.findChildViewById(rootView, id);
      if (configCacheLayout == null) {
        break missingId;
      }

      id = R.id.config_language_layout;
      LinearLayout configLanguageLayout = ViewBindings.findChildViewById(rootView, id);
      if (configLanguageLayout == null) {
        break missingId;
      }

      id = R.id.config_privacy_policy_layout;
      LinearLayout configPrivacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (configPrivacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.config_score_layout;
      LinearLayout configScoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (configScoreLayout == null) {
        break missingId;
      }

      id = R.id.config_user_greement_layout;
      LinearLayout configUserGreementLayout = ViewBindings.findChildViewById(rootView, id);
      if (configUserGreementLayout == null) {
        break missingId;
      }

      id = R.id.tvCacheValue;
      TextView tvCacheValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheValue == null) {
        break missingId;
      }

      id = R.id.tvLanguageValue;
      TextView tvLanguageValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageValue == null) {
        break missingId;
      }

      // This return is only reached when all seven lookups returned non-null, which is what lets
      // every field be declared @NonNull.
      return new ConfigLayoutBinding((LinearLayout) rootView, configCacheLayout,
          configLanguageLayout, configPrivacyPolicyLayout, configScoreLayout,
          configUserGreementLayout, tvCacheValue, tvLanguageValue);
    }
    // The name has the form package:type/entry, for example "com.fenvavan.demo:id/tvCacheValue".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
