package ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * Binding for the included top bar: its title and its progress step bar are required.
 */
public final class TopBarBinding {

  private final RelativeLayout rootView;
  public final TextView title;
  public final ProgressBar progressStep;

  private TopBarBinding(RelativeLayout rootView, TextView title, ProgressBar progressStep) {
    this.rootView = rootView;
    this.title = title;
    this.progressStep = progressStep;
  }

  public static TopBarBinding bind(View rootView) {
    int id = R.id.topBarTitle;
    TextView title = rootView.findViewById(id);
    if (title != null) {
      id = R.id.progressStep;
      ProgressBar progressStep = rootView.findViewById(id);
      if (progressStep != null) {
        return new TopBarBinding((RelativeLayout) rootView, title, progressStep);
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
