package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import nl.galtatia.ocr.vizcapture.api.VIZCaptureView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for viz_scan. Each control exists once per orientation; the screen shows one set and hides the other.
 */
public final class VizScanBinding {

  private final RelativeLayout rootView;
  public final VIZCaptureView vizCaptureView;
  public final TextView tvDocumentPagePortrait;
  public final TextView tvStatusPortrait;
  public final Button btnManualCapturePortrait;
  public final LinearLayout llManualInputPortrait;
  public final Button btnManualInputPortrait;
  public final LinearLayout llTorchPortrait;
  public final TextView tvTorchPortrait;
  public final ImageButton torchButtonPortrait;
  public final TextView tvDocumentPageLandscape;
  public final TextView tvStatusLandscape;
  public final Button btnManualCaptureLandscape;
  public final LinearLayout llManualInputLandscape;
  public final Button btnManualInputLandscape;
  public final LinearLayout llTorchLandscape;
  public final TextView tvTorchLandscape;
  public final ImageButton torchButtonLandscape;

  private VizScanBinding(RelativeLayout rootView, VIZCaptureView vizCaptureView, TextView tvDocumentPagePortrait, TextView tvStatusPortrait, Button btnManualCapturePortrait, LinearLayout llManualInputPortrait, Button btnManualInputPortrait, LinearLayout llTorchPortrait, TextView tvTorchPortrait, ImageButton torchButtonPortrait, TextView tvDocumentPageLandscape, TextView tvStatusLandscape, Button btnManualCaptureLandscape, LinearLayout llManualInputLandscape, Button btnManualInputLandscape, LinearLayout llTorchLandscape, TextView tvTorchLandscape, ImageButton torchButtonLandscape) {
    this.rootView = rootView;
    this.vizCaptureView = vizCaptureView;
    this.tvDocumentPagePortrait = tvDocumentPagePortrait;
    this.tvStatusPortrait = tvStatusPortrait;
    this.btnManualCapturePortrait = btnManualCapturePortrait;
    this.llManualInputPortrait = llManualInputPortrait;
    this.btnManualInputPortrait = btnManualInputPortrait;
    this.llTorchPortrait = llTorchPortrait;
    this.tvTorchPortrait = tvTorchPortrait;
    this.torchButtonPortrait = torchButtonPortrait;
    this.tvDocumentPageLandscape = tvDocumentPageLandscape;
    this.tvStatusLandscape = tvStatusLandscape;
    this.btnManualCaptureLandscape = btnManualCaptureLandscape;
    this.llManualInputLandscape = llManualInputLandscape;
    this.btnManualInputLandscape = btnManualInputLandscape;
    this.llTorchLandscape = llTorchLandscape;
    this.tvTorchLandscape = tvTorchLandscape;
    this.torchButtonLandscape = torchButtonLandscape;
  }

  /**
   * On a miss, id is the view that was not found, and the exception names it.
   */
  public static VizScanBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.vizCaptureView;
      VIZCaptureView vizCaptureView = rootView.findViewById(id);
      if (vizCaptureView == null) {
        break missingId;
      }

      id = R.id.tvDocumentPagePortrait;
      TextView tvDocumentPagePortrait = rootView.findViewById(id);
      if (tvDocumentPagePortrait == null) {
        break missingId;
      }

      id = R.id.tvStatusPortrait;
      TextView tvStatusPortrait = rootView.findViewById(id);
      if (tvStatusPortrait == null) {
        break missingId;
      }

      id = R.id.btnManualCapturePortrait;
      Button btnManualCapturePortrait = rootView.findViewById(id);
      if (btnManualCapturePortrait == null) {
        break missingId;
      }

      id = R.id.llManualInputPortrait;
      LinearLayout llManualInputPortrait = rootView.findViewById(id);
      if (llManualInputPortrait == null) {
        break missingId;
      }

      id = R.id.btnManualInputPortrait;
      Button btnManualInputPortrait = rootView.findViewById(id);
      if (btnManualInputPortrait == null) {
        break missingId;
      }

      id = R.id.llTorchPortrait;
      LinearLayout llTorchPortrait = rootView.findViewById(id);
      if (llTorchPortrait == null) {
        break missingId;
      }

      id = R.id.tvTorchPortrait;
      TextView tvTorchPortrait = rootView.findViewById(id);
      if (tvTorchPortrait == null) {
        break missingId;
      }

      id = R.id.torchButtonPortrait;
      ImageButton torchButtonPortrait = rootView.findViewById(id);
      if (torchButtonPortrait == null) {
        break missingId;
      }

      id = R.id.tvDocumentPageLandscape;
      TextView tvDocumentPageLandscape = rootView.findViewById(id);
      if (tvDocumentPageLandscape == null) {
        break missingId;
      }

      id = R.id.tvStatusLandscape;
      TextView tvStatusLandscape = rootView.findViewById(id);
      if (tvStatusLandscape == null) {
        break missingId;
      }

      id = R.id.btnManualCaptureLandscape;
      Button btnManualCaptureLandscape = rootView.findViewById(id);
      if (btnManualCaptureLandscape == null) {
        break missingId;
      }

      id = R.id.llManualInputLandscape;
      LinearLayout llManualInputLandscape = rootView.findViewById(id);
      if (llManualInputLandscape == null) {
        break missingId;
      }

      id = R.id.btnManualInputLandscape;
      Button btnManualInputLandscape = rootView.findViewById(id);
      if (btnManualInputLandscape == null) {
        break missingId;
      }

      id = R.id.llTorchLandscape;
      LinearLayout llTorchLandscape = rootView.findViewById(id);
      if (llTorchLandscape == null) {
        break missingId;
      }

      id = R.id.tvTorchLandscape;
      TextView tvTorchLandscape = rootView.findViewById(id);
      if (tvTorchLandscape == null) {
        break missingId;
      }

      id = R.id.torchButtonLandscape;
      ImageButton torchButtonLandscape = rootView.findViewById(id);
      if (torchButtonLandscape == null) {
        break missingId;
      }

      return new VizScanBinding((RelativeLayout) rootView, vizCaptureView, tvDocumentPagePortrait, tvStatusPortrait, btnManualCapturePortrait, llManualInputPortrait, btnManualInputPortrait, llTorchPortrait, tvTorchPortrait, torchButtonPortrait, tvDocumentPageLandscape, tvStatusLandscape, btnManualCaptureLandscape, llManualInputLandscape, btnManualInputLandscape, llTorchLandscape, tvTorchLandscape, torchButtonLandscape);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static VizScanBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.viz_scan, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
