/*
 * Binds the splash screen layout, whose ConstraintLayout root contains a splash ImageView, a
 * RelativeLayout container for ads and a second title TextView. bind looks the children up in
 * order (splash, splashAdContainer, splash_title_2) and stops at the first missing one.
 * splashLayout is not looked up; it is the root itself, so getRoot() and splashLayout return the
 * same object.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvavan.demo.R;

public final class VeActivitySplashLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splash;

  @NonNull
  public final RelativeLayout splashAdContainer;

  @NonNull
  public final ConstraintLayout splashLayout;

  @NonNull
  public final TextView splashTitle2;

  private VeActivitySplashLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splash, @NonNull RelativeLayout splashAdContainer,
      @NonNull ConstraintLayout splashLayout, @NonNull TextView splashTitle2) {
    this.rootView = rootView;
    this.splash = splash;
    this.splashAdContainer = splashAdContainer;
    this.splashLayout = splashLayout;
    this.splashTitle2 = splashTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VeActivitySplashLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VeActivitySplashLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView means the root passed to bind is always this
    // layout's ConstraintLayout, whatever the parent is.
    View root = inflater.inflate(R.layout.ve_activity_splash_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VeActivitySplashLayoutBinding bind(@NonNull View rootView) {
    // id holds the view that was looked up last, so a missing one can be reported by name.
    int id;
    // If splash is missing, the exception names splash even when later children are also absent,
    // because lookups stop at the first null.
    missingId: {
      id = R.id.splash;
      ImageView splash = ViewBindings.findChildViewById(rootView, id);
      if (splash == null) {
        break missingId;
      }

      id = R.id.splashAdContainer;
      RelativeLayout splashAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashAdContainer == null) {
        break missingId;
      }

      // No lookup here: the root is the splash layout, so id is not updated and a wrong root type
      // fails with ClassCastException instead of the missing-view exception.
      ConstraintLayout splashLayout = (ConstraintLayout) rootView;

      // The resource id uses underscores (splash_title_2) while the field is camel-cased
      // splashTitle2.
      id = R.id.splash_title_2;
      TextView splashTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (splashTitle2 == null) {
        break missingId;
      }

      return new VeActivitySplashLayoutBinding((ConstraintLayout) rootView, splash,
          splashAdContainer, splashLayout, splashTitle2);
    }
    // Reached only through a break; id then holds the id of the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
