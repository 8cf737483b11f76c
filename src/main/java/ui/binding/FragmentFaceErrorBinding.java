/*
 * Wraps the face error screen: a button bar, a content layout, a top bar and three text views for
 * reason, text and title. bind looks each one up in turn and builds the object only after all six
 * are found; otherwise it throws with the resource name of the first absent id. inflate feeds a
 * freshly inflated layout to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class FragmentFaceErrorBinding {

  private final RelativeLayout rootView;
  public final ButtonBarBinding buttonBar;
  public final LinearLayout content;
  public final TopBarBinding topBar;
  public final TextView errorReason;
  public final TextView errorText;
  public final TextView title;

  private FragmentFaceErrorBinding(RelativeLayout rootView, ButtonBarBinding buttonBar,
      LinearLayout content, TopBarBinding topBar, TextView errorReason, TextView errorText,
      TextView title) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.content = content;
    this.topBar = topBar;
    this.errorReason = errorReason;
    this.errorText = errorText;
    this.title = title;
  }

  public static FragmentFaceErrorBinding bind(View rootView) {
    int id;

    id = R.id.buttonBar;
    View buttonBarView = ViewBindings.findChildViewById(rootView, id);
    if (buttonBarView != null) {
      ButtonBarBinding buttonBar = ButtonBarBinding.bind(buttonBarView);

      // Unlike the other ids, content is taken from another package's R class, so the layout must
      // use that package's id for this view.
      id = com.jallelor.sdk.R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content != null) {

        id = R.id.dummyTopBar;
        View dummyTopBarView = ViewBindings.findChildViewById(rootView, id);
        if (dummyTopBarView != null) {

          // The nested top bar binding is created before the text views are checked, so it is
          // built and then dropped if a later lookup fails.
          TopBarBinding topBar = TopBarBinding.bind(dummyTopBarView);

          id = R.id.tvErrorReason;
          TextView errorReason = ViewBindings.findChildViewById(rootView, id);
          if (errorReason != null) {

            id = R.id.tvErrorText;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText != null) {

              id = R.id.tvTitle;
              TextView title = ViewBindings.findChildViewById(rootView, id);
              if (title != null) {
                // The root view is cast to RelativeLayout here; a different root type throws
                // ClassCastException.
                return new FragmentFaceErrorBinding((RelativeLayout) rootView, buttonBar, content, topBar, errorReason, errorText, title);
              }
            }
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static FragmentFaceErrorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params; addView below
    // attaches the view when asked.
    View view = inflater.inflate(R.layout.fragment_face_error, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
