package nl.galtatia.nfclocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import app.clientsession.ConnectorSessions;
import app.http.HttpRequest;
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
        ReadIDSession session = ConnectorSessions.open(server.baseUrl(), "key");
        NFCLocationManager manager = new NFCLocationManager(RuntimeEnvironment.getApplication(), session);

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
