/*
 * Binds dialog_listview_item, whose root element is itself the item TextView, so no child lookup
 * is needed and both fields point at the same object.
 */
package com.fenvavan.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvavan.demo.R;

public final class DialogListviewItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same instance as rootView, so setting text through either reference changes the one view.
   */
  @NonNull
  public final TextView tvDialogItem;

  private DialogListviewItemBinding(@NonNull TextView rootView, @NonNull TextView tvDialogItem) {
    this.rootView = rootView;
    this.tvDialogItem = tvDialogItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListviewItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root doubles as the named view, so bind never throws the missing-view exception. A root
    // of another type fails the cast with ClassCastException instead.
    TextView tvDialogItem = (TextView) rootView;

    return new DialogListviewItemBinding((TextView) rootView, tvDialogItem);
  }
}
