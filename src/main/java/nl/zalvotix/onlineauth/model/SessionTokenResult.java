package nl.zalvotix.onlineauth.model;

import org.json.JSONException;
import org.json.JSONObject;

import json.InvalidJsonException;

/**
 * The JSON row the bank app's content provider returns after authentication; it carries the
 * session token for the logon call.
 */
public class SessionTokenResult {

    private final String sessionToken;

    private SessionTokenResult(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public static SessionTokenResult fromJson(String json) throws InvalidJsonException {
        try {
            // A missing key gives an empty token, which the caller reports as not found.
            return new SessionTokenResult(new JSONObject(json).optString("sessionToken"));
        } catch (JSONException e) {
            throw new InvalidJsonException("Invalid session token result", e);
        }
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
