/*
 * Serializes a chip-authentication request as a JSON object holding the session id and the
 * Base64-encoded DG14 contents, and announces it with a JSON content-type header.
 */
package app.clientsession;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import upload.body.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChipAuthRequestBody implements RequestBody {
    final byte[] dg14Contents;
    final String sessionId;

    ChipAuthRequestBody(String sessionId, byte[] dg14Contents) {
        this.sessionId = sessionId;
        this.dg14Contents = dg14Contents;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        OutputStreamWriter writer = null;
        try {
            JSONObject body = new JSONObject();
            body.put("sessionId", this.sessionId);
            // Flag 2 is Base64.NO_WRAP, which keeps the encoded data on a single line inside the
            // JSON string.
            body.put("dg14Contents", Base64.encodeToString(this.dg14Contents, 2));
            // The writer uses the platform default charset, and closing it also closes the stream
            // passed in.
            writer = new OutputStreamWriter(outputStream);
            writer.write(body.toString());
            writer.flush();
        } catch (JSONException e) {
            Log.e("ChipAuthChallengeImpl", "Unable to serialize to JSON", e);
            // JSON failures reach the caller as an IOException with the original cause attached.
            throw new IOException("Error writing JSON", e);
        } catch (Throwable throwable) {
            if (writer != null) {
                writer.close();
            }
            throw throwable;
        }
        writer.close();
    }
}
