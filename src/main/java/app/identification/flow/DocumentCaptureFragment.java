/*
 * Runs one document capture step. onViewCreated starts a configured capture flow through ReadIDUI
 * with an activity-result launcher, and onReadIDResult sends the outcome by result code to
 * handleFailure or onReadIDSuccess. The success checks run in a fixed order: expiry, then issuing
 * country, then chip verification. The first rejection stores a "document_rejected" session value
 * and shows a dialog whose callbacks exit or restart as a VIZ-only flow. Results are read from the
 * static ReadIDData and ReadIDUI stores, which startReadIDFlow clears before each launch. While
 * the flow runs, getHeaderOverride adds trackers that update per-screen top bars, and
 * onReadIDResult clears those trackers.
 */
package app.identification.flow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ReadIDUI;
import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DateSeparator;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference;
import com.pelmelin.core.configuration.Language;
import com.pelmelin.core.configuration.NFCResultDataMode;
import com.pelmelin.core.configuration.NFCResultScreenConfiguration;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ScreenPresented;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.interfaces.UIViewOverrides;
import com.pelmelin.core.results.Failure;
import com.pelmelin.core.results.FailureReason;
import com.pelmelin.core.results.Screen;
import com.pelmelin.mrz.flows.VIZOnlyBothSidesFlow;
import com.pelmelin.mrz.results.VIZResult;
import com.pelmelin.nfc.flows.NFCWithVIZBothSidesFlow;
import com.pelmelin.nfc.flows.NFCWithVIZFallbackFlow;
import com.pelmelin.nfc.results.NFCResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ui.binding.FragmentReadidUiBinding;
import app.clientsession.ClientServerSession;
import navigation.FlowNavigator;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.onboarding.OnboardingApplication;
import nl.galtatia.onboarding.components.ProgressStepView;
import nl.zalvotix.identificeren.R;

import passport.AppLogger;
import passport.DocumentDates;

/**
 * Runs the document capture step: it launches the ReadID flow, then reads its result to go on to
 * the face intro, go on to the photo check with only the printed sides, offer a VIZ-only
 * retry, or show an error. It also supplies the header shown inside the ReadID screens.
 */
public class DocumentCaptureFragment extends BaseIdentificationFragment implements UIViewOverrides {

    /**
     * Tag passed to every AppLogger call in this class.
     */
    private static final String logTag = DocumentCaptureFragment.class.getCanonicalName();

    /**
     * Set in onCreateView and nulled in onDestroyView, so it is only valid while the fragment's
     * view exists.
     */
    private FragmentReadidUiBinding binding;
    /**
     * Final and assigned in the constructor, so one launcher serves the first launch and every
     * retry.
     */
    private final ActivityResultLauncher<Intent> flowLauncher;

