package app.clientsession;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URL;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import app.session.ConnectorConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;

/** A client of the connector stand-in set up as a flow with a base URL and an access key is. */
public final class ConnectorSessions {
    private ConnectorSessions() {
    }

    public static ConnectorConfiguration configuration(URL baseUrl, String accessKey) {
        return new ConnectorConfiguration() {
            public URL getBaseUrl() { return baseUrl; }
            public Collection<String> getCertificatePins() { return null; }
            public String getClientServerBaseUrl() { return baseUrl.toString(); }
            public Integer getClientServerHttpRetries() { return 1; }
            public Long getClientServerHttpWaitPeriod() { return 0L; }
            public AuthMethod getAuthMethod() { return AuthMethod.ACCESSKEY; }
            public String getReadyToken() { return null; }
            public String getAccessKey() { return accessKey; }
            public String[] getCredentials() { return null; }
            public String getOAuthToken() { return null; }
        };
    }

    /** The session SessionManager creates at the connector, once its callback has run. */
    public static ReadIDSession open(URL baseUrl, String accessKey) throws InterruptedException {
        AtomicReference<ReadIDSession> session = new AtomicReference<>();
        new SessionManager(configuration(baseUrl, accessKey)).start(RuntimeEnvironment.getApplication(), session::set, e -> { throw new AssertionError(e); });
        for (int i = 0; i < 3000 && session.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(session.get());
        return session.get();
    }
}
