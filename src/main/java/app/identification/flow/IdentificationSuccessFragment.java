/*
 * Shows the end of identification either as a fixed message view or as a result web page whose URL
 * is built from values held by OnboardingApplication. onCreateView picks the branch; on the web
 * branch it sets up the WebView and a client whose callbacks update the page flags and call
 * onPageLoadFailed, then calls loadStartUrl. loadStartUrl resets pageFinished and builds the URI;
 * for CODE logins it clears all cookies before loadUri loads it, and for other types it loads at
 * once. A failed load blanks the page and offers retryLoad, which runs loadStartUrl again.
 */
package app.identification.flow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import model.AuthenticationType;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

import ui.binding.WebIdentificationBinding;

public class IdentificationSuccessFragment extends BaseIdentificationFragment
{
    /**
     * Inflated in onCreateView and set to null in onDestroyView; code that can run after the view
     * is gone, such as loadUri, checks it first.
     */
    private WebIdentificationBinding binding;

    /**
     * True from the start of the web branch until the first onPageFinished, so the progress bar is
     * hidden only once.
     */
    private boolean pageLoading;
    /**
     * Set by every onPageFinished and cleared by loadStartUrl, so it means some page finished
     * since the last start load.
     */
    private boolean pageFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getStepNumber() {
        return 6;
    }

