/*
 * Shows a web start page in a WebView and turns calls from that page into the start of
 * identification. onCreateView sets up the view, registers a JsBridge as MobileApp, clears cookies
 * and loads the base URL plus the getCodeUrl or getNewUrl path chosen by authenticationType. When
 * the page calls startIdentification or startOnboardingIdentification, the bridge hides the page,
 * configures documents in the application object and asks client for a flow id or an onboarding
 * session. onRequestComplete accepts a UUID-shaped reply and moves to DocumentSelectionFragment
 * with the cookies and that id as access key; the pageLoaded and progressPending flags tie load
 * callbacks to error handling.
 */
package app.identification.flow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmelin.core.configuration.DocumentType;

import app.identification.RequestResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import navigation.FlowNavigator;

import model.AuthenticationType;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.galtatia.onboarding.components.ProgressStepView;
import nl.zalvotix.identificeren.R;

import passport.AppLogger;

import ui.binding.WebBinding;

public class WebIdentificationFragment extends BaseIdentificationFragment {

    /**
     * Log tag for the web view and cookie messages below.
     */
    private static final String TAG2 = WebIdentificationFragment.class.getCanonicalName();

    private WebBinding webBinding;
    /**
     * Set by onPageFinished and reset by clearCookiesAndLoad; it decides whether webview_started
     * is logged and whether a load error shows the connection dialog.
     */
    private boolean pageLoaded;
    /**
     * Makes the progress bar hide only on the first finished page after the view is created, not
     * on later navigations.
     */
    private boolean progressPending;

    @Override
    public Bundle buildArguments() {
        // No arguments are built here; goNextWithAccessKey fills its own bundle before navigating.
        return null;
    }

    @Override
    public int getStepNumber() {
        return -2;
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        return DocumentSelectionFragment.class;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        // Called both for the back button and from showStartPage, so a return requested by the
        // page is also recorded as webview_canceled.
        storeValue("webview_canceled");
        return InvisibleTopBarFragment.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webBinding = WebBinding.inflate(inflater, container, false);
        RelativeLayout vgRoot = webBinding.getRoot();

        setupButtonBar(vgRoot, R.string.readid_next);
        // INVISIBLE keeps the top bar's space in the layout while hiding it.
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
        }

        // Register the web view with the application
        OnboardingApplication.getInstance().setWebView(webBinding.webView);

        createClient();

        webBinding.webView.setBackgroundColor(Color.rgb(238, 240, 239));

        // Cookies must be accepted because the bridge later reads them with getCookie and forwards
        // them to the identification request.
        CookieManager.getInstance().setAcceptCookie(true);

        // Use key back events to go to the previous web page
        webBinding.webView.setOnKeyListener((view, keyCode, event) -> handleKeyBack(view, keyCode, event));

        WebSettings settings = webBinding.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Form entries typed into the page are not kept by the WebView.
        settings.setSaveFormData(false);

        // Set before the client is attached so the first onPageFinished hides the progress bar.
        progressPending = true;
        webBinding.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Store 'attempt' value on first load
                if (!pageLoaded) {
                    // Logged once per clearCookiesAndLoad: the first finished page records code or
                    // new_to_bank, later pages in the same session do not.
                    storeSessionValue("webview_started", authenticationType == AuthenticationType.CODE ? "code" : "new_to_bank");
                }
                pageLoaded = true;

