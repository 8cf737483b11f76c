package nl.galtatia.nfclocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import app.clientsession.SessionManager;
import app.http.HttpRequest;
import app.session.ConnectorConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.connector.ConnectorServer;

/** NFCLocationManager answers the phone's antenna location from the connector, or its default. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NFCLocationManagerTest {
    private ConnectorServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void deviceLocationComesFromTheConnectorElseTheDefault() throws Exception {
        server = ConnectorServer.start();
        server.addAccessKey("key");
        server.setNfcLocation("Acme", "Phone 1", 9);
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
        URL baseUrl = server.baseUrl();
        ConnectorConfiguration config = new ConnectorConfiguration() {
            public URL getBaseUrl() { return baseUrl; }
            public Collection<String> getCertificatePins() { return null; }
            public String getClientServerBaseUrl() { return baseUrl.toString(); }
            public Integer getClientServerHttpRetries() { return 1; }
            public Long getClientServerHttpWaitPeriod() { return 0L; }
            public AuthMethod getAuthMethod() { return AuthMethod.ACCESSKEY; }
            public String getReadyToken() { return null; }
            public String getAccessKey() { return "key"; }
            public String[] getCredentials() { return null; }
            public String getOAuthToken() { return null; }
        };
        AtomicReference<ReadIDSession> session = new AtomicReference<>();
        new SessionManager(config).start(RuntimeEnvironment.getApplication(), session::set, e -> { throw new AssertionError(e); });
        await(session);
        NFCLocationManager manager = new NFCLocationManager(RuntimeEnvironment.getApplication(), session.get());

        AtomicReference<DeviceNFCLocation> known = new AtomicReference<>();
        manager.getDeviceNFCLocation("Acme", "Phone 1", known::set);
        await(known);
        assertEquals(DeviceNFCLocation.BACK_MIDDLE_RIGHT, known.get());

        AtomicReference<DeviceNFCLocation> unknown = new AtomicReference<>();
        manager.getDeviceNFCLocation("Acme", "Phone 2", unknown::set);
        await(unknown);
        assertEquals(NFCLocationManager.DEFAULT_DEVICE_CHIP_LOCATION, unknown.get());
    }
}
