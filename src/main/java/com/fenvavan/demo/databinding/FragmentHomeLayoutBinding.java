/*
 * Binds fragment_home_layout: under a LinearLayout root it finds eight Buttons and one ImageView,
 * each reached through a public final field. inflate produces the tree and delegates to bind. bind
 * checks the nine ids in a fixed order, stops at the first absent one and reports it by resource
 * name; only a complete set yields a binding. The class holds nothing beyond these references and
 * sets up no listeners.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvavan.demo.R;

public final class FragmentHomeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAudioExtraction;

  @NonNull
  public final Button btnCrop;

  @NonNull
  public final Button btnFormatConversion;

  @NonNull
  public final Button btnMerge;

  @NonNull
  public final Button btnMixing;

  @NonNull
  public final Button btnSandhi;

  /**
   * btnSetting is the only field of type ImageView. Its lookup assigns whatever view it finds to
   * ImageView, so the layout element must be an ImageView or a subclass.
   */
  @NonNull
  public final ImageView btnSetting;

  @NonNull
  public final Button btnStereoSeparation;

  @NonNull
  public final Button btnStereoSynthesis;

  private FragmentHomeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAudioExtraction, @NonNull Button btnCrop,
      @NonNull Button btnFormatConversion, @NonNull Button btnMerge, @NonNull Button btnMixing,
      @NonNull Button btnSandhi, @NonNull ImageView btnSetting,
      @NonNull Button btnStereoSeparation, @NonNull Button btnStereoSynthesis) {
    this.rootView = rootView;
    this.btnAudioExtraction = btnAudioExtraction;
    this.btnCrop = btnCrop;
    this.btnFormatConversion = btnFormatConversion;
    this.btnMerge = btnMerge;
    this.btnMixing = btnMixing;
    this.btnSandhi = btnSandhi;
    this.btnSetting = btnSetting;
    this.btnStereoSeparation = btnStereoSeparation;
    this.btnStereoSynthesis = btnStereoSynthesis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent, so the root gets no layout params from a container
    // until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent while still returning the root itself, which bind needs to cast to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_home_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Ids mix underscore names such as btn_audio_extraction with camel-case ones such as
      // btnSetting. Each field reads its own resource constant, so renaming an id in the layout
      // means changing the matching R.id reference here.
      id = R.id.btn_audio_extraction;
      Button btnAudioExtraction = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioExtraction == null) {
        break missingId;
      }

      id = R.id.btn_crop;
      Button btnCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnCrop == null) {
        break missingId;
      }

      id = R.id.btn_format_conversion;
      Button btnFormatConversion = ViewBindings.findChildViewById(rootView, id);
      if (btnFormatConversion == null) {
        break missingId;
      }

      id = R.id.btn_merge;
      Button btnMerge = ViewBindings.findChildViewById(rootView, id);
      if (btnMerge == null) {
        break missingId;
      }

      id = R.id.btn_mixing;
      Button btnMixing = ViewBindings.findChildViewById(rootView, id);
      if (btnMixing == null) {
        break missingId;
      }

      id = R.id.btn_sandhi;
      Button btnSandhi = ViewBindings.findChildViewById(rootView, id);
      if (btnSandhi == null) {
        break missingId;
      }

      id = R.id.btnSetting;
      ImageView btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.btnStereoSeparation;
      Button btnStereoSeparation = ViewBindings.findChildViewById(rootView, id);
      if (btnStereoSeparation == null) {
        break missingId;
      }

      id = R.id.btnStereoSynthesis;
      Button btnStereoSynthesis = ViewBindings.findChildViewById(rootView, id);
      if (btnStereoSynthesis == null) {
        break missingId;
      }

      // All nine lookups have succeeded at this point. Eight of the arguments are Buttons, so
      // swapping two of them would still compile; their order must follow the constructor's
      // parameter list.
      return new FragmentHomeLayoutBinding((LinearLayout) rootView, btnAudioExtraction, btnCrop,
          btnFormatConversion, btnMerge, btnMixing, btnSandhi, btnSetting, btnStereoSeparation,
          btnStereoSynthesis);
    }
    // id holds the failed lookup, giving a name like "com.fenvavan.demo:id/btn_crop".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
