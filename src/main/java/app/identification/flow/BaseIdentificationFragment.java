/*
 * Runs the shared part of an identification step screen that sits on top of a web-view fragment.
 * On a fresh start it reads the document, validation and authentication types and the credentials
 * from its arguments; after recreation it reads them from saved state. It wires the top bar,
 * progress bar and next button to the hosting FlowNavigator activity. It also sends the
 * prepare_identification request through AppStatusClient, which reports back through the
 * ResponseListener callbacks, and turns failures into modal dialogs that either retry, go back or
 * finish the activity.
 */
package app.identification.flow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pelmelin.core.configuration.DocumentType;

import app.identification.AppStatusClient;
import app.identification.RequestResult;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import model.AuthenticationType;
import model.ValidationType;

import navigation.FlowNavigator;
import callbacks.ResponseListener;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.onboarding.OnboardingApplication;
import nl.galtatia.onboarding.components.ProgressStepView;
import nl.zalvotix.identificeren.R;

import passport.AppLogger;
import passport.ScreenSecurity;

@SuppressWarnings("WeakerAccess")
public abstract class BaseIdentificationFragment extends BaseWebViewFragment implements ResponseListener {
  @SuppressWarnings("unused")
  private static final String TAG = BaseIdentificationFragment.class.getCanonicalName();

  /**
   * Keys of the arguments bundle, read only in onCreate when there is no saved state; the enum
   * values travel as ordinals.
   */
  private static final String ARGUMENT_ACCESS_KEY = "argument_access_key";
  private static final String ARGUMENT_COOKIES = "argument_cookies";
  private static final String ARGUMENT_DOCUMENT_TYPE = "argument_document_type";
  private static final String ARGUMENT_VALIDATION_TYPE = "argument_validation_type";
  private static final String ARGUMENT_AUTHENTICATION_TYPE = "argument_authentication_type";
  /**
   * Keys of the saved-state bundle; ordinals are stored, so reordering an enum's constants changes
   * what an already saved bundle restores to.
   */
  private static final String INSTANCE_STATE_DOCUMENT_TYPE = "instance_state_document_type";
  private static final String INSTANCE_STATE_VALIDATION_TYPE = "instance_state_validation_type";
  private static final String INSTANCE_STATE_AUTHENTICATION_TYPE = "instance_state_authentication_type";
  private static final String INSTANCE_STATE_ACCESS_KEY = "instance_state_access_key";
  private static final String INSTANCE_STATE_COOKIES = "instance_state_cookies";
  String accessKey;
  String cookies;
  DocumentType documentType = DocumentType.PASSPORT;
  ValidationType validationType = ValidationType.DIGITAL;
  AuthenticationType authenticationType = AuthenticationType.NONE;
  /**
   * Bound to the looper of the thread that builds the fragment; every pending callback is dropped
   * in onDestroyView so none runs against a destroyed view.
   */
  final Handler handler = new Handler();
  AppStatusClient client;
  /**
   * Set by createClient when the client constructor throws CertificateException, in which case
   * client stays null.
   */
  boolean certificateError = false;
  /**
   * Holds the one dialog currently owned by this fragment, so a new dialog can replace it and
   * onDestroyView can dismiss it.
   */
  AlertDialog dialog;
  View topBar;
  Button nextButton;
  protected ProgressBar progressBar;

  private static void runOnNegative(Runnable r, DialogInterface dialog, int which) {
    r.run();
  }