    /**
     * Consumes only the key-down of back while the WebView has history; returning false leaves the
     * key, including its key-up, to normal back handling.
     */
    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && binding.webView.canGoBack()) {
            binding.webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Once a page has finished loading and the network is up, later errors are ignored. Before
     * that, any main-frame error replaces the page and offers a retry.
     */
    private void onPageLoadFailed() {
        if (pageFinished && isNetworkAvailable()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            // Nothing is shown once the fragment has no activity.
            activity.runOnUiThread(this::showLoadFailure);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WebIdentificationBinding.inflate(inflater, container, false);
        RelativeLayout layout = binding.getRoot();

        setupButtonBar(layout, 0);

        // A fixed view replaces the web page when there is no network, for the authentication type
        // checked in the second branch below, or when no flow type is set.
        if (!isNetworkAvailable()
            || authenticationType == AuthenticationType.RABO_LOGIN
            || OnboardingApplication.getInstance().getFlowType() == null
        ) {
            // Checked first, so a CODE login without a flow type gets the generic text and
            // codeView; any remaining case, such as no network with a flow type set, gets the
            // default view.
            if ((authenticationType == AuthenticationType.CODE)
                    && (OnboardingApplication.getInstance().getFlowType() == null)) {
                binding.message.setText(R.string.success_done_generic);
                binding.codeView.setVisibility(View.VISIBLE);
            } else if (authenticationType == AuthenticationType.RABO_LOGIN) {
                binding.message.setText(R.string.success_done_18);
                binding.raboLoginView.setVisibility(View.VISIBLE);
            } else {
                binding.defaultView.setVisibility(View.VISIBLE);
            }
            binding.bottomBar.setVisibility(View.VISIBLE);
        } else {
            binding.webView.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            binding.webView.setOnKeyListener((v, keyCode, event) -> handleBackKey(v, keyCode, event));
            binding.webView.setBackgroundColor(Color.rgb(0xEE, 0xF0, 0xEF));

            WebSettings webSettings = binding.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(false);

            // Set before the client is installed so the first finished page hides the progress
            // bar.
            pageLoading = true;

            binding.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    pageFinished = true;
                    if (pageLoading) {
                        progressBar.setVisibility(View.GONE);
                        pageLoading = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The four-argument callback passes every error it reports to
                    // onPageLoadFailed.
                    onPageLoadFailed();
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
                    // A failing sub-resource such as an image leaves the page in place; only
                    // main-frame failures count.
                    if (req.isForMainFrame()) {
                        onPageLoadFailed();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if ((view.getContext() != null) && (request != null)) {

                    Uri url = request.getUrl();
                        if (url != null) {
                            String strUrl = url.toString();
                            // Links under these two prefixes open in another app via ACTION_VIEW
                            // and return true so the WebView does not load them; any other URL
                            // gets the default handling.
                            if (strUrl.startsWith("https://www.bank.example/bedrijven/")
                                    || strUrl.startsWith("https://www.bank.example/particulieren/")) {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, url);
                                view.getContext().startActivity(viewIntent);
                                return true;
                            }
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(this::showSslErrorDialog);
                    }
                }

                private void showSslErrorDialog() {
                    showPinningError();
                }
            });

            // The cache, disk files included, is cleared before the first load so no earlier copy
            // of the result page is reused.
            binding.webView.clearCache(true);

            loadStartUrl();
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        storeAndNavigate("identification_success");
        super.onResume();
    }

    /**
     * Has the dialog click listener shape; the retry reloads from the start URL, which also resets
     * pageFinished.
     */
    private void retryLoad(DialogInterface dialog, int which) {
        loadStartUrl();
    }

    private void showLoadFailure() {
        binding.webView.loadUrl("about:blank");
        showConnectionError(this::retryLoad);
    }

    private void loadStartUrl() {
        // Reset so errors during this load are shown again, even if an earlier page had finished.
        pageFinished = false;

        Uri finalUri;
        // Both values are needed for the result URL; otherwise the party URL gets only flow-id and
        // missing-nld-bsn. E.g. path r, flow f and a valid personal number give
        // <base>/r?flow-id=f&correlation-id=…&process-id=…&missing-nld-bsn=false.
        if (OnboardingApplication.getInstance().getOpaqueId() != null
                && OnboardingApplication.getInstance().getLabel() != null) {
            finalUri = Uri.parse(getBaseUrl() + "/" + getResultUrl()).buildUpon()
                    .appendQueryParameter("flow-id", OnboardingApplication.getInstance().getFlowType())
                    .appendQueryParameter("correlation-id", OnboardingApplication.getInstance().getOpaqueId())
                    .appendQueryParameter("process-id", OnboardingApplication.getInstance().getLabel())
                    .appendQueryParameter("missing-nld-bsn", String.valueOf(OnboardingApplication.getInstance().isPersonalNumberInvalid()))
                    .build();
        } else {
            finalUri = Uri.parse(getBaseUrl() + "/" + getResultPartyUrl()).buildUpon()
                    .appendQueryParameter("flow-id", OnboardingApplication.getInstance().getFlowType())
                    .appendQueryParameter("missing-nld-bsn", String.valueOf(OnboardingApplication.getInstance().isPersonalNumberInvalid()))
                    .build();
        }

        // For CODE logins the page loads from the cookie-removal callback, so no earlier cookie is
        // sent with it.
        if (authenticationType == AuthenticationType.CODE) {
            CookieManager.getInstance().removeAllCookies(success -> loadAfterCookiesCleared(finalUri, success));
        } else {
            loadUri(finalUri);
        }
    }

    private void loadUri(Uri uri) {
        // The cookie callback can arrive after onDestroyView has nulled the binding; the load is
        // then skipped.
        if (binding != null && binding.webView != null) {
            // Loads the built URI as is, so query values reach the page
            // percent-encoded.
            binding.webView.loadUrl(uri.toString());
        }
    }

    /**
     * Loads whether or not removal succeeded; the success flag is not read.
     */
    private void loadAfterCookiesCleared(Uri uri, Boolean success) {
        loadUri(uri);
    }

    @Override
    public Bundle buildArguments() {
        return null;
    }

    @Override
    public Class<? extends Fragment> getNextDestination() {
        return SuccessFragment.class;
    }

    @Override
    public Class<? extends Fragment> getBackDestination() {
        return SuccessFragment.class;
    }

    @Override
    String getResultUrl() {
        // A valid personal number uses the identifier as path, an invalid one the product; null
        // falls back to the base class path. E.g. invalid number and product p give p.
        if (!OnboardingApplication.getInstance().isPersonalNumberInvalid()) {
            String resultUrl = OnboardingApplication.getInstance().getIdentifier();
            return (resultUrl == null) ? super.getResultUrl() : resultUrl;
        } else {
            String resultUrl = OnboardingApplication.getInstance().getProduct();
            return (resultUrl == null) ? super.getResultUrl() : resultUrl;
        }
    }
}
