/*
 * Holds one server-issued authentication challenge (session id, challenge bytes, expiry value, JWT
 * token) and decides whether it has expired. The companion's fromJson parses the challenge from
 * JSON and stores its clock-skew argument in receivedAt. isExpired compares the local time minus
 * that value against the expiry minus a two-minute margin. Instances are immutable and
 * serializable.
 */
package app.clientsession;

import android.util.Base64;

import app.session.AaChallenge;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONObject;

public final class AuthChallenge implements AaChallenge, Serializable {
    public static final Companion companion = new Companion(null);
    private final byte[] challenge;
    private final long expiryTime;
    private final String jwtToken;
    private final long receivedAt;
    private final String sessionId;

    public static final class Companion {
        private Companion() {
        }

        public final AuthChallenge fromJson(JSONObject challenge, long clockSkew) {
            // Missing keys do not throw here, because optString and optLong fall back to defaults
            // and expiryTime defaults to 0. Flag 0 is Base64.DEFAULT.
            byte[] challengeBytes = Base64.decode(challenge.optString("challenge"), 0);
            long expiryTime = challenge.optLong("expiryTime", 0);
            String sessionId = challenge.optString("sessionId");
            String jwtToken = challenge.optString("jwtToken");
            // The clockSkew argument lands in the receivedAt slot, so isExpired subtracts the skew
            // from the local time.
            return new AuthChallenge(sessionId, challengeBytes, expiryTime, clockSkew, jwtToken, null);
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private AuthChallenge(String sessionId, byte[] challenge, long expiryTime, long receivedAt, String jwtToken) {
        this.sessionId = sessionId;
        this.challenge = challenge;
        this.expiryTime = expiryTime;
        this.receivedAt = receivedAt;
        this.jwtToken = jwtToken;
    }

    public /* synthetic */ AuthChallenge(String sessionId, byte[] challenge, long expiryTime, long receivedAt, String jwtToken, DefaultConstructorMarker marker) {
        this(sessionId, challenge, expiryTime, receivedAt, jwtToken);
    }

    // Challenges count as expired two minutes before their actual expiry time.
    private final long expiryThreshold() {
        return this.expiryTime - 120000;
    }

    public final String getJwtToken() {
        return this.jwtToken;
    }

    @Override
    public byte[] getChallenge() {
        return this.challenge;
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    public final boolean isExpired() {
        // Example: expiryTime 600000 and receivedAt 1000 give a threshold of 480000, so this turns
        // true once currentTimeMillis reaches 481000.
        return System.currentTimeMillis() - this.receivedAt >= expiryThreshold();
    }
}
