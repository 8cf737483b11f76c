/*
 * Holds the listener and the hooks that ApiClient's request tasks use: how a task is run, the
 * endpoint URLs read from string resources, response parsing, and whether certificate pinning is
 * on. Subclasses supply parseStream; parseResponse is the entry point that RequestTask calls.
 */
package app.identification;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import nl.galtatia.onboarding.OnboardingApplication;
import nl.zalvotix.identificeren.R;

import callbacks.ResponseListener;

import org.json.JSONException;
import org.xml.sax.SAXException;

abstract class ApiClientBase {
    ResponseListener listener;

    /**
     * AsyncTask.execute runs tasks one after another on the shared serial executor.
     */
    void execute(ApiClient.RequestTask task) {
        //noinspection deprecation
        task.execute();
    }

    /**
     * Each URL getter reads its string resource on every call and assumes the application instance
     * exists.
     */
    String getBaseUrl() {
        return OnboardingApplication.getInstance().getString(R.string.rabo_base_url);
    }

    String getCookiesUrl() {
        return OnboardingApplication.getInstance().getString(R.string.rabo_sub_url_cookies);
    }

    String getFlowIdUrl() {
        return OnboardingApplication.getInstance().getString(R.string.rabo_sub_url_flowid);
    }

    String getOnboardingUrl() {
        return OnboardingApplication.getInstance().getString(R.string.rabo_sub_url_onboarding);
    }

    Object parseResponse(String key, InputStream inputStream) throws ParserConfigurationException, SAXException, JSONException, IOException {
        return parseStream(key, inputStream);
    }

    abstract Object parseStream(String key, InputStream inputStream) throws ParserConfigurationException, SAXException, JSONException, IOException;

    /**
     * Fixed at true, so loadCertificates builds the pinned factory unless a subclass overrides
     * this.
     */
    boolean isCertificatePinningEnabled() {
        return true;
    }
}
