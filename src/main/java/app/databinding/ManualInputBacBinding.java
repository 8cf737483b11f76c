package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for manual_input_bac. The MRZ page of the manual-input pager: document number and dates (rlBACFields) or one eDL MRZ line (rlMRZFields).
 */
public final class ManualInputBacBinding {

  private final RelativeLayout rootView;
  public final Button btnSecondary;
  public final RelativeLayout rlBACFields;
  public final TextView tvDocumentNumber;
  public final EditText etDocumentNumber;
  public final TextView tvDocumentNumberError;
  public final TextView tvDateOfBirth;
  public final EditText etDateOfBirth;
  public final TextView tvDateOfBirthError;
  public final TextView tvDateOfExpiry;
  public final EditText etDateOfExpiry;
  public final TextView tvDateOfExpiryError;
  public final RelativeLayout rlMRZFields;
  public final TextView tvMRZ;
  public final EditText etMRZ;
  public final TextView tvMRZError;

  private ManualInputBacBinding(RelativeLayout rootView, Button btnSecondary, RelativeLayout rlBACFields, TextView tvDocumentNumber, EditText etDocumentNumber, TextView tvDocumentNumberError, TextView tvDateOfBirth, EditText etDateOfBirth, TextView tvDateOfBirthError, TextView tvDateOfExpiry, EditText etDateOfExpiry, TextView tvDateOfExpiryError, RelativeLayout rlMRZFields, TextView tvMRZ, EditText etMRZ, TextView tvMRZError) {
    this.rootView = rootView;
    this.btnSecondary = btnSecondary;
    this.rlBACFields = rlBACFields;
    this.tvDocumentNumber = tvDocumentNumber;
    this.etDocumentNumber = etDocumentNumber;
    this.tvDocumentNumberError = tvDocumentNumberError;
    this.tvDateOfBirth = tvDateOfBirth;
    this.etDateOfBirth = etDateOfBirth;
    this.tvDateOfBirthError = tvDateOfBirthError;
    this.tvDateOfExpiry = tvDateOfExpiry;
    this.etDateOfExpiry = etDateOfExpiry;
    this.tvDateOfExpiryError = tvDateOfExpiryError;
    this.rlMRZFields = rlMRZFields;
    this.tvMRZ = tvMRZ;
    this.etMRZ = etMRZ;
    this.tvMRZError = tvMRZError;
  }

  /**
   * On a miss, id is the view that was not found, and the exception names it.
   */
  public static ManualInputBacBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnSecondary;
      Button btnSecondary = rootView.findViewById(id);
      if (btnSecondary == null) {
        break missingId;
      }

      id = R.id.rlBACFields;
      RelativeLayout rlBACFields = rootView.findViewById(id);
      if (rlBACFields == null) {
        break missingId;
      }

      id = R.id.tvDocumentNumber;
      TextView tvDocumentNumber = rootView.findViewById(id);
      if (tvDocumentNumber == null) {
        break missingId;
      }

      id = R.id.etDocumentNumber;
      EditText etDocumentNumber = rootView.findViewById(id);
      if (etDocumentNumber == null) {
        break missingId;
      }

      id = R.id.tvDocumentNumberError;
      TextView tvDocumentNumberError = rootView.findViewById(id);
      if (tvDocumentNumberError == null) {
        break missingId;
      }

      id = R.id.tvDateOfBirth;
      TextView tvDateOfBirth = rootView.findViewById(id);
      if (tvDateOfBirth == null) {
        break missingId;
      }

      id = R.id.etDateOfBirth;
      EditText etDateOfBirth = rootView.findViewById(id);
      if (etDateOfBirth == null) {
        break missingId;
      }

      id = R.id.tvDateOfBirthError;
      TextView tvDateOfBirthError = rootView.findViewById(id);
      if (tvDateOfBirthError == null) {
        break missingId;
      }

      id = R.id.tvDateOfExpiry;
      TextView tvDateOfExpiry = rootView.findViewById(id);
      if (tvDateOfExpiry == null) {
        break missingId;
      }

      id = R.id.etDateOfExpiry;
      EditText etDateOfExpiry = rootView.findViewById(id);
      if (etDateOfExpiry == null) {
        break missingId;
      }

      id = R.id.tvDateOfExpiryError;
      TextView tvDateOfExpiryError = rootView.findViewById(id);
      if (tvDateOfExpiryError == null) {
        break missingId;
      }

      id = R.id.rlMRZFields;
      RelativeLayout rlMRZFields = rootView.findViewById(id);
      if (rlMRZFields == null) {
        break missingId;
      }

      id = R.id.tvMRZ;
      TextView tvMRZ = rootView.findViewById(id);
      if (tvMRZ == null) {
        break missingId;
      }

      id = R.id.etMRZ;
      EditText etMRZ = rootView.findViewById(id);
      if (etMRZ == null) {
        break missingId;
      }

      id = R.id.tvMRZError;
      TextView tvMRZError = rootView.findViewById(id);
      if (tvMRZError == null) {
        break missingId;
      }

      return new ManualInputBacBinding((RelativeLayout) rootView, btnSecondary, rlBACFields, tvDocumentNumber, etDocumentNumber, tvDocumentNumberError, tvDateOfBirth, etDateOfBirth, tvDateOfBirthError, tvDateOfExpiry, etDateOfExpiry, tvDateOfExpiryError, rlMRZFields, tvMRZ, etMRZ, tvMRZError);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static ManualInputBacBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.manual_input_bac, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
