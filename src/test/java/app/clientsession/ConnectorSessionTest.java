package app.clientsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import app.http.HttpException;
import app.http.HttpRequest;
import app.session.ConnectorConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.connector.ConnectorServer;

/** SessionManager and ClientServerSession against the connector stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectorSessionTest {
    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        server = ConnectorServer.start();
        server.addAccessKey("good-key");
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private ConnectorConfiguration config(String accessKey) throws Exception {
        URL baseUrl = server.baseUrl();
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

    /** Runs the main looper until the reference is set (callbacks are posted there). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private ClientServerSession startSession(String accessKey, AtomicReference<Throwable> error) throws Exception {
        AtomicReference<ReadIDSession> created = new AtomicReference<>();
        new SessionManager(config(accessKey)).start(RuntimeEnvironment.getApplication(), created::set, error::set);
        for (int i = 0; i < 500 && created.get() == null && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (ClientServerSession) created.get();
    }

    @Test
    public void sessionIsCreatedForTheAccessKeyAndRefusedForAWrongOne() throws Exception {
        AtomicReference<Throwable> refused = new AtomicReference<>();
        startSession("wrong-key", refused);
        assertEquals(401, ((HttpException) await(refused)).getStatusCode());

        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        assertNotNull(session);
        assertNotNull(server.session(session.getSessionId()));
    }

    @Test
    public void commitSendsTheEncryptedBatchAndParsesTheAnswer() throws Exception {
        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        AtomicReference<ReadIDSession> answer = new AtomicReference<>();
        session.commit(answer::set, e -> { throw new AssertionError(e); });
        ReadIDSession committed = await(answer);
        assertEquals(session.getSessionId(), committed.getSessionId());
        assertTrue(server.session(session.getSessionId()).decryptedBatch().length > 0);
    }
}
