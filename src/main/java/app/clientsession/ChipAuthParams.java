/*
 * Carries the chip-authentication parameters a server returns and builds the request that asks for
 * them. buildChipAuthRequest sends the session id and DG14 contents to the getBlindedCAParameters
 * endpoint, encrypting the body when a certificate is given. parseChipAuthParams turns the JSON
 * reply into a ChipAuthParams holding a key id, an OID, a public key and challenge bytes, which
 * the CAChallenge getters expose.
 */
package app.clientsession;

import android.util.Base64;
import android.util.Log;

import app.session.ConnectorConfiguration;
import nl.galtatia.iddoc.connector.data.CAChallenge;

import app.http.HttpRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;

import kotlin.jvm.internal.DefaultConstructorMarker;

import connector.CertificatePinning;
import upload.body.RequestBody;

import net.syvevex.JsonPart;
import net.syvevex.MimePart;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChipAuthParams implements CAChallenge {
    public static final Companion companion = new Companion(null);
    private final byte[] challenge;
    private final byte[] ephemeralPublicKey;
    private final BigInteger keyId;
    private final String oid;

    public static final class Companion {
        private Companion() {
        }

        public final HttpRequest buildChipAuthRequest(ConnectorConfiguration connectorConfiguration, String sessionId, byte[] dg14Contents, Certificate certificate) throws IOException {
            URL url = connectorConfiguration.getBaseUrl();
            try {
                url = new URL(url, "getBlindedCAParameters");
            } catch (MalformedURLException e) {
                // If resolution fails, the request goes to the unmodified base URL.
                Log.e("ChipAuthChallengeImpl", "We should not be able to reach this point with a bad base URL", e);
            }
            ChipAuthRequestBody chipAuthRequestBody = new ChipAuthRequestBody(sessionId, dg14Contents);
            RequestBody requestBody = null;
            if (certificate != null) {
                requestBody = CertificatePinning.encryptedPart(chipAuthRequestBody, certificate);
            }
            // Falls back to the plain JSON body when no certificate was given or when the
            // encrypted part came back null.
            HttpRequest httpRequest = new HttpRequest(url, connectorConfiguration, requestBody == null ? chipAuthRequestBody : requestBody, null);
            return httpRequest;
        }

        public final ChipAuthParams parseChipAuthParams(MimePart mimePart) {
            // The cast throws ClassCastException for any part that is not a JsonPart; only JSON
            // errors are caught below.
            JSONObject json = ((JsonPart) mimePart).getJson();
            BigInteger keyId = null;
            try {
                // A key id sent as the literal string "null" is treated as absent and leaves keyId
                // null, while a missing keyId key throws and makes the method return null.
                String encodedKeyId = kotlin.jvm.internal.Intrinsics.areEqual(json.getString("keyId"), "null") ? null : json.getString("keyId");
                String oid = json.getString("oid");
                String encodedPublicKey = json.getString("pcdPublicKeyBytes");
                String encodedChallenge = json.getString("challengeBytes");
                if (encodedKeyId != null) {
                    // The Base64-decoded bytes are read as an octet string and converted to a
                    // BigInteger by JMRTD's os2i.
                    keyId = org.jmrtd.Util.os2i(Base64.decode(encodedKeyId, 0));
                }
                byte[] publicKeyBytes = Base64.decode(encodedPublicKey, 0);
                byte[] challengeBytes = Base64.decode(encodedChallenge, 0);
                return new ChipAuthParams(keyId, oid, publicKeyBytes, challengeBytes);
            } catch (JSONException e) {
                Log.e("ChipAuthChallengeImpl", "Invalid JSON received", e);
                return null;
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ChipAuthParams(BigInteger keyId, String oid, byte[] ephemeralPublicKey, byte[] challenge) {
        this.keyId = keyId;
        this.oid = oid;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.challenge = challenge;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Params [");
        builder.append("keyId: " + getKeyId() + ", ");
        builder.append("oid: " + getOid() + ", ");
        builder.append("ephemeralPublicKey: " + getEphemeralPublicKey() + ", ");
        // Byte arrays are concatenated with Object.toString, so the output shows their type and
        // identity hash rather than their contents.
        builder.append("challenge: " + getChallenge() + ']');
        String result = builder.toString();
        return result;
    }

    @Override
    public BigInteger getKeyId() {
        return this.keyId;
    }

    @Override
    public byte[] getChallenge() {
        return this.challenge;
    }

    @Override
    public byte[] getEphemeralPublicKey() {
        return this.ephemeralPublicKey;
    }

    @Override
    public String getOid() {
        return this.oid;
    }
}
