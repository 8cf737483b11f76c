/*
 * Client for the identification endpoints. Each public method builds headers and an optional JSON
 * body, then queues a RequestTask against the base URL, and the result reaches the shared
 * listener. parseStream turns each response body into a value chosen by its request path: an
 * AppStatus for the status XML, a JSONObject for the session-token logon, and the raw string for
 * the prepare, cookies, flow-id and onboarding calls. Construction loads the pinned certificates,
 * so requests from a constructed client go through the pinned socket factory.
 */
package app.identification;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.zalvotix.identificeren.R;

import callbacks.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import passport.AppLogger;

public class AppStatusClient extends ApiClient {

    private static final String logTag = "j9.c";
    /**
     * Any "-DEBUG" marker is removed from the version before formatting; for example, "1.0-DEBUG"
     * gives "appstatus/identification/android/1.0-status.xml". parseStream compares keys against
     * this exact string.
     */
    public static final String STATUS_PATH = String.format("appstatus/identification/android/%s-status.xml", "4.88.1".replaceAll("-DEBUG", ""));

    /**
     * Throws CertificateException when the raw certificate resource cannot be turned into a trust
     * store, so no client exists in that case.
     */
    public AppStatusClient(Context context, ResponseListener listener) throws CertificateException {
        super();
        this.listener = listener;
        this.loadCertificates(context, R.raw.rabo);
    }

    /**
     * getElementsByTagName searches all descendants, so the first matching element at any depth
     * supplies the text; a missing element or a null root gives null.
     */
    private String getElementText(Element element, String attribute) {
        if (element != null) {
            NodeList elements = element.getElementsByTagName(attribute);
            if (elements.getLength() > 0) {
                Node node = elements.item(0);
                if (node != null) {
                    return node.getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * Only presence counts: <Retired>false</Retired> still yields true.
     */
    private boolean hasElement(Element element, String attribute) {
        if (element != null) {
            NodeList elements = element.getElementsByTagName(attribute);
            return elements.getLength() > 0;
        }
        return false;
    }

    @Override
    protected Object parseStream(String key, InputStream inputStream) throws ParserConfigurationException, SAXException, JSONException, IOException {
        try {
            // The key is the request path that RequestTask stored, so each branch matches the path
            // sent by one of the methods below.
            if (STATUS_PATH.equals(key)) {
                try {
                    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // External general and parameter entities are turned off before the
                        // builder is made, so the status document cannot pull in outside content.
                        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                        // The platform parser does not support these features
                    }
                    DocumentBuilder builder = domFactory.newDocumentBuilder();
                    Document doc = builder.parse(inputStream);
                    Element element = doc.getDocumentElement();
                    // A document without a root element falls through to the null return at the
                    // end.
                    if (element != null) {
                        AppStatus appStatus = new AppStatus();
                        appStatus.setPlatform(getElementText(element, "Platform"));
                        appStatus.setVersion(getElementText(element, "Version"));
                        appStatus.setMessage(getElementText(element, "Message"));
                        appStatus.setTimeStamp(getElementText(element, "TimeStamp"));
                        appStatus.setShowThreeTimes(hasElement(element, "ShowThreeTimes"));
                        appStatus.setRetired(hasElement(element, "Retired"));
                        appStatus.setUpgradeLink(getElementText(element, "UpgradeLink"));
                        AppLogger.logVerbose(logTag, "Data: " + appStatus.toString());
                        return appStatus;
                    }
                } catch (ParserConfigurationException | SAXException e) {
                    AppLogger.logDebug(logTag, "Could not parse InputStream to AppStatus object: " + e.getMessage());
                    throw (e);
                }
            } else if ("qsljson/logonsessiontoken".equals(key)) {
                String jsonString = readStream(inputStream);
                try {
                    // An empty or null body gives an empty JSONObject rather than null, so
                    // listeners of the logon call get a JSONObject whenever parsing succeeds.
                    return !TextUtils.isEmpty(jsonString) ? new JSONObject(jsonString) : new JSONObject();
                } catch (JSONException e) {
                    AppLogger.logDebug(logTag, "Could not parse InputStream to JSON object: " + e.getMessage());
                    throw (e);
                }
            } else if ("oid-gateway/prepare_identification".equals(key) || getCookiesUrl().equals(key) || (key != null && key.startsWith(getFlowIdUrl())) || (key != null && key.startsWith(getOnboardingUrl()))) {
                return readStream(inputStream);
            }
        } catch (IOException e) {
            AppLogger.logDebug(logTag, "Could not read InputStream: " + e.getMessage());
            throw (e);
        } finally {
            // The stream is closed on every path, including parse failures and unknown keys.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // An unknown key gives null data.
        return null;
    }

    /**
     * POSTs the token as {"sessionToken": ...}; the response arrives as a JSONObject.
     */
    public void logonSession(String sessionToken) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Accept", "application/json");
            headers.put("x-debug", "true");
            JSONObject data = new JSONObject();
            data.put("sessionToken", sessionToken);
            execute(new RequestTask(this, getBaseUrl(), "qsljson/logonsessiontoken", headers, data, listener));
        } catch (JSONException e) {
            // If the body cannot be built, no request is queued and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * cookies is sent verbatim as the Cookie header, and the body carries
     * sessionIdIdentityprovider; the answer arrives as a String.
     */
    public void prepareIdentification(String cookies, String sessionIdIdentityprovider) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Accept", "application/json");
            headers.put("Cookie", cookies);
            headers.put("x-debug", "true");
            JSONObject data = new JSONObject();
            data.put("sessionIdIdentityprovider", sessionIdIdentityprovider);
            execute(new RequestTask(this, getBaseUrl(), "oid-gateway/prepare_identification", headers, data, listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A GET of the status XML; the parsed AppStatus arrives as the data.
     */
    public void fetchAppStatus() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/xml");
        headers.put("x-debug", "true");
        execute(new RequestTask(this, getBaseUrl(), STATUS_PATH, headers, null, listener));
    }

    /**
     * returnUrl becomes the whole Cookie header value of this GET.
     */
    public void fetchCookies(String returnUrl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", returnUrl);
        headers.put("x-debug", "true");
        execute(new RequestTask(this, getBaseUrl(), getCookiesUrl(), headers, null, listener));
    }

    public void requestFlowId(String cookies, String flowId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookies);
        headers.put("x-debug", "true");
        // The flow id is appended directly to the flow-id path, so a path of "flow/" and an id of
        // "42" give "flow/42", which parseStream matches by prefix.
        execute(new RequestTask(this, getBaseUrl(), getFlowIdUrl() + flowId, headers, null, listener));
    }

    public void requestOnboarding(String sessionId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-debug", "true");
        execute(new RequestTask(this, getBaseUrl(), getOnboardingUrl() + sessionId, headers, null, listener));
    }
}