  private void finishActivity(DialogInterface dialog, int which) {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  private void finishActivityOnCancel(DialogInterface dialog) {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  /**
   * The activity is the one captured in setupButtonBar; if it is not a FlowNavigator the click
   * does nothing.
   */
  private void onNextClicked(Activity activity, View v) {
    if (activity instanceof FlowNavigator) {
      ((FlowNavigator) activity).nextTo(getNextDestination(), buildArguments());
    }
  }

  /**
   * Used as the retry action of showGenericError: it goes back to the InvisibleTopBarFragment
   * entry of the flow rather than repeating the request.
   */
  private void navigateToPrevious(DialogInterface dialog, int which) {
    FragmentActivity activity = getActivity();
    if (activity instanceof FlowNavigator) {
      ((FlowNavigator) activity).backTo(InvisibleTopBarFragment.class);
    }

  }

  @SuppressWarnings({"OverlyComplexMethod", "ObjectEquality"})
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over arguments, so values changed after creation survive recreation; a
    // missing key falls back to the current field value.
    if (savedInstanceState != null) {
      documentType = DocumentType.values()[savedInstanceState.getInt(INSTANCE_STATE_DOCUMENT_TYPE, documentType.ordinal())];
      validationType = ValidationType.values()[savedInstanceState.getInt(INSTANCE_STATE_VALIDATION_TYPE, validationType.ordinal())];
      authenticationType = AuthenticationType.values()[savedInstanceState.getInt(INSTANCE_STATE_AUTHENTICATION_TYPE, authenticationType.ordinal())];
      accessKey = savedInstanceState.getString(INSTANCE_STATE_ACCESS_KEY, accessKey);
      cookies = savedInstanceState.getString(INSTANCE_STATE_COOKIES, cookies);
    } else {
      Bundle arguments = getSafeArguments();

      // A default of -1 marks an absent key; any index below zero or at or above values().length
      // keeps the field's default, e.g. a document index of -1 leaves PASSPORT.
      int documentIndex = arguments.getInt(ARGUMENT_DOCUMENT_TYPE, -1);
      if (documentIndex >= 0 && documentIndex < DocumentType.values().length) {
        documentType = DocumentType.values()[documentIndex];
      }
      int validationIndex = arguments.getInt(ARGUMENT_VALIDATION_TYPE, -1);
      if (validationIndex >= 0 && validationIndex < ValidationType.values().length) {
        validationType = ValidationType.values()[validationIndex];
      }
      int authenticationIndex = arguments.getInt(ARGUMENT_AUTHENTICATION_TYPE, -1);
      if (authenticationIndex >= 0 && authenticationIndex < AuthenticationType.values().length) {
        authenticationType = AuthenticationType.values()[authenticationIndex];
      }
      accessKey = arguments.getString(ARGUMENT_ACCESS_KEY);
      cookies = arguments.getString(ARGUMENT_COOKIES);

      AppLogger.logVerbose(TAG, "ARGUMENTS:");

      // Dumps every argument at verbose level for debugging; only the two credential keys are
      // masked, so any other value is logged as its toString.
      for (String key : arguments.keySet()) {
        Object o = arguments.get(key);
        // Access key and cookies are credentials and are not written to the log
        boolean secret = ARGUMENT_ACCESS_KEY.equals(key) || ARGUMENT_COOKIES.equals(key);
        AppLogger.logVerbose(TAG, key + "=" + (secret ? "<hidden>" : (o != null ? o.toString() : "null")));
      }
    }
  }

  @Override
  public void onDestroyView() {
    // A null token removes all callbacks and messages of this handler, not only ones posted with a
    // given token.
    handler.removeCallbacksAndMessages(null);
    if (topBar != null) {
      topBar.setOnClickListener(null);
      topBar = null;
    }
    // Dismissing here keeps a dialog from outliving the view and leaking its window.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt(INSTANCE_STATE_DOCUMENT_TYPE, documentType.ordinal());
    savedInstanceState.putInt(INSTANCE_STATE_VALIDATION_TYPE, validationType.ordinal());
    savedInstanceState.putInt(INSTANCE_STATE_AUTHENTICATION_TYPE, authenticationType.ordinal());
    savedInstanceState.putString(INSTANCE_STATE_ACCESS_KEY, accessKey);
    savedInstanceState.putString(INSTANCE_STATE_COOKIES, cookies);
  }

  // CHECKSTYLE:COMPLEXITY OFF
  @Override
  public void onStart() {
    super.onStart();

    // FaceCaptureFragment is checked first, so it gets GONE even if it also extends
    // InvisibleTopBarFragment; InvisibleTopBarFragment gets INVISIBLE, which keeps the bar's
    // layout space; all others show it.
    boolean hideTopBar = this instanceof InvisibleTopBarFragment;
    boolean hideInvisibleToolbar = this instanceof FaceCaptureFragment;
    if (topBar != null) {
      topBar.setVisibility(hideInvisibleToolbar ? View.GONE : (hideTopBar ? View.INVISIBLE : View.VISIBLE));
      updateTopBar();
    }
  }
  // CHECKSTYLE:COMPLEXITY ON

  protected String getTitle() {
    return resolveTitle(getContext());
  }

  /**
   * Update the titlebar if available
   */
  private void updateTopBar() {
    // Either view may be absent from the bar's layout, in which case that part is skipped.
    TextView titleView = topBar.findViewById(R.id.topBarTitle);
    ProgressStepView progressStepView = topBar.findViewById(R.id.progressStep);

    if (titleView != null && getTitle() != null) {
      titleView.setText(getTitle());
    }

    if (progressStepView != null) {
      // The maximum is attempts made plus allowed attempts, e.g. 1 attempt made and 3 allowed
      // gives 4 steps.
      progressStepView.setMax
          (OnboardingApplication.getInstance().getAttemptCount()
              + OnboardingApplication.getInstance().getMaxAttempts());

      progressStepView.setProgress(getStepNumber());
    }
  }

  /**
   * Gets the currently set arguments or an empty Bundle. Does not return null.
   *
   * @return valid, potentially empty Bundle.
   */
  Bundle getSafeArguments() {
    Bundle arguments = super.getArguments();
    return arguments != null ? arguments : new Bundle();
  }

  /**
   * A non-null application reference is used as title before anything else; without it, a null
   * context yields an empty title and otherwise the authentication type picks a string resource.
   */
  protected String resolveTitle(Context context) {
    String title = OnboardingApplication.getInstance().getReference();

    if (title != null) {
      return title;
    } else if (context == null) {
      return "";
    }

    switch (authenticationType) {
      case RABO_LOGIN:
        return context.getString(R.string.title_progress_18);
      case CODE:
        return context.getString(R.string.title_progress_code);
      case NEW_TO_BANK:
        return context.getString(R.string.title_progress_new_to_bank);
      case NONE:
        return "";
    }

    return "";
  }

  @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
  private void onRetryClicked(DialogInterface dialog, int which) {
    startIdentification2();
  }

  /**
   * Must run before startIdentification2, which calls the client without a null check; with no
   * context no client is built and no error is shown.
   */
  void createClient() {
    try {
      if (getContext() != null) {
        client = new AppStatusClient(getContext(), this);
      }
    } catch (CertificateException e) {
      certificateError = true;
      showPinningError();
    }
  }

  // CHECKSTYLE:COMPLEXITY OFF
  @SuppressWarnings("CollectionWithoutInitialCapacity")
  protected void setupButtonBar(View view, int buttonTextId) {
    Context context = getContext();

    if (view == null || context == null) {
      return;
    }

    // The top bar is looked up first in the fragment's view and then in the activity, and once
    // found it is kept until onDestroyView clears it.
    if (topBar == null) {
      topBar = view.findViewById(R.id.topBar);
      if (topBar == null) {
        Activity activity = getActivity();
        if (activity != null) {
          topBar = activity.findViewById(R.id.topBar);
        }
      }
    }
    if (topBar != null) {
      updateTopBar();
    }

    Activity activity = getActivity();
    if (activity != null) {
      progressBar = activity.findViewById(R.id.pbProgress);
    }

    View buttonBarView = view.findViewById(R.id.buttonBar);
    nextButton = view.findViewById(R.id.btnNext);

    // Without both the bar and the button in the layout nothing more is set up, though nextButton
    // keeps whatever the lookup returned.
    if (buttonBarView == null || nextButton == null) {
      return;
    }

    // A text id of 0 means the screen has no next button and hides the whole bar.
    if (buttonTextId == 0) {
      buttonBarView.setVisibility(View.GONE);
    } else {
      buttonBarView.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.VISIBLE);

      nextButton.setText(buttonTextId);
      nextButton.setOnClickListener(v -> onNextClicked(activity, v));
    }
  }
  // CHECKSTYLE:COMPLEXITY ON

