package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_section_header, a section header row. All views are required.
 */
public final class SectionHeaderBinding {

  private final LinearLayout rootView;
  public final TextView tvTitle;

  private SectionHeaderBinding(LinearLayout rootView, TextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  public static SectionHeaderBinding bind(View rootView) {
    int idTvTitle = R.id.tvTitle;
    TextView tvTitle = rootView.findViewById(idTvTitle);
    if (tvTitle == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvTitle)));
    }
    return new SectionHeaderBinding((LinearLayout) rootView, tvTitle);
  }

  public static SectionHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_section_header, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
