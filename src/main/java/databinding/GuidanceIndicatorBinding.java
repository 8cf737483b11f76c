package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for guidance_indicator. The three guidance views are handed to the capture view, which moves them into itself.
 */
public final class GuidanceIndicatorBinding {

  private final FrameLayout rootView;
  public final View guidanceIndicator;
  public final ImageView faceImage;
  public final TextView mrz;

  private GuidanceIndicatorBinding(FrameLayout rootView, View guidanceIndicator, ImageView faceImage, TextView mrz) {
    this.rootView = rootView;
    this.guidanceIndicator = guidanceIndicator;
    this.faceImage = faceImage;
    this.mrz = mrz;
  }

  /**
   * On a miss, id is the view that was not found, and the exception names it.
   */
  public static GuidanceIndicatorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.guidanceIndicator;
      View guidanceIndicator = rootView.findViewById(id);
      if (guidanceIndicator == null) {
        break missingId;
      }

      id = R.id.faceImage;
      ImageView faceImage = rootView.findViewById(id);
      if (faceImage == null) {
        break missingId;
      }

      id = R.id.mrz;
      TextView mrz = rootView.findViewById(id);
      if (mrz == null) {
        break missingId;
      }

      return new GuidanceIndicatorBinding((FrameLayout) rootView, guidanceIndicator, faceImage, mrz);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static GuidanceIndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.guidance_indicator, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
