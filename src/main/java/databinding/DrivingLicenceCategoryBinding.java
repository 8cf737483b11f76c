package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_driving_licence_category, a driving licence category row. All views are required.
 */
public final class DrivingLicenceCategoryBinding {

  private final LinearLayout rootView;
  public final ImageView ivCategory;
  public final TextView tvName;
  public final TextView tvDateOfIssuance;
  public final TextView tvDateOfExpiry;

  private DrivingLicenceCategoryBinding(LinearLayout rootView, ImageView ivCategory, TextView tvName, TextView tvDateOfIssuance, TextView tvDateOfExpiry) {
    this.rootView = rootView;
    this.ivCategory = ivCategory;
    this.tvName = tvName;
    this.tvDateOfIssuance = tvDateOfIssuance;
    this.tvDateOfExpiry = tvDateOfExpiry;
  }

  public static DrivingLicenceCategoryBinding bind(View rootView) {
    int idIvCategory = R.id.ivCategory;
    ImageView ivCategory = rootView.findViewById(idIvCategory);
    if (ivCategory == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idIvCategory)));
    }
    int idTvName = R.id.tvName;
    TextView tvName = rootView.findViewById(idTvName);
    if (tvName == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvName)));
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
    return new DrivingLicenceCategoryBinding((LinearLayout) rootView, ivCategory, tvName, tvDateOfIssuance, tvDateOfExpiry);
  }

  public static DrivingLicenceCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_driving_licence_category, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