                // Hide progress bar
                if (progressPending) {
                    Activity activity = getActivity();
                    if (activity != null && progressBar != null) {
                        activity.runOnUiThread(this::hideProgressBar);
                    }
                    progressPending = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older callback fires for every failing load and always goes to
                // handleLoadError.
                handleLoadError();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                AppLogger.logDebug(TAG2, "Webview error: " + rerr.getDescription());
                // Only main-frame failures count; a failing image or script on an otherwise loaded
                // page never shows the connection error.
                if (req.isForMainFrame()) {
                    handleLoadError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Any certificate error shows the pinning error on the UI thread.
                    activity.runOnUiThread(this::closeOnSslError);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (view.getContext() != null && request != null) {
                    final Uri url = request.getUrl();
                    if (url != null) {
                        final String urlString = url.toString();
                        // Lender pages open in an external app and the WebView stops; if no app
                        // handles the intent, control falls through to the default loading below.
                        if (urlString.startsWith("https://www.lender.example/bedrijven/") ||
                                urlString.startsWith("https://www.lender.example/particulieren/")) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, url);
                            try {
                                view.getContext().startActivity(intent);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                // Do not crash
                            }
                        } else if (urlString.startsWith("https://play.google.com/store/apps")) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, url);
                            // Pins the intent to that package so the store link goes to the store
                            // app; without it installed the link falls through to default loading.
                            intent.setPackage("com.android.vending");
                            try {
                                view.getContext().startActivity(intent);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                // Do not crash
                            }
                        } else if (!TextUtils.equals(url.getHost(), Uri.parse(getBaseUrl()).getHost())) {
                            // Other sites open outside the web view, away from its MobileApp bridge
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url));
                            } catch (ActivityNotFoundException e) {
                                // Do not crash
                            }
                            // Hosts other than the base URL's host never load in the WebView,
                            // where the MobileApp bridge is reachable; true is returned even when
                            // no app could open the link, so the page simply stays.
                            return true;
                        }
                    }
                }
                // Same-host links reach here and load inside the WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            private void closeOnSslError() {
                showPinningError();
            }

            private void hideProgressBar() {
                progressBar.setVisibility(View.GONE);
            }
        });

        // Registered before the first load so the start page can call MobileApp; clearing the
        // cache makes the page come fresh from the server.
        webBinding.webView.addJavascriptInterface(new JsBridge(), "MobileApp");
        webBinding.webView.clearCache(true);
        clearCookiesAndLoad();

        return vgRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clean web binding
        webBinding = null;
    }

    /**
     * Back key presses step back through web history while there is any; returning false lets the
     * fragment's own back handling run on the first page.
     */
    private boolean handleKeyBack(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && webBinding.webView.canGoBack()) {
            webBinding.webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen restores pan mode; onResume switches to resize so web form fields
        // shrink above the keyboard instead of being panned over.
        applySoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume() {
        // The screen name follows authenticationType: webview_code for CODE, webview_new_to_bank
        // for all others.
        storeAndNavigateWithFlag(authenticationType == AuthenticationType.CODE ? "webview_code" : "webview_new_to_bank", true);
        super.onResume();
        applySoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void showLoadError() {
        if(webBinding != null){
            if(webBinding.webView != null){
                // Replaces the failed page with a blank one before the dialog; the retry button
                // reloads through clearCookiesAndLoad.
                webBinding.webView.loadUrl("about:blank");
            }
        }
        showConnectionError((di, i) -> retryLoad(di, i));
    }

    private void retryLoad(DialogInterface dialog, int which) {
        clearCookiesAndLoad();
    }

    private void clearCookiesAndLoad() {
        // Reset so the reload logs webview_started again and a failure on it shows the dialog.
        pageLoaded = false;
        // appendPath encodes its argument, so a path such as start?x=1 becomes start%3Fx=1;
        // loadDecodedUrl decodes the whole URL before loading to restore such characters.
        final Uri serverUri = Uri.parse(getBaseUrl()).buildUpon().appendPath(authenticationType == AuthenticationType.CODE ? getCodeUrl() : getNewUrl()).build();
        // The page loads only from the callback, after all cookies are removed, so it starts
        // without an earlier session; the success flag is not checked.
        CookieManager.getInstance().removeAllCookies(success -> loadDecodedUrl(serverUri, success));
    }

    private void loadDecodedUrl(Uri url, Boolean success) {
        // The callback can arrive after onDestroyView has cleared webBinding, in which case
        // nothing loads.
        if (webBinding != null) {
            if (webBinding.webView != null) {
                if (url != null) {
                    final String urlString = url.toString();
                    final String urlDecoded = Uri.decode(urlString);
                    webBinding.webView.loadUrl(urlDecoded);
                }
            }
        }
    }

    private void handleLoadError() {
        // Errors are shown only before any page has finished since the last reload, or when the
        // network is down; a main-frame error after a successful load with the network up is
        // ignored.
        if (!pageLoaded || !isNetworkAvailable()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::showLoadError);
            }
        }
    }

    @Override
    public void onRequestComplete(RequestResult result) {

        // Hide progress bar
        Activity activity = getActivity();
        if (activity != null && progressBar != null) {
            activity.runOnUiThread(this::hideProgress);
        }

        // Check if we got an server reply
        final String identificationUrl = result.getMethod();
        // Replies for other request URLs are ignored here; only flow id and onboarding replies are
        // checked.
        if (identificationUrl.startsWith(getFlowIdUrl()) || identificationUrl.startsWith(getOnboardingUrl())) {

            // Verify session token
            Object data = result.getData();
            if (data instanceof String) {
                String flowId = (String) data;
                // Only lowercase hex in 8-4-4-4-12 groups passes; an uppercase UUID or any
                // non-string data falls through to the generic error.
                if (flowId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")) {
                    // Looks like a UUID
                    goNextWithAccessKey(flowId);
                    // Returning skips the generic error below.
                    return;
                }
            }

            // Show an error message instead
            showGenericError();
        }
    }

    @Override
    public void onRequestError(RequestResult result) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        showGenericError();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void goNextWithAccessKey(String flowId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FlowNavigator) {
            Bundle args = getSafeArguments();
            // cookies holds what completeWithCookies stored; the onboarding path does not set it
            // here.
            args.putString("argument_cookies", cookies);
            args.putString("argument_access_key", flowId);
            OnboardingApplication.getInstance().updateSessionTimes(true);
            ((FlowNavigator) activity).nextTo(getNextDestination(), args);
        }
    }

    /**
     * Runs on the thread that called the bridge method. Documents are configured only when both
     * lists are present, so the older startIdentification call, which passes nulls, skips
     * configuration.
     */
    private void completeWithCookies(final String cookies, final String documentTypes, final String nationalities, final String flowType) {

        // Store selected flow type
        OnboardingApplication.getInstance().setFlowType(flowType);

        // Requesting identification starts the onboarding flow
        if (documentTypes != null && nationalities != null) {
            // Both strings are comma separated; document codes go through parseDocumentTypes and
            // nationalities are split as given, so P,D with NL,BE gives two types and two
            // nationalities.
            OnboardingApplication.getInstance().configureDocuments(parseDocumentTypes(documentTypes), Arrays.asList(nationalities.split(",")), null, null);
        }

        AppLogger.logVerbose(TAG2, "Cookies received");
        this.cookies = cookies;

        // Request the identification with the collected cookies
        final String actualFlowType = flowType != null ? flowType : "online-identification-party-flow";
        // A null flowType falls back to online-identification-party-flow for the request, while
        // setFlowType above has already stored the null.
        client.requestFlowId(cookies, actualFlowType);
    }

    private void completeWithDocuments(String customerName, String transactionId, String scaName, String productType, String documentTypes, String applicationId, String cbvId, String scbvName) {

        // Requesting identification starts the onboarding flow
        OnboardingApplication.getInstance().beginFlow(customerName, transactionId, scaName, productType);
        // Configuration is skipped when either documentTypes or applicationId is null; the
        // onboarding request is sent either way.
        if (documentTypes != null && applicationId != null) {
            OnboardingApplication.getInstance().configureDocuments(parseDocumentTypes(documentTypes), Arrays.asList(applicationId.split(",")), cbvId, scbvName);
        }

        // Request the onboarding identification for this transaction
        client.requestOnboarding(transactionId);
    }

    /**
     * Does nothing when the fragment is detached or the activity has no window.
     */
    private void applySoftInputMode(final int mode) {

        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(mode);
            }
        }
    }

    /**
     * Unknown codes are dropped and order and duplicates are kept: P,I,X gives PASSPORT,
     * IDENTITY_CARD_TD1, and a space before a code makes it unknown.
     */
    private List<DocumentType> parseDocumentTypes(String documentTypes) {
        List<DocumentType> output = new ArrayList<>();
        for (String type : documentTypes.split(",")) {
            switch (type) {
                case "P": {
                    output.add(DocumentType.PASSPORT);
                    break;
                }
                case "I": {
                    output.add(DocumentType.IDENTITY_CARD_TD1);
                    break;
                }
                case "D": {
                    output.add(DocumentType.DRIVING_LICENCE);
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Methods marked JavascriptInterface are callable from page script and run on a WebView
     * background thread, which is why each view change goes through runOnUiThread.
     */
    public class JsBridge {

        // Highest interface version supported by this bridge
        private final int maxApiVersion = 4;

        /**
         * Most bridge calls compare their first argument with this value and ignore calls above
         * it; the page can read it first.
         */
        @JavascriptInterface
        public int getMaxApiVersion() {
            return maxApiVersion;
        }

        /**
         * A null title leaves the current text in place.
         */
        private void setTopBarTitle(String title) {
            if (topBar != null) {
                TextView tvTitle = topBar.findViewById(R.id.topBarTitle);
                if (tvTitle != null) {
                    if (title != null) {
                        tvTitle.setText(title);
                    }
                }
            }
        }

        private void showLoadingAfterSuccess() {
            if (webBinding.webView != null) {
                webBinding.webView.setVisibility(View.INVISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Deprecated
        @JavascriptInterface
        public void startIdentification(int pageNumber, final String webId) {
            // This older form accepts only values up to 2 and passes no document lists or flow
            // type.
            if (pageNumber > 2) {
                return;
            }
            storeSessionValue("webview_succeeded", "online-identification-party-flow");

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::showLoadingAfterSuccess);
            }

            final String url = getBaseUrl() + "/" + getCodeUrl();
            // Cookies are read for the code URL whatever the authentication type was.
            final String cookies = CookieManager.getInstance().getCookie(url);
            completeWithCookies(cookies, null, null, null);
        }

        @Deprecated
        @JavascriptInterface
        public void startIdentification(int pageNumber, final String webId, final String documentTypes, final String productType, final String nationalities) {
            // Forwards with a null flowType, so the default flow type is requested.
            startIdentification(pageNumber, webId, documentTypes, productType, nationalities, null);
        }

        @JavascriptInterface
        public void startIdentification(int pageNumber, final String webId, final String documentTypes, final String productType, final String nationalities, final String flowType) {

            // A value of 5 returns here with no effect.
            if (pageNumber > maxApiVersion) {
                return;
            }
            storeSessionValue("webview_succeeded", flowType);

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::showLoadingForIdentification);
            }

            final String url = getBaseUrl() + "/" + getCodeUrl();
            final String cookies = CookieManager.getInstance().getCookie(url);
            completeWithCookies(cookies, documentTypes, nationalities, flowType);
        }

        private void showLoadingForIdentification() {
            if (webBinding.webView != null) {
                webBinding.webView.setVisibility(View.INVISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Deprecated
        @JavascriptInterface
        public void startOnboardingIdentification(int pageNumber, final String customerName, final String transactionId, final String scaName, final String productType, final String documentTypes, final String cbvId, final String applicationId) {
            // Accepted values are those other than 1 and at most 3; the cbvId argument is not
            // forwarded, null goes in both trailing parameters.
            if (pageNumber == 1) {
                return;
            }
            if (pageNumber > 3) {
                return;
            }
            storeSessionValue("webview_succeeded", transactionId);

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::showLoadingForOnboardingLegacy);
            }
            completeWithDocuments(customerName, transactionId, scaName, productType, documentTypes, applicationId, null, null);
        }

        @JavascriptInterface
        public void startOnboardingIdentification(int pageNumber, final String customerName, final String transactionId, final String scaName, final String productType, final String documentTypes, final String applicationId, final String cbvId, final String scbvName) {
            // Rejects 1 and anything above maxApiVersion, so 2 to 4 are accepted in practice,
            // along with 0 and negatives.
            if (pageNumber == 1) {
                return;
            }
            if (pageNumber > maxApiVersion) {
                return;
            }
            storeSessionValue("webview_succeeded", transactionId);

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::showLoadingForOnboarding);
            }

            completeWithDocuments(customerName, transactionId, scaName, productType, documentTypes, applicationId, cbvId, scbvName);
        }

        private void showLoadingForOnboardingLegacy() {
            if (webBinding.webView != null) {
                webBinding.webView.setVisibility(View.INVISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void showLoadingForOnboarding() {
            if (webBinding.webView != null) {
                webBinding.webView.setVisibility(View.INVISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Rejects the same values as startOnboardingIdentification and then updates the top bar
         * title and step view on the UI thread.
         */
        @JavascriptInterface
        public void setProgressBar(int pageNumber, int progress, int max, String title) {
            if (pageNumber == 1) {
                return;
            }
            if (pageNumber > maxApiVersion) {
                return;
            }

            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    setTopBarTitle(title);
                    if (topBar == null) {
                        return;
                    }
                    ProgressStepView progressStep = topBar.findViewById(R.id.progressStep);
                    if (progressStep != null) {
                        // Configure attempt count
                        OnboardingApplication.getInstance().setAttemptCount(max);
                        // The step total is the application's max attempts plus max, after max is
                        // stored as the attempt count.
                        progressStep.setMax(OnboardingApplication.getInstance().getMaxAttempts() + max);

                        // Update progress
                        if (max == 0) {
                            // With max 0 the progress is forced to 0 whatever the page sent.
                            progressStep.setWebViewProgress(0);
                        } else {
                            progressStep.setWebViewProgress(progress);
                        }
                    }
                });
            }
        }

        /**
         * Unlike setProgressBar, a value of 1 is accepted, and the attempt count is fixed at 2.
         */
        @JavascriptInterface
        public void setPageNumber(int pageNumber, int progress) {
            if (pageNumber > maxApiVersion) {
                return;
            }

            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (topBar == null) {
                    return;
                }
                ProgressStepView progressStep = topBar.findViewById(R.id.progressStep);
                if (progressStep != null) {
                    // Configure attempt count
                    OnboardingApplication.getInstance().setAttemptCount(2);
                    // The step total is max attempts plus 2, matching the fixed count set just
                    // before.
                    progressStep.setMax(OnboardingApplication.getInstance().getMaxAttempts() + 2);

                    progressStep.setWebViewProgress(progress);
                }
            });
        }

        @JavascriptInterface
        public void showStartPage(int pageNumber) {
            // Navigates back through getBackDestination, which also records webview_canceled.
            FragmentActivity activity = getActivity();
            if (activity instanceof FlowNavigator) {
                ((FlowNavigator) activity).backTo(getBackDestination());
            }
        }

        /**
         * Downloads a PDF into app storage and hands it to a viewer; any IO or missing-viewer
         * failure ends silently.
         */
        @JavascriptInterface
        public void showPdf(int pageNumber, String pdfUrl) {
            try {
                Context context = getContext();
                if (context != null) {
                    Uri.parse(pdfUrl);
                    // A malformed URL throws MalformedURLException, an IOException, and ends in
                    // the catch.
                    URL downloadUrl = new URL(pdfUrl);
                    String protocol = downloadUrl.getProtocol();
                    // Only http and https downloads go ahead; other protocols return without a
                    // message.
                    if (!"https".equalsIgnoreCase(protocol) && !"http".equalsIgnoreCase(protocol)) {
                        return;
                    }
                    // The last path segment becomes the temp file prefix, and createTempFile adds
                    // a random part and .pdf.
                    String fileName = new File(Uri.parse(pdfUrl).toString()).getName();
                    File file = File.createTempFile(fileName, ".pdf", context.getFilesDir());
                    try (BufferedInputStream in = new BufferedInputStream(downloadUrl.openStream()); FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                        byte dataBuffer[] = new byte[1024];
                        int bytesRead;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                            fileOutputStream.write(dataBuffer, 0, bytesRead);
                        }
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is shared through the FileProvider whose authority is the package
                    // name plus .provider, with read permission granted to the viewer.
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            } catch (IOException | ActivityNotFoundException ex) {
                // The PDF could not be downloaded or opened; nothing is shown
            }
        }
    }
}