    public DocumentCaptureFragment() {
        // Registration happens at construction because AndroidX requires registerForActivityResult
        // before the fragment reaches CREATED and throws IllegalStateException otherwise.
        flowLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onReadIDResult(result));
    }

    /**
     * A null VIZResult counts as not captured, so callers can pass a missing result straight in.
     */
    private boolean hasBothSidesCaptured(VIZResult vizResult) {
        return vizResult != null && vizResult.getFrontCaptureResult() != null && vizResult.getBackCaptureResult() != null;
    }

    /**
     * A driving licence selection accepts both the EU and the generic type and yields a
     * two-element list. Any other documentType yields a one-element list of itself.
     */
    private List<DocumentType> getAllowedDocumentTypes() {
        if (documentType == DocumentType.DRIVING_LICENCE)
            return Arrays.asList(DocumentType.EU_DRIVING_LICENCE, DocumentType.DRIVING_LICENCE);

        return Collections.singletonList(documentType);
    }

    /**
     * Returns true and shows the expired dialog when DocumentDates reports expiry. The birth date
     * and session are passed along with the expiry date, and both values are cast to String.
     */
    private boolean checkDocumentExpired(ConsolidatedIdentityData consolidatedIdentityData, ReadIDSession readIDSession) {
        String dateOfExpiry = (String) consolidatedIdentityData.getDateOfExpiry().getValue();
        String dateOfBirth = (String) consolidatedIdentityData.getDateOfBirth().getValue();
        boolean expired = DocumentDates.isExpired(dateOfExpiry, dateOfBirth, readIDSession);
        AppLogger.logVerbose(logTag, "checking if document is expired: " + expired);

        if (expired) {
            showErrorDialog(
                R.string.document_error_title, R.string.document_error_message_expired,
                R.string.dialog_button_close_app, R.string.dialog_button_try_again,
                (dialog, which) -> onCloseExpiredDocument(dialog, which)
            );
        }

        return expired;
    }

    /**
     * A passport or any other non-TD1 type always returns false. For a TD1 card with NO_CHIP, the
     * result is true if both front and back were captured and false if only the front was.
     */
    private boolean canContinueAfterFailure(FailureReason failureReason) {
        if (documentType != DocumentType.IDENTITY_CARD_TD1)
            return false;

        boolean validFailureReason = false;
        // A null reason leaves validFailureReason false. The guard is needed because switching on
        // a null enum throws NullPointerException.
        if (failureReason != null) {
            switch (failureReason) {
                case USER_CANCELLED:
                case NFC_ACCESS_CONTROL_ERROR:
                case NFC_ERROR:
                case NO_CHIP:
                case UNSUPPORTED_DOCUMENT:
                case WRONG_DOCUMENT_TYPE:
                    validFailureReason = true;
            }
        }

        if (!validFailureReason)
            return false;

        // The capture result comes from the shared ReadIDData store, not from the activity result.
        VIZResult vizResult = ReadIDData.getResult(VIZResult.class);
        boolean result = hasBothSidesCaptured(vizResult);

        if (!result)
            AppLogger.logVerbose(logTag, "ReadID UI returned failure and did not capture both sides of the id card");

        return result;
    }

    // Returns true when the issuing country is not allowed (an error dialog is shown then).
    private boolean isIssuingCountryAllowed(ConsolidatedIdentityData consolidatedIdentityData) {
        boolean allowedCountry = false;

        String issuingCountry = (String) consolidatedIdentityData.getIssuingCountry().getValue();
        // A missing issuing country is treated as allowed, so no dialog is shown.
        if (issuingCountry == null) {
            allowedCountry = true;
        } else {
            OnboardingApplication application = OnboardingApplication.getInstance();

            // Copied into a new list, so the extra code added below leaves the application's list
            // unchanged.
            List<String> nationalities = new ArrayList<>(application.getNationalities());

            // With cookie sharing enabled, "UTO" is also accepted. The contains check keeps it
            // from being added twice.
            if (isCookieSharingEnabled()) {
                if (!nationalities.contains("UTO")) {
                    nationalities.add("UTO");
                }
            }

            // Exact, case-sensitive match against each allowed code; the loop stops at the first
            // hit.
            for (String currentNationality : nationalities) {
                if (issuingCountry.equals(currentNationality)) {
                    allowedCountry = true;
                    break;
                }
            }
        }

        AppLogger.logVerbose(logTag, "checking if country is allowed: " + allowedCountry);

        if (!allowedCountry) {
            showErrorDialog(
                R.string.document_error_title, R.string.document_error_message_not_allowed,
                R.string.dialog_button_close_app, R.string.dialog_button_try_again,
                (dialog, which) -> onCloseNotAllowedCountry(dialog, which)
            );
            // Returning true here makes onReadIDSuccess store "invalid_country".
            return true;
        }

        return false;
    }

    private void onReadIDResult(ActivityResult activityResult) {
        // Drops the trackers added by getHeaderOverride, so top bars from the finished flow stop
        // receiving events.
        OnboardingApplication.getInstance().clearTrackers();

        int resultCode = activityResult.getResultCode();
        // Read for every result code but used only when the result is RESULT_CANCELED.
        Failure failure = ReadIDUI.getFailure();

        if (resultCode == Activity.RESULT_CANCELED) {
            // A canceled result may carry no Failure. The reason is then null, and handleFailure
            // turns it into a generic error with retry.
            FailureReason failureReason = failure != null ? failure.getFailureReason() : null;

            AppLogger.logVerbose(logTag, "ReadID UI finished with result CANCELED");
            AppLogger.logVerbose(logTag, "  failure reason: " + failureReason);

            handleFailure(failureReason);
        } else if (resultCode == Activity.RESULT_OK) {
            AppLogger.logVerbose(logTag, "ReadID UI finished with result OK");

            onReadIDSuccess();
        } else {
            AppLogger.logDebug(logTag, "ReadID UI finished with unexpected result code " + resultCode);

            // Any result code other than OK or CANCELED gets the generic error without a retry
            // callback.
            showGenericError();
        }
    }

    /**
     * Reasons that canContinueAfterFailure accepts go on to the photo check, not to the exit paths
     * below. The same reasons reach the switch only when continuing is not possible.
     */
    private void handleFailure(FailureReason failureReason) {
        if (canContinueAfterFailure(failureReason)) {
            // Read again from the store; canContinueAfterFailure has already confirmed that it
            // holds both sides.
            VIZResult vizResult = ReadIDData.getResult(VIZResult.class);

            AppLogger.logVerbose(logTag, "ReadID UI returned failure but both sides of the id card were captured, continue to Onfido");

            FragmentActivity activity = getActivity();
            // If the host activity is not a FlowNavigator, the method returns and the fragment
            // stays where it is.
            if (!(activity instanceof FlowNavigator)) {
                return;
            }

            FlowNavigator navigator = (FlowNavigator) activity;

            ReadIDSession readIDSession = vizResult == null ? null : vizResult.getReadIDSession();
            // The session must be a ClientServerSession before it is stored on the application;
            // instanceof also rejects null.
            if (!(readIDSession instanceof ClientServerSession)) {
                AppLogger.logDebug(logTag, "Unexpected error: readIDSession is not a ClientServerReadIDSession");

                showGenericError();
                return;
            }

            ClientServerSession clientSession = (ClientServerSession) readIDSession;
            // Sets the application session before navigating, the same as on the success path.
            OnboardingApplication.getInstance().setSession(clientSession);

            Bundle args = getSafeArguments();
            navigator.nextTo(OpticalValidationFragment.class, args);
        } else if (failureReason == null) {
            showGenericErrorWithRetry(
                (dialog, which) -> onRetryGenericError(dialog, which)
            );
        } else {
            switch (failureReason) {
                // USER_CANCELLED reaches this case only when the card cannot continue, for example
                // a non-TD1 document or one captured side.
                case USER_CANCELLED:
                case CAMERA_PERMISSION_DENIED:
                    exitOnError();
                    break;
                case CONNECTION_ERROR:
                    // Connection errors go back to document selection instead of to the start.
                    exitToPreviousOnConnectionError();
                    break;
                case NFC_ACCESS_CONTROL_ERROR:
                case NFC_ERROR:
                case NO_CHIP:
                case UNSUPPORTED_DOCUMENT:
                case WRONG_DOCUMENT_TYPE:
                    exitOnError();
                    break;
                case BACKGROUND_TIMEOUT:
                case SESSION_EXPIRED:
                    // Background timeouts and expired sessions share one dialog, whose callback
                    // goes back to document selection.
                    showSessionExpiredDialog(
                        (dialog, which) -> onExitAfterTimeout(dialog, which)
                    );
                    break;
                case AUTHORISATION_ERROR:
                    showGenericErrorNoRetry();
                    break;
                case SERVER_SESSION_ERROR:
                    // The server-error retry restarts the full flow, not the VIZ-only one.
                    showGenericErrorWithRetry(
                        (dialog, which) -> onRetryServerError(dialog, which)
                    );
                    break;
                case SSL_ERROR:
                    showPinningError();
                    break;
                case TOO_MANY_REQUESTS:
                    showServiceUnavailable();
                    break;
                default:
                    // Any reason not listed above gets a retry that restarts the full flow.
                    showGenericErrorWithRetry(
                        (dialog, which) -> onRetryGenericError(dialog, which)
                    );
                    break;
            }
        }
    }

    private void onReadIDSuccess() {
        // The session comes from the NFC result when there is one, else from the VIZ result. With
        // neither, it stays null and the instanceof check below fails.
        NFCResult nfcResult = ReadIDData.getResult(NFCResult.class);
        VIZResult vizResult = ReadIDData.getResult(VIZResult.class);

        ReadIDSession readIDSession = null;
        if (nfcResult != null) {
            readIDSession = nfcResult.getReadIDSession();
        } else if (vizResult != null) {
            readIDSession = vizResult.getReadIDSession();
        }

        if (!(readIDSession instanceof ClientServerSession)) {
            AppLogger.logDebug(logTag, "Unexpected error: readIDSession is not a ClientServerReadIDSession");

            showGenericError();
            return;
        }

        ClientServerSession clientSession = (ClientServerSession) readIDSession;

        // Expiry, country and clone detection are all read from this consolidated data.
        ConsolidatedIdentityData consolidatedIdentityData = clientSession.getConsolidatedIdentityData();
        if (consolidatedIdentityData == null) {
            AppLogger.logDebug(logTag, "Unexpected error: No consolidatedIdentityData found in ReadID session");

            showGenericError();
            return;
        }

        // Each check shows its own dialog, and the chain stops at the first rejection. For
        // example, an expired document from a disallowed country gets only the expired dialog and
        // stores "expired".
        if (checkDocumentExpired(consolidatedIdentityData, readIDSession)) {
            storeSessionValue("document_rejected", "expired");
        } else if (isIssuingCountryAllowed(consolidatedIdentityData)) {
            storeSessionValue("document_rejected", "invalid_country");
        } else if (nfcResult == null || hasChipVerificationFailure(readIDSession.getNFCSession(), consolidatedIdentityData)) {
            // With both sides photographed, a chip failure or missing chip read goes on to the
            // photo check instead of rejecting.
            if (hasBothSidesCaptured(vizResult)) {
                AppLogger.logVerbose(logTag, (nfcResult != null ? "NFC cloning failure detected" : "No NFC result from UI") + " but both sides of the document were captured, continue to Onfido");

                FragmentActivity activity = getActivity();
                if (!(activity instanceof FlowNavigator)) {
                    return;
                }

                FlowNavigator navigator = (FlowNavigator) activity;

                OnboardingApplication.getInstance().setSession(clientSession);

                Bundle args = getSafeArguments();
                navigator.nextTo(OpticalValidationFragment.class, args);
            } else {
                AppLogger.logVerbose(
                    logTag,
                    (nfcResult != null ? "NFC cloning failure detected" : "No NFC result from UI") + " and only one side of the document was captured, ask user to continue with VIZOnlyBothSides flow"
                );

                // With only one side, the try-again callback restarts as a VIZ-only flow and
                // records an optical dropout.
                showErrorDialog(
                    R.string.document_error_title, R.string.document_error_message_generic,
                    R.string.dialog_button_close_app, R.string.dialog_button_try_again,
                    (dialog, which) -> onRetryVizOnlyDialog(dialog, which)
                );
            }
        } else {
            AppLogger.logVerbose(logTag, "Result from ReadID UI seems ok, continue to jalleLor");

            // All checks passed: store the session and go on to the face intro.
            FragmentActivity activity = getActivity();
            if (!(activity instanceof FlowNavigator)) {
                return;
            }

            FlowNavigator navigator = (FlowNavigator) activity;

            OnboardingApplication.getInstance().setSession(clientSession);

            Bundle args = getSafeArguments();
            navigator.nextTo(FaceIntroFragment.class, args);
        }
    }

    /**
     * Precondition: nfcSession and its verification status are non-null. The CS check only applies
     * when isReadIdFlow() is true, while HT and DS are always checked. The first failing check
     * wins. Every failure except cloning is stored as "pa_failed".
     */
    private boolean hasChipVerificationFailure(NFCSession nfcSession, ConsolidatedIdentityData consolidatedIdentityData) {
        AppLogger.logVerbose(logTag, "Checking for chip verification failures");

        // Dereferenced without a null check, as the precondition requires.
        VerificationStatus verificationStatus = nfcSession.getVerificationStatus();

        if (isReadIdFlow() && !verificationStatus.isCSSucceeded()) {
            storeSessionValue("document_rejected", "pa_failed");
            AppLogger.logVerbose(logTag, "  CS failed");
            return true;
        } else if (!verificationStatus.isHTSucceeded()) {
            AppLogger.logVerbose(logTag, "  HT failed");
            storeSessionValue("document_rejected", "pa_failed");
            return true;
        } else if (!verificationStatus.isDSSucceeded()) {
            AppLogger.logVerbose(logTag, "  DS failed");
            storeSessionValue("document_rejected", "pa_failed");
            return true;
        } else if (consolidatedIdentityData.getChipCloneDetection().getValue() == ConsolidatedIdentityData.OptionalStatus.FAILED) {
            AppLogger.logVerbose(logTag, "  cloning failed");
            storeSessionValue("document_rejected", "cloning_failed");
            return true;
        }

        AppLogger.logVerbose(logTag, "  no failures");
        return false;
    }

    /**
     * Goes back to InvisibleTopBarFragment. Nothing happens if the host activity is not a
     * FlowNavigator.
     */
    private void exitToStart() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FlowNavigator)) {
            return;
        }
        FlowNavigator navigator = (FlowNavigator) activity;
        navigator.backTo(InvisibleTopBarFragment.class);
    }

    /**
     * Like exitToStart but goes back to DocumentSelectionFragment; used for connection errors and
     * timeouts.
     */
    private void exitToPreviousStep() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FlowNavigator)) {
            return;
        }
        FlowNavigator navigator = (FlowNavigator) activity;
        navigator.backTo(DocumentSelectionFragment.class);
    }

    /**
     * Only ScreenPresented events are acted on. The update is posted to the main looper, so view
     * changes run on the UI thread whatever thread delivers the event.
     */
    private void onScreenEvent(Context context, View view, Screen currentScreen, ReadIDEvent event) {
        if (event instanceof ScreenPresented) {
            new Handler(Looper.getMainLooper()).post(() -> onScreenPresented(context, view, currentScreen, event));
        }
    }

    /**
     * Returns early without an activity. Otherwise it picks a flow: VIZ-only when asked or when
     * NFC is unavailable, a both-sides NFC flow for TD1 cards, and an NFC flow with VIZ fallback
     * for everything else.
     */
    private void startReadIDFlow(boolean vizOnly) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        Flow flow;
        if (vizOnly || !isNfcAvailable()) {
            flow = new VIZOnlyBothSidesFlow();
            AppLogger.logVerbose(logTag, "Starting new VIZOnlyBothSidesFlow");

            VIZOnlyBothSidesFlow vizOnlyBothSidesFlow = (VIZOnlyBothSidesFlow) flow;
            // Document selection is turned off because the type is already fixed by documentType
            // and getAllowedDocumentTypes.
            vizOnlyBothSidesFlow.setShouldShowDocumentSelection(false);
            vizOnlyBothSidesFlow.setAllowedDocumentTypes(getAllowedDocumentTypes());
            vizOnlyBothSidesFlow.setShouldShowVIZResult(false);
            vizOnlyBothSidesFlow.setShouldShowVIZConfirmation(true);
            vizOnlyBothSidesFlow.setShouldRequirePersonalNumber(true);
        } else if (documentType == DocumentType.IDENTITY_CARD_TD1) {
            flow = new NFCWithVIZBothSidesFlow();
            AppLogger.logVerbose(logTag, "Starting new nfcWithVIZBothSidesFlow");

            NFCWithVIZBothSidesFlow nfcWithVIZBothSidesFlow = (NFCWithVIZBothSidesFlow) flow;
            nfcWithVIZBothSidesFlow.setShouldShowDocumentSelection(false);
            nfcWithVIZBothSidesFlow.setAllowedDocumentTypes(getAllowedDocumentTypes());
            nfcWithVIZBothSidesFlow.setShouldShowVIZResult(false);
            nfcWithVIZBothSidesFlow.setShouldShowVIZConfirmation(true);
            nfcWithVIZBothSidesFlow.setShouldRequirePersonalNumber(true);
            nfcWithVIZBothSidesFlow.setAccessControlOption(AccessControlOption.AUTO);
            // The user may skip chip reading after 3 attempts; the same limit is set in the
            // fallback flow below.
            nfcWithVIZBothSidesFlow.setAllowSkipReadingAfterAttempts(3);
            nfcWithVIZBothSidesFlow.setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference.DISABLED);

            // The result screen config is changed through the object the flow returns, not through
            // a flow setter.
            NFCResultScreenConfiguration nfcResultConfig = nfcWithVIZBothSidesFlow.getNFCResultScreenConfiguration();
            nfcResultConfig.setShouldShowVerificationResult(false);
            nfcResultConfig.setNFCResultDataMode(NFCResultDataMode.SIMPLE);

        } else {
            flow = new NFCWithVIZFallbackFlow();
            AppLogger.logVerbose(logTag, "Starting new NFCWithVIZFallbackFlow");

            NFCWithVIZFallbackFlow nfcWithVIZFallbackFlow = (NFCWithVIZFallbackFlow) flow;
            nfcWithVIZFallbackFlow.setShouldShowDocumentSelection(false);
            nfcWithVIZFallbackFlow.setAllowedDocumentTypes(getAllowedDocumentTypes());
            nfcWithVIZFallbackFlow.setShouldShowVIZResult(false);
            nfcWithVIZFallbackFlow.setShouldShowVIZConfirmation(true);
            nfcWithVIZFallbackFlow.setShouldRequirePersonalNumber(true);
            nfcWithVIZFallbackFlow.setAccessControlOption(AccessControlOption.AUTO);
            nfcWithVIZFallbackFlow.setAllowSkipReadingAfterAttempts(3);
            nfcWithVIZFallbackFlow.setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference.DISABLED);

            NFCResultScreenConfiguration nfcResultConfig = nfcWithVIZFallbackFlow.getNFCResultScreenConfiguration();
            nfcResultConfig.setShouldShowVerificationResult(false);
            nfcResultConfig.setNFCResultDataMode(NFCResultDataMode.SIMPLE);
        }

        // The settings from here on apply to whichever of the three flows was chosen.
        flow.setLanguage(Language.NL);
        // 1000 * 60 * 60 evaluates to 3,600,000.
        flow.setBackgroundTimeout(1000 * 60 * 60);
        flow.setInstructionsPlayCount(3);
        flow.setShouldOnlyShowInstructionsOnFirstUse(false);
        // Screenshots are allowed under the same condition as external navigation.
        flow.setShouldAllowScreenshots(isExternalNavigationAllowed());
        flow.setBaseURL(getReadIdBaseUrl());
        flow.setAccessKey(accessKey);
        flow.setShouldUsePinning(shouldClearCache());
        flow.setOpaqueID(OnboardingApplication.getInstance().getOpaqueId());
        // Masking uses the same isReadIdFlow condition that adds the CS check in
        // hasChipVerificationFailure.
        flow.setShouldMaskPersonalData(isReadIdFlow());
        flow.setDateFormat(DateFormat.DDMMYY);
        flow.setDateSeparator(DateSeparator.HYPHENS);
        flow.setReadIDTracker(OnboardingApplication.getInstance());

        UIResources uiResources = new UIResources();
        // Registers this fragment as the view override provider, so the ReadID screens call
        // getHeaderOverride.
        uiResources.setUIViewOverrides(this);
        flow.setUIResources(uiResources);

        // Cleared before the intent is created, so onReadIDResult does not read data left over
        // from an earlier run.
        ReadIDUI.clearAllData();

        Intent intent = ReadIDUI.createIntent(activity, flow);
        flowLauncher.launch(intent);

        // Called after launch so the slide animation applies to the ReadID activity's entry.
        activity.overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left);
    }

    private void retryWithVizOnly() {
        // Records the dropout, then restarts with vizOnly true, which forces VIZOnlyBothSidesFlow
        // even when NFC is available.
        storeSessionValue("optical_dropout", "optical_reject");
        startReadIDFlow(true);
    }

    private void updateTopBar(Context context, View view, Screen currentScreen, ScreenPresented screenPresented) {
        // Both views are looked up by id and skipped when the inflated layout lacks them.
        TextView tvTitle = view.findViewById(R.id.topBarTitle);
        ProgressStepView progressStepView = view.findViewById(R.id.progressStep);

        // The title is set only when getTitle is non-null; the text comes from resolveTitle.
        if (tvTitle != null && (getTitle() != null)) {
            tvTitle.setText(resolveTitle(context));
        }

        if (progressStepView != null) {
            // Max is the attempt count plus the maximum attempts; for example, 1 and 3 give 4.
            progressStepView.setMax(OnboardingApplication.getInstance().getAttemptCount() + OnboardingApplication.getInstance().getMaxAttempts());
            progressStepView.setProgress(getProgressForScreen(currentScreen));
            // The bar is hidden but keeps its space on the screen named "nfc_read", and is visible
            // on every other screen.
            progressStepView.setVisibility("nfc_read".equals(screenPresented.getScreen()) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private int getProgressForScreen(Screen currentScreen) {
        // Maps screens to steps 1 to 4. For example, NFC_READ gives 3 and any unlisted screen
        // gives 1; a null screen would throw in the switch.
        switch (currentScreen) {
            case VIZ_CONFIRMATION:
                return 2;
            case NFC_ANIMATION:
            case NFC_READ:
                return 3;
            case NFC_RESULT:
                return 4;
            default:
                return 1;
        }
    }

    private void onScreenPresented(Context context, View view, Screen currentScreen, ReadIDEvent event) {
        // The cast holds because onScreenEvent posts only ScreenPresented events.
        updateTopBar(context, view, currentScreen, (ScreenPresented) event);
    }

    @Override
    public Bundle buildArguments() {
        // Returns null; this fragment builds its navigation arguments with getSafeArguments inside
        // the result handlers.
        return null;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        // No fixed back destination; exits go through exitToStart or exitToPreviousStep.
        return null;
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        // No fixed next destination; onReadIDSuccess and handleFailure pick
        // OpticalValidationFragment or FaceIntroFragment.
        return null;
    }

    @Override
    public int getStepNumber() {
        return 1;
    }

    @Override
    public View getHeaderOverride(ViewGroup container, Screen currentScreen) {
        // Each call inflates a fresh top bar and adds a tracker bound to it and to the given
        // screen. These trackers build up until onReadIDResult clears them.
        Context context = container.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.top_bar_fragment, container, false);

        OnboardingApplication.getInstance().addTracker(event -> {
            onScreenEvent(context, view, currentScreen, event);
        });

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created while the fragment is not attached.
        if (!isAdded())
            return null;

        binding = FragmentReadidUiBinding.inflate(inflater, container, false);
        RelativeLayout view = binding.getRoot();

        setupButtonBar(view, 0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the flow only on first creation. After recreation, the registered launcher
        // delivers the pending result instead of a second flow starting.
        if (savedInstanceState == null) {
            startReadIDFlow(false);
        }
    }

    private void exitOnError() {
        // Navigation is posted to handler instead of running directly inside the result or dialog
        // callback.
        handler.post(() -> exitToStart());
    }

    /**
     * Also used by the timeout dialog, so both cases go back to document selection.
     */
    private void exitToPreviousOnConnectionError() {
        handler.post(() -> exitToPreviousStep());
    }

    /**
     * Expired documents and disallowed countries both exit to the start; the dialog and button
     * arguments are ignored.
     */
    private void onCloseExpiredDocument(DialogInterface dialog, int which) {
        exitOnError();
    }

    private void onCloseNotAllowedCountry(DialogInterface dialog, int which) {
        exitOnError();
    }

    /**
     * A timeout goes back to document selection, the same as a connection error.
     */
    private void onExitAfterTimeout(DialogInterface dialog, int which) {
        exitToPreviousOnConnectionError();
    }

    /**
     * Restarts with vizOnly false, so NFC is tried again when it is available.
     */
    private void onRetryServerError(DialogInterface dialog, int which) {
        startReadIDFlow(false);
    }

    /**
     * The same full restart as the server-error retry.
     */
    private void onRetryGenericError(DialogInterface dialog, int which) {
        startReadIDFlow(false);
    }

    /**
     * Starts the VIZ-only flow, the only path that records the optical dropout.
     */
    private void onRetryVizOnlyDialog(DialogInterface dialog, int which) {
        retryWithVizOnly();
    }
}
