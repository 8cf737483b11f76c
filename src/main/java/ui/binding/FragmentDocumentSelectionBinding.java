/*
 * Holds typed references to the document selection screen: its button bar, top bar, a radio group
 * with three radio buttons, and three text views. bind checks each required view in a fixed order
 * and builds the object only when all are found; inflate creates the layout and delegates to bind.
 * The two bars are nested bindings, and their own bind calls run as soon as their root views are
 * found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class FragmentDocumentSelectionBinding {

  private final RelativeLayout rootView;
  public final ButtonBarBinding buttonBar;
  public final TopBarBinding topBar;
  public final RadioGroup radioGroup;
  public final RadioButton driversLicenseRadio;
  public final RadioButton idCardRadio;
  public final RadioButton passportRadio;
  public final TextView text;
  public final TextView tip;
  public final TextView title;

  private FragmentDocumentSelectionBinding(RelativeLayout rootView, ButtonBarBinding buttonBar,
      TopBarBinding topBar, RadioGroup radioGroup, RadioButton driversLicenseRadio,
      RadioButton idCardRadio, RadioButton passportRadio, TextView text, TextView tip,
      TextView title) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.topBar = topBar;
    this.radioGroup = radioGroup;
    this.driversLicenseRadio = driversLicenseRadio;
    this.idCardRadio = idCardRadio;
    this.passportRadio = passportRadio;
    this.text = text;
    this.tip = tip;
    this.title = title;
  }

  /**
   * Lookups run in the order buttonBar, dummyTopBar, radio, rbDriversLicense, rbIdCard,
   * rbPassport, tvText, tvTip, tvTitle. The first miss falls through to the throw below with id
   * still set to that view, so later views are never searched.
   */
  public static FragmentDocumentSelectionBinding bind(View rootView) {
    int id;

    id = R.id.buttonBar;
    View buttonBarView = ViewBindings.findChildViewById(rootView, id);
    if (buttonBarView != null) {
      // A failure inside the nested bind, such as a missing btnNext, throws from there before any
      // further view here is looked up.
      ButtonBarBinding buttonBar = ButtonBarBinding.bind(buttonBarView);

      id = R.id.dummyTopBar;
      View dummyTopBarView = ViewBindings.findChildViewById(rootView, id);
      if (dummyTopBarView != null) {
        TopBarBinding topBar = TopBarBinding.bind(dummyTopBarView);

        // This id comes from a different package's R class than the others, so the radio group is
        // matched by that package's resource id.
        id = com.jallelor.sdk.R.id.radio;
        RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
        if (radioGroup != null) {

          id = R.id.rbDriversLicense;
          RadioButton driversLicenseRadio = ViewBindings.findChildViewById(rootView, id);
          if (driversLicenseRadio != null) {

            id = R.id.rbIdCard;
            RadioButton idCardRadio = ViewBindings.findChildViewById(rootView, id);
            if (idCardRadio != null) {

              id = R.id.rbPassport;
              RadioButton passportRadio = ViewBindings.findChildViewById(rootView, id);
              if (passportRadio != null) {

                id = R.id.tvText;
                TextView text = ViewBindings.findChildViewById(rootView, id);
                if (text != null) {
                  id = R.id.tvTip;
                  TextView tip = ViewBindings.findChildViewById(rootView, id);
                  if (tip != null) {

                    id = R.id.tvTitle;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                      return new FragmentDocumentSelectionBinding((RelativeLayout) rootView,
                          buttonBar, topBar, radioGroup, driversLicenseRadio, idCardRadio,
                          passportRadio, text, tip, title);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // getResourceName turns the failing id into its full resource name for the message.
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static FragmentDocumentSelectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The same attach rule applies here: parent may be null only when attachToParent is false.
    View view = inflater.inflate(R.layout.fragment_document_selection, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
