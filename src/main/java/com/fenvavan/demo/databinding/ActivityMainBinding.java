/*
 * Binds the activity_main resource: a divider view, a ViewPager, a radio group and two radio
 * buttons, all found beneath a LinearLayout root. inflate creates the view tree and hands its root
 * to bind. bind checks the five ids in a fixed order and either builds the immutable binding or
 * throws at the first id that has no view.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.fenvavan.demo.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ViewPager mainVPager;

  @NonNull
  public final RadioButton rbHome;

  @NonNull
  public final RadioButton rbMine;

  @NonNull
  public final RadioGroup rgMain;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull View bottomLine,
      @NonNull ViewPager mainVPager, @NonNull RadioButton rbHome, @NonNull RadioButton rbMine,
      @NonNull RadioGroup rgMain) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.mainVPager = mainVPager;
    this.rbHome = rbHome;
    this.rbMine = rbMine;
    this.rgMain = rgMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labelled block lets every failed lookup jump to the shared error path. The method only
    // returns from inside the block, so reaching its end is impossible once all five views are
    // found.
    missingId: {
      id = R.id.bottomLine;
      // bottomLine is typed as a plain View, so any widget carrying that id satisfies this lookup.
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.mainVPager;
      ViewPager mainVPager = ViewBindings.findChildViewById(rootView, id);
      if (mainVPager == null) {
        break missingId;
      }

      id = R.id.rbHome;
      RadioButton rbHome = ViewBindings.findChildViewById(rootView, id);
      if (rbHome == null) {
        break missingId;
      }

      id = R.id.rbMine;
      RadioButton rbMine = ViewBindings.findChildViewById(rootView, id);
      if (rbMine == null) {
        break missingId;
      }

      id = R.id.rgMain;
      RadioGroup rgMain = ViewBindings.findChildViewById(rootView, id);
      if (rgMain == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, bottomLine, mainVPager, rbHome,
          rbMine, rgMain);
    }
    // Because id is overwritten before each lookup, it still holds the first one that failed. If
    // rbHome is absent, the message names rbHome even when rbMine is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