  boolean isNetworkAvailable() {
    Context context = getContext();

    // Returns true as soon as any network advertises the internet capability; a missing context or
    // service gives false.
    if (context != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      if (connectivityManager != null) {
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
          NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
          if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  // CHECKSTYLE:COMPLEXITY:OFF
  protected boolean isNfcAvailable() {
    Context context = getContext();

    if (context != null) {
      NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);

      if (nfcManager != null) {
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        // An adapter alone is not enough: the result also requires shouldShowProgress() to return
        // true.
        if (nfcAdapter != null && shouldShowProgress()) {
          return true;
        }
      }
    }

    return false;
  }
  // CHECKSTYLE:COMPLEXITY:ON

  protected void startIdentification2() {
    // When the application is not ready the progress bar is hidden and no request is sent and no
    // error is shown.
    if (OnboardingApplication.getInstance().isReady()) {
      ReadIDSession readIDSession = OnboardingApplication.getInstance().getSession();

      // Both a reader session and cookies are needed for the request; each missing one is logged
      // separately before the generic error dialog appears.
      if (readIDSession == null || cookies == null) {
        if (readIDSession == null) {
          AppLogger.logNotice(TAG, "readIDSession is null");
        }
        if (cookies == null) {
          AppLogger.logNotice(TAG, "cookies is null");
        }

        showGenericError();
      } else {
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }

        // The outcome arrives later in onRequestComplete or onRequestError, which hide the
        // progress bar again.
        client.prepareIdentification(cookies, readIDSession.getSessionId());
      }
    } else {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A button id of 0 leaves that button out; a null context drops the request silently.
   */
  void showAlertDialog(String title, String message, int btnPosID, DialogInterface.OnClickListener positiveListener,
                       int btnNegID, DialogInterface.OnClickListener negativeListener,
                       boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
    Context context = getContext();
    if (context == null) {
      return;
    }

    // Only one dialog is kept: a showing one is dismissed before the new one replaces it in the
    // field.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);

    if (btnPosID != 0) {
      builder.setPositiveButton(btnPosID, positiveListener);
    }

    if (btnNegID != 0) {
      builder.setNegativeButton(btnNegID, negativeListener);
    }

    builder.setCancelable(isCancelable);

    if (cancelListener != null) {
      builder.setOnCancelListener(cancelListener);
    }

    dialog = builder.show();

    // The window exists only after show(), so it is secured after the dialog is displayed.
    ScreenSecurity.secureWindow(dialog.getWindow());
  }

  @SuppressWarnings("SameParameterValue")
  void showDialog(int titleResId, int messageResId, int btnPosID, DialogInterface.OnClickListener positiveListener,
                  int btnNegID, DialogInterface.OnClickListener negativeListener, boolean isCancelable,
                  DialogInterface.OnCancelListener cancelListener) {
    if (getContext() == null) {
      return;
    }

    showAlertDialog(getString(titleResId), getString(messageResId), btnPosID,
        positiveListener, btnNegID, negativeListener, isCancelable, cancelListener);
  }

  /**
   * Note the argument order: the negative id comes before the positive one. The negative button
   * and cancellation both finish the activity, and the dialog is not cancelable; a positive id of
   * 0 leaves only the closing button.
   */
  void showErrorDialog(@SuppressWarnings("SameParameterValue") int titleResId, int messageResId, int btnNegID,
                       int btnPosID, DialogInterface.OnClickListener positiveListener) {
    showDialog(titleResId, messageResId, btnPosID, positiveListener,
        btnNegID, (dialog, which) -> finishActivity(dialog, which), false, dialog -> finishActivityOnCancel(dialog));
  }

  void showDialogWithCallbacks(int titleResId, int messageResId, int btnPosID, Runnable positiveRunnable, int btnNegID, Runnable negativeRunnable) {
    // A null runnable passes a null listener, so that button just dismisses the dialog.
    showDialog(titleResId, messageResId, btnPosID, positiveRunnable == null ? null : (dialog, which) -> runOnPositive(positiveRunnable, dialog, which),
        btnNegID, negativeRunnable == null ? null : (dialog, which) -> runOnNegative(negativeRunnable, dialog, which), false, null);
  }

  private static void runOnPositive(Runnable r, DialogInterface dialog, int which) {
    r.run();
  }

  /**
   * Shows a single close-app button, since the positive id is 0.
   */
  void showPinningError() {
    showErrorDialog(
        R.string.connection_error_title,
        R.string.connection_pinning_error_message,
        R.string.dialog_button_close_app,
        0,
        null
    );
  }

  void showServiceUnavailable() {
    showErrorDialog(
        R.string.service_unavailable_title,
        R.string.service_unavailable_text,
        R.string.dialog_button_ok,
        0,
        null
    );
  }

  /**
   * The close-app button finishes the activity; the try-again button runs the given listener.
   */
  void showConnectionError(DialogInterface.OnClickListener retryListener) {
    showErrorDialog(R.string.connection_error_title,
        R.string.connection_error_message,
        R.string.dialog_button_close_app,
        R.string.dialog_button_try_again,
        retryListener
    );
  }

  void showGenericError() {
    showGenericErrorWithRetry((dialog, which) -> navigateToPrevious(dialog, which));
  }

  void showGenericErrorWithRetry(DialogInterface.OnClickListener retryListener) {
    showErrorDialog(R.string.generic_technical_error_title, R.string.generic_technical_error_message,
        R.string.dialog_button_close_app, R.string.dialog_button_try_again, retryListener);
  }

  void showGenericErrorNoRetry() {
    showErrorDialog(R.string.generic_technical_error_title, R.string.generic_technical_error_message,
        R.string.dialog_button_close_app, 0, null);
  }

  /**
   * The session and its cookies are ended before the dialog is shown, so a retry starts without
   * the previous session.
   */
  void showSessionExpiredDialog(DialogInterface.OnClickListener retryListener) {
    OnboardingApplication.getInstance().endSessionWithCookies();
    showErrorDialog(R.string.session_expired_error_title, R.string.session_expired_error_message,
        R.string.dialog_button_close_app, R.string.dialog_button_try_again, retryListener);
  }

  /**
   * Notify an error has been received.
   *
   * @param response The response
   */
  @Override
  public void onRequestError(RequestResult response) {
    // The progress bar is hidden on every error. A handshake failure on any request shows the
    // pinning error. Other failures are handled only for the prepare_identification method and
    // otherwise ignored.
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
    // The handshake check comes first, so a pinning failure on prepare_identification shows the
    // pinning dialog and not the status-code handling.
    if (response.getError() instanceof SSLHandshakeException) {
      showPinningError();
    } else if ("oid-gateway/prepare_identification".equals(response.getMethod())) {
      handleErrorResponse(response);
    }
  }

  /**
   * Tracks a view or a page view for the given event
   *
   * @param eventName     the differentiating eventname
   * @param isTealiumView true if a Tealium view needs to be tracked (instead of a page view)
   * @param onResumeEvent true if the event is tracked even when no activity is attached
   */
  void saveAndNavigate(@SuppressWarnings("SameParameterValue") String eventName, boolean isTealiumView, boolean onResumeEvent) {
    // Only records an analytics event; nothing is navigated here. The event is dropped when no
    // activity is attached, unless onResumeEvent is true.
    OnboardingApplication application = OnboardingApplication.getInstance();

    if (application != null && (onResumeEvent || getActivity() != null)) {
      if (isTealiumView) {
        application.trackTealiumView(eventName);
      } else {
        // Page views carry the current document type.
        application.trackPageView(eventName, documentType, null);
      }
    }
  }

  void storeValue(String value) {
    storeSessionValue(value, null);
  }

  void storeAndNavigate(String eventName) {
    storeAndNavigateWithFlag(eventName, false);
  }

  /**
   * Never sets onResumeEvent, so the event is lost when the fragment is detached.
   */
  void storeAndNavigateWithFlag(String eventName, boolean isTealiumView) {
    saveAndNavigate(eventName, isTealiumView, false);
  }

  void storeSessionValue(String key, String value) {
    OnboardingApplication application = OnboardingApplication.getInstance();

    if (application != null) {
      application.trackTealiumEvent(key, value);
    }
  }

  /**
   * 400, 403 and 500 all lead to the generic error, whose retry goes back a step; any other code,
   * e.g. 502 or 0, shows the connection error, whose retry sends the request again through
   * onRetryClicked.
   */
  private void handleErrorResponse(RequestResult response) {
    if (response.getCode() == 400) {
      showGenericError();
    } else if (response.getCode() == 403) {
      showGenericError();
    } else if (response.getCode() == 500) {
      showGenericError();
    } else {
      showConnectionError(this::onRetryClicked);
    }
  }

  @Override
  public void onRequestComplete(RequestResult response) {
    // Other methods' completions are ignored here.
    if ("oid-gateway/prepare_identification".equals(response.getMethod())) {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }

      // Only 204 counts as success; e.g. a 200 still shows the generic error dialog.
      if (response.getCode() != 204) {
        showGenericError();
      }
    }
  }
}
