/*
 * Wraps the block overlay layout, whose LinearLayout root is the only view it exposes. No child
 * views are looked up, so bind cannot fail over a missing ID.
 */
package com.app.ocusafe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.app.ocusafe.R;

public final class BlockOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BlockOverlayBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.block_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockOverlayBinding bind(@NonNull View rootView) {
    // The annotation alone is not enforced at runtime, so a null root is caught here and fails
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayout causes ClassCastException.
    return new BlockOverlayBinding((LinearLayout) rootView);
  }
}
