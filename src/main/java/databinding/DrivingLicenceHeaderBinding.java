package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_driving_licence_header, the column header above the driving licence categories. All views are required.
 */
public final class DrivingLicenceHeaderBinding {

  private final LinearLayout rootView;
  public final TextView tvCategory;
  public final TextView tvDateOfIssuance;
  public final TextView tvDateOfExpiry;

  private DrivingLicenceHeaderBinding(LinearLayout rootView, TextView tvCategory, TextView tvDateOfIssuance, TextView tvDateOfExpiry) {
    this.rootView = rootView;
    this.tvCategory = tvCategory;
    this.tvDateOfIssuance = tvDateOfIssuance;
    this.tvDateOfExpiry = tvDateOfExpiry;
  }

  public static DrivingLicenceHeaderBinding bind(View rootView) {
    int idTvCategory = R.id.tvCategory;
    TextView tvCategory = rootView.findViewById(idTvCategory);
    if (tvCategory == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvCategory)));
    }
    int idTvDateOfIssuance = R.id.tvDateOfIssuance;
    TextView tvDateOfIssuance = rootView.findViewById(idTvDateOfIssuance);
    if (tvDateOfIssuance == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvDateOfIssuance)));
    }
    int idTvDateOfExpiry = R.id.tvDateOfExpiry;
    TextView tvDateOfExpiry = rootView.findViewById(idTvDateOfExpiry);
    if (tvDateOfExpiry == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvDateOfExpiry)));
    }
    return new DrivingLicenceHeaderBinding((LinearLayout) rootView, tvCategory, tvDateOfIssuance, tvDateOfExpiry);
  }

  public static DrivingLicenceHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_driving_licence_header, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
