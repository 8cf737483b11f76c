package app.clientsession;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import android.util.Log;

import app.http.HttpRequest;
import app.session.ConnectorConfiguration;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import org.json.JSONObject;
import upload.body.RequestBody;

/**
 * Base of the pollers that call the connector's orchestration paths (Onfido check, face tokens).
 */
public abstract class ConnectorClient {

    /**
     * Builds a request to path, resolved against the connector's base URL: a POST of body as
     * JSON, or a GET when body is null.
     */
    protected HttpRequest request(String path, JSONObject body, ConnectorConfiguration connectorConfiguration) throws IOException {
        URL url = connectorConfiguration.getBaseUrl();
        try {
            url = new URL(url, path);
        } catch (MalformedURLException e) {
            Log.e("ApduStatistics", "We should not be able to reach this point with a bad base URL", e);
        }
        RequestBody requestBody = body == null ? null : new RequestBody() {
            @Override
            public Map<String, String> getHeaders() {
                return MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"));
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                outputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
        return new HttpRequest(url, connectorConfiguration, requestBody, null);
    }
}
