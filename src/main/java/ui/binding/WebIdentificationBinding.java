package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

/**
 * Binding for web_identification, the result screen: the result web view, the message, the three
 * static views (code, bank-app login, default) and the bottom bar are all required.
 */
public final class WebIdentificationBinding {

  private final RelativeLayout rootView;
  public final WebView webView;
  public final TextView message;
  public final LinearLayout codeView;
  public final LinearLayout raboLoginView;
  public final LinearLayout defaultView;
  public final LinearLayout bottomBar;

  private WebIdentificationBinding(RelativeLayout rootView, WebView webView, TextView message,
      LinearLayout codeView, LinearLayout raboLoginView, LinearLayout defaultView,
      LinearLayout bottomBar) {
    this.rootView = rootView;
    this.webView = webView;
    this.message = message;
    this.codeView = codeView;
    this.raboLoginView = raboLoginView;
    this.defaultView = defaultView;
    this.bottomBar = bottomBar;
  }

  /**
   * Lookups run in a fixed order. When one fails, id holds that view's id, so the error names the
   * first missing view.
   */
  public static WebIdentificationBinding bind(View rootView) {
    int id;

    id = R.id.webView;
    WebView webView = ViewBindings.findChildViewById(rootView, id);
    if (webView != null) {
      id = R.id.tvMessage;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message != null) {
        id = R.id.codeView;
        LinearLayout codeView = ViewBindings.findChildViewById(rootView, id);
        if (codeView != null) {
          id = R.id.raboLoginView;
          LinearLayout raboLoginView = ViewBindings.findChildViewById(rootView, id);
          if (raboLoginView != null) {
            id = R.id.defaultView;
            LinearLayout defaultView = ViewBindings.findChildViewById(rootView, id);
            if (defaultView != null) {
              id = R.id.bottomBar;
              LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
              if (bottomBar != null) {
                return new WebIdentificationBinding((RelativeLayout) rootView, webView, message,
                    codeView, raboLoginView, defaultView, bottomBar);
              }
            }
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static WebIdentificationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View view = inflater.inflate(R.layout.web_identification, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
