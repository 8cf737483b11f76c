package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_label_text, a label/value row (also the MRZ field row). All views are required.
 */
public final class LabelTextBinding {

  private final LinearLayout rootView;
  public final View separator;
  public final TextView tvLabel;
  public final TextView tvValue;
  public final TextView tvValue2;
  public final TextView tvLabel2;
  public final ImageView ivImage;

  private LabelTextBinding(LinearLayout rootView, View separator, TextView tvLabel, TextView tvValue, TextView tvValue2, TextView tvLabel2, ImageView ivImage) {
    this.rootView = rootView;
    this.separator = separator;
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
    this.tvValue2 = tvValue2;
    this.tvLabel2 = tvLabel2;
    this.ivImage = ivImage;
  }

  public static LabelTextBinding bind(View rootView) {
    int idSeparator = R.id.separator;
    View separator = rootView.findViewById(idSeparator);
    if (separator == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idSeparator)));
    }
    int idTvLabel = R.id.tvLabel;
    TextView tvLabel = rootView.findViewById(idTvLabel);
    if (tvLabel == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvLabel)));
    }
    int idTvValue = R.id.tvValue;
    TextView tvValue = rootView.findViewById(idTvValue);
    if (tvValue == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvValue)));
    }
    int idTvValue2 = R.id.tvValue2;
    TextView tvValue2 = rootView.findViewById(idTvValue2);
    if (tvValue2 == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvValue2)));
    }
    int idTvLabel2 = R.id.tvLabel2;
    TextView tvLabel2 = rootView.findViewById(idTvLabel2);
    if (tvLabel2 == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvLabel2)));
    }
    int idIvImage = R.id.ivImage;
    ImageView ivImage = rootView.findViewById(idIvImage);
    if (ivImage == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idIvImage)));
    }
    return new LabelTextBinding((LinearLayout) rootView, separator, tvLabel, tvValue, tvValue2, tvLabel2, ivImage);
  }

  public static LabelTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_label_text, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
