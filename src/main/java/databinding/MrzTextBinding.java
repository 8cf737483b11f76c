package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_mrz_text, an MRZ line row. All views are required.
 */
public final class MrzTextBinding {

  private final LinearLayout rootView;
  public final TextView tvMrz;

  private MrzTextBinding(LinearLayout rootView, TextView tvMrz) {
    this.rootView = rootView;
    this.tvMrz = tvMrz;
  }

  public static MrzTextBinding bind(View rootView) {
    int idTvMrz = R.id.tvMrz;
    TextView tvMrz = rootView.findViewById(idTvMrz);
    if (tvMrz == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvMrz)));
    }
    return new MrzTextBinding((LinearLayout) rootView, tvMrz);
  }

  public static MrzTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_mrz_text, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
