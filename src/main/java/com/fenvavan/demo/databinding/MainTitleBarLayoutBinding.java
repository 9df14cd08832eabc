/*
 * Wraps the title bar layout with a RelativeLayout root, a left ExtButton and a title TextView,
 * exposing each as a non-null field. Both inflate overloads end in bind, which looks up each child
 * by id and builds the instance through the private constructor, or throws when a child is
 * missing.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvavan.demo.R;
import com.alvaza.base.lib.ui.ExtButton;

public final class MainTitleBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ExtButton btnLeft;

  @NonNull
  public final TextView tvTitle;

  private MainTitleBarLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ExtButton btnLeft,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false and adds the root by hand, so bind always gets
    // the layout root rather than the parent; passing true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.main_title_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTitleBarLayoutBinding bind(@NonNull View rootView) {
    // id holds the view that was looked up last, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path below, with id still
    // naming the child that was not found.
    missingId: {
      id = R.id.btnLeft;
      ExtButton btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new MainTitleBarLayoutBinding((RelativeLayout) rootView, btnLeft, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
