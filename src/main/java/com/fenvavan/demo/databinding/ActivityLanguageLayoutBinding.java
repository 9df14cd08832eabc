/*
 * Binds the views of the activity_language_layout resource: it inflates the layout or takes an
 * existing root, then finds a radio group, three radio buttons and an included title bar beneath
 * it. It keeps each of these in a final field. Both inflate overloads end in bind. bind is the
 * single place where lookups happen, and a missing view there raises an exception that names its
 * id. The title bar is held as a nested PublicTitleBarLayoutBinding built from the included view,
 * not as a raw View.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvavan.demo.R;

public final class ActivityLanguageLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the private constructor sets these fields, and only bind calls it, after every lookup has
   * succeeded, so none of these fields is ever null.
   */
  @NonNull
  public final RadioGroup languageRG;

  @NonNull
  public final RadioButton rbSize1;

  @NonNull
  public final RadioButton rbSize2;

  @NonNull
  public final RadioButton rbSys;

  @NonNull
  public final PublicTitleBarLayoutBinding titleBar;

  private ActivityLanguageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup languageRG, @NonNull RadioButton rbSize1, @NonNull RadioButton rbSize2,
      @NonNull RadioButton rbSys, @NonNull PublicTitleBarLayoutBinding titleBar) {
    this.rootView = rootView;
    this.languageRG = languageRG;
    this.rbSize1 = rbSize1;
    this.rbSize2 = rbSize2;
    this.rbSys = rbSys;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root. Attaching
    // is left to the explicit addView below, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_language_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.languageRG;
      RadioGroup languageRG = ViewBindings.findChildViewById(rootView, id);
      if (languageRG == null) {
        break missingId;
      }

      id = R.id.rbSize_1;
      RadioButton rbSize1 = ViewBindings.findChildViewById(rootView, id);
      if (rbSize1 == null) {
        break missingId;
      }

      id = R.id.rbSize_2;
      RadioButton rbSize2 = ViewBindings.findChildViewById(rootView, id);
      if (rbSize2 == null) {
        break missingId;
      }

      id = R.id.rbSys;
      RadioButton rbSys = ViewBindings.findChildViewById(rootView, id);
      if (rbSys == null) {
        break missingId;
      }

      id = R.id.titleBar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The included view is wrapped in its own binding as soon as it is found, so the titleBar
      // field exposes that binding's views rather than the bare include root.
      PublicTitleBarLayoutBinding binding_titleBar = PublicTitleBarLayoutBinding.bind(titleBar);

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // fails here with ClassCastException.
      return new ActivityLanguageLayoutBinding((ConstraintLayout) rootView, languageRG, rbSize1,
          rbSize2, rbSys, binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
