/*
 * Binds the optical validation screen's button bar, top bar, validation progress bar and two text
 * views, fakeProgress and title. bind requires all five, looks them up in that order and throws a
 * NullPointerException naming the first missing resource. inflate inflates the layout and relies
 * on bind for the same checks.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class FragmentOpticalValidationBinding {

  private final RelativeLayout rootView;
  public final ButtonBarBinding buttonBar;
  public final TopBarBinding topBar;
  public final ProgressBar validationProgress;
  public final TextView fakeProgress;
  public final TextView title;

  private FragmentOpticalValidationBinding(RelativeLayout rootView, ButtonBarBinding buttonBar,
      TopBarBinding topBar, ProgressBar validationProgress, TextView fakeProgress, TextView title) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.topBar = topBar;
    this.validationProgress = validationProgress;
    this.fakeProgress = fakeProgress;
    this.title = title;
  }

  /**
   * Example: if buttonBar and dummyTopBar exist but pbValidationProgress does not, id still holds
   * pbValidationProgress at the throw, and tvFakeProgress and tvTitle are never searched.
   */
  public static FragmentOpticalValidationBinding bind(View rootView) {
    int id;

    id = R.id.buttonBar;
    View buttonBarView = ViewBindings.findChildViewById(rootView, id);
    if (buttonBarView != null) {
      ButtonBarBinding buttonBar = ButtonBarBinding.bind(buttonBarView);

      id = R.id.dummyTopBar;
      View dummyTopBarView = ViewBindings.findChildViewById(rootView, id);
      if (dummyTopBarView != null) {

        // Both nested bindings are built before the remaining lookups, so their own failures
        // surface first.
        TopBarBinding topBar = TopBarBinding.bind(dummyTopBarView);

        id = R.id.pbValidationProgress;
        ProgressBar validationProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (validationProgressBar != null) {

          id = R.id.tvFakeProgress;
          TextView fakeProgress = ViewBindings.findChildViewById(rootView, id);
          if (fakeProgress != null) {

            id = R.id.tvTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
              // The root must be a RelativeLayout for this cast to succeed.
              return new FragmentOpticalValidationBinding((RelativeLayout) rootView, buttonBar,
                  topBar, validationProgressBar, fakeProgress, title);
            }
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static FragmentOpticalValidationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent false the parent may be null; with true it must not be, since addView is
    // called on it.
    View view = inflater.inflate(R.layout.fragment_optical_validation, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
