/*
 * Binds a layout whose only referenced view is its RelativeLayout root, so bind checks no
 * children: it rejects null and casts the root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Objects;

import nl.zalvotix.identificeren.R;

public final class FragmentReadidUiBinding {

  private final RelativeLayout rootView;

  private FragmentReadidUiBinding(RelativeLayout rootView) {
    this.rootView = rootView;
  }

  public static FragmentReadidUiBinding bind(View rootView) {
    // Throws a NullPointerException with the message rootView on null; a root that is not a
    // RelativeLayout then fails the cast with ClassCastException.
    Objects.requireNonNull(rootView, "rootView");
    return new FragmentReadidUiBinding((RelativeLayout) rootView);
  }

  public static FragmentReadidUiBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View view = inflater.inflate(R.layout.fragment_readid_ui, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
