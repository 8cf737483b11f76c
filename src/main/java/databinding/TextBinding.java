package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_text, a text row. All views are required.
 */
public final class TextBinding {

  private final LinearLayout rootView;
  public final TextView tvText;

  private TextBinding(LinearLayout rootView, TextView tvText) {
    this.rootView = rootView;
    this.tvText = tvText;
  }

  public static TextBinding bind(View rootView) {
    int idTvText = R.id.tvText;
    TextView tvText = rootView.findViewById(idTvText);
    if (tvText == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idTvText)));
    }
    return new TextBinding((LinearLayout) rootView, tvText);
  }

  public static TextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_text, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
