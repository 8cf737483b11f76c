package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for document_selection. The document buttons are added to buttonContainer at run time.
 */
public final class DocumentSelectionBinding {

  private final ScrollView rootView;
  public final LinearLayout buttonContainer;

  private DocumentSelectionBinding(ScrollView rootView, LinearLayout buttonContainer) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
  }

  /**
   * On a miss, id is the view that was not found, and the exception names it.
   */
  public static DocumentSelectionBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = rootView.findViewById(id);
      if (buttonContainer == null) {
        break missingId;
      }

      return new DocumentSelectionBinding((ScrollView) rootView, buttonContainer);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static DocumentSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.document_selection, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public ScrollView getRoot() {
    return rootView;
  }
}
