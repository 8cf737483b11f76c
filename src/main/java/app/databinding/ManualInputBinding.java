package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for manual_input. The CAN page of the manual-input pager.
 */
public final class ManualInputBinding {

  private final RelativeLayout rootView;
  public final TextView tvCANLabel;
  public final EditText etCAN;
  public final TextView tvCANError;
  public final TextView tvAbout;

  private ManualInputBinding(RelativeLayout rootView, TextView tvCANLabel, EditText etCAN, TextView tvCANError, TextView tvAbout) {
    this.rootView = rootView;
    this.tvCANLabel = tvCANLabel;
    this.etCAN = etCAN;
    this.tvCANError = tvCANError;
    this.tvAbout = tvAbout;
  }

  /**
   * On a miss, id is the view that was not found, and the exception names it.
   */
  public static ManualInputBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tvCANLabel;
      TextView tvCANLabel = rootView.findViewById(id);
      if (tvCANLabel == null) {
        break missingId;
      }

      id = R.id.etCAN;
      EditText etCAN = rootView.findViewById(id);
      if (etCAN == null) {
        break missingId;
      }

      id = R.id.tvCANError;
      TextView tvCANError = rootView.findViewById(id);
      if (tvCANError == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      TextView tvAbout = rootView.findViewById(id);
      if (tvAbout == null) {
        break missingId;
      }

      return new ManualInputBinding((RelativeLayout) rootView, tvCANLabel, etCAN, tvCANError, tvAbout);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static ManualInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.manual_input, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
