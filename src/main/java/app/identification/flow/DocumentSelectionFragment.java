/*
 * Lets the user pick which identity document to scan, offering only the types the application
 * object lists. onResume hides radios for unlisted types and sets documentType from the checked
 * radio, or checks the first visible one; radio clicks set documentType directly. On moving on,
 * getNextDestination logs missing NFC and the chosen type, and buildArguments passes documentType,
 * validationType and authenticationType as enum ordinals to the capture step.
 */
package app.identification.flow;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.configuration.DocumentType;

import java.util.List;

import ui.binding.FragmentDocumentSelectionBinding;

import model.AuthenticationType;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

public class DocumentSelectionFragment extends BaseIdentificationFragment {

    private FragmentDocumentSelectionBinding documentBinding;

    @Override
    public Bundle buildArguments() {

        // Add selected document to arguments
        Bundle args = getSafeArguments();
        // Ordinals follow enum declaration order, so whoever reads these back needs the same enum
        // definitions; a null value in any of the three fields throws a NullPointerException here.
        args.putInt("argument_document_type", documentType.ordinal());
        args.putInt("argument_validation_type", validationType.ordinal());
        args.putInt("argument_authentication_type", authenticationType.ordinal());
        return args;
    }

    @Override
    public int getStepNumber() {
        return 0;
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {

        // Log the state of NFC before we continue
        if (!isNfcAvailable()) {
            // Nothing is written under this key when NFC is available.
            storeSessionValue("optical_dropout", "no_nfc_hardware");
        }

        // Track document selection
        trackDocumentSelection();

        // Both session values are written on every call, so each attempt to move on records the
        // selection again.
        return DocumentCaptureFragment.class;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        return InvisibleTopBarFragment.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        documentBinding = FragmentDocumentSelectionBinding.inflate(inflater, container, false);
        RelativeLayout vgRoot = documentBinding.getRoot();

        setupButtonBar(vgRoot, R.string.readid_next);

        documentBinding.passportRadio.setOnClickListener(view -> onPassportClicked(view));
        documentBinding.idCardRadio.setOnClickListener(view -> onIdCardClicked(view));
        documentBinding.driversLicenseRadio.setOnClickListener(view -> onLicenceClicked(view));

        // The tip is changed only when NFC is present and the driving licence is offered;
        // otherwise it stays as inflated. The text depends on the other offered types and on CODE
        // authentication: passport plus licence without an ID card, under CODE, gives the code
        // passport tip, while licence alone falls to the ID card tips.
        if (isNfcAvailable()) {
            final List<DocumentType> documentTypes = OnboardingApplication.getInstance().getDocumentTypes();

            if (documentTypes.contains(DocumentType.DRIVING_LICENCE)) {
                // Show a tip matching the available documents
                if (documentTypes.contains(DocumentType.PASSPORT) && documentTypes.contains(DocumentType.IDENTITY_CARD_TD1)) {
                    if (authenticationType == AuthenticationType.CODE) {
                        documentBinding.tip.setText(Html.fromHtml(getString(R.string.mrz_selection_tip_code_passport_idcard)));
                    } else {
                        documentBinding.tip.setText(Html.fromHtml(getString(R.string.mrz_selection_tip_passport_idcard)));
                    }
                } else if (documentTypes.contains(DocumentType.PASSPORT)) {
                    if (authenticationType == AuthenticationType.CODE) {
                        documentBinding.tip.setText(Html.fromHtml(getString(R.string.mrz_selection_tip_code_passport)));
                    } else {
                        documentBinding.tip.setText(Html.fromHtml(getString(R.string.mrz_selection_tip_passport)));
                    }
                } else {
                    if (authenticationType == AuthenticationType.CODE) {
                        documentBinding.tip.setText(Html.fromHtml(getString(R.string.mrz_selection_tip_code_idcard)));
                    } else {
                        documentBinding.tip.setText(Html.fromHtml(getString(R.string.mrz_selection_tip_idcard)));
                    }
                }
            }
        }
        return vgRoot;
    }

    @Override
    public void onDestroyView() {
        // restoreSelection dereferences documentBinding, so it only works between onCreateView and
        // this point.
        super.onDestroyView();

        // Clean binding
        documentBinding = null;
    }

    @Override
    public void onResume() {
        storeAndNavigate("document_selection");
        super.onResume();
        // Runs on every resume, so returning to this screen sets documentType again from the
        // radios rather than keeping an older value.
        restoreSelection();
    }

    private void onPassportClicked(View view) {
        selectPassport();
    }

    private void onIdCardClicked(View view) {
        selectIdCard();
    }

    private void onLicenceClicked(View view) {
        selectDrivingLicence();
    }

    void selectPassport() {
        documentType = DocumentType.PASSPORT;
    }

    void selectIdCard() {
        documentType = DocumentType.IDENTITY_CARD_TD1;
    }

    void selectDrivingLicence() {
        documentType = DocumentType.DRIVING_LICENCE;
    }

    /**
     * A checked radio wins in the order passport, ID card, licence, even if it was just hidden,
     * since only isChecked is tested. If none is checked, the first visible radio is checked and
     * selected: with only ID card and licence offered, the passport radio is gone, so the ID card
     * is chosen. If no type is offered, documentType keeps its previous value.
     */
    private void restoreSelection() {
        final List<DocumentType> documentTypes = OnboardingApplication.getInstance().getDocumentTypes();

        documentBinding.passportRadio.setVisibility(documentTypes.contains(DocumentType.PASSPORT) ? View.VISIBLE : View.GONE);
        documentBinding.idCardRadio.setVisibility(documentTypes.contains(DocumentType.IDENTITY_CARD_TD1) ? View.VISIBLE : View.GONE);
        documentBinding.driversLicenseRadio.setVisibility(documentTypes.contains(DocumentType.DRIVING_LICENCE) ? View.VISIBLE : View.GONE);

        if (documentBinding.passportRadio.isChecked()) {
            selectPassport();
        } else if (documentBinding.idCardRadio.isChecked()) {
            selectIdCard();
        } else if (documentBinding.driversLicenseRadio.isChecked()) {
            selectDrivingLicence();
        } else if (documentBinding.passportRadio.getVisibility() == View.VISIBLE) {
            documentBinding.passportRadio.setChecked(true);
            selectPassport();
        } else if (documentBinding.idCardRadio.getVisibility() == View.VISIBLE) {
            documentBinding.idCardRadio.setChecked(true);
            selectIdCard();
        } else if (documentBinding.driversLicenseRadio.getVisibility() == View.VISIBLE) {
            documentBinding.driversLicenseRadio.setChecked(true);
            selectDrivingLicence();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hide any progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Store whether the login flow is used
        OnboardingApplication.getInstance().setRaboLogin(authenticationType == AuthenticationType.RABO_LOGIN);
    }

    private void trackDocumentSelection() {
        final DocumentType documentType = this.documentType;
        // Anything other than passport or ID card, including a null documentType, is logged as
        // drivers_license; IDENTITY_CARD_TD1, for example, gives id_card.
        final String documentTypeName = documentType == DocumentType.PASSPORT ? "passport" : (documentType == DocumentType.IDENTITY_CARD_TD1 ? "id_card" : "drivers_license");
        storeSessionValue("document_selected", documentTypeName);
    }
}
