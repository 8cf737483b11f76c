/*
 * Supplies default WebView settings and URL strings to fragments that host a WebView, and
 * subclasses override only what they need. Flags default to off for cookie sharing, DOM storage,
 * external navigation and isReadIdFlow, and on for cache clearing, progress display and
 * JavaScript.
 */
package app.identification.flow;

import androidx.fragment.app.Fragment;

import app.identification.webview.WebViewHost;

import nl.zalvotix.identificeren.R;

abstract class BaseWebViewFragment extends Fragment implements WebViewHost {
    boolean isCookieSharingEnabled() {
        return false;
    }

    boolean isDomStorageEnabled() {
        return false;
    }

    boolean isExternalNavigationAllowed() {
        return false;
    }

    boolean isReadIdFlow() {
        return false;
    }

    boolean shouldClearCache() {
        return true;
    }

    boolean shouldShowProgress() {
        return true;
    }

    boolean isJavaScriptEnabled() {
        return true;
    }

    /**
     * Each URL getter reads a string resource through Fragment.getString, which throws
     * IllegalStateException when the fragment is not attached to a context.
     */
    String getBaseUrl() {
        return getString(R.string.webview_base_url);
    }

    String getCodeUrl() {
        return getString(R.string.webview_sub_url_code);
    }

    String getNewUrl() {
        return getString(R.string.webview_sub_url_new);
    }

    String getResultUrl() {
        return getString(R.string.webview_sub_url_result);
    }

    String getResultPartyUrl() {
        return getString(R.string.webview_sub_url_result_party);
    }

    String getCookiesUrl() {
        return getString(R.string.rabo_sub_url_cookies);
    }

    String getFlowIdUrl() {
        return getString(R.string.rabo_sub_url_flowid);
    }

    String getOnboardingUrl() {
        return getString(R.string.rabo_sub_url_onboarding);
    }

    String getReadIdBaseUrl() {
        return getString(R.string.readid_base_url);
    }
}
