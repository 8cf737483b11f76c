package app.allavo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import app.clientsession.ConnectorSessions;
import app.http.HttpRequest;
import app.nfc.MrtdReadRequestFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.nfc.flows.NFCOnlyFlow;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfcjmrtd.MRTDManager;
import nl.galtatia.nfcjmrtd.MRTDProgressCallback;
import nl.galtatia.nfcjmrtd.MRTDReadRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.logacceptor.LogAcceptor;
import stubs.chip.ChipFiles;
import stubs.chip.ChipIsoDep;
import stubs.chip.EmrtdChip;
import stubs.connector.ConnectorServer;

/**
 * A chip read started through MRTDManager (which makes the read's MrtdAnalyticsLogger), with
 * logging switched on, ends with the read's log message at the log acceptor and, since the
 * connector's configuration enables posting, at the connector's analytics/events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ChipIsoDep.class)
public class ChipReadAnalyticsTest {
    private static final String MRZ =
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private ConnectorServer server;
    private LogAcceptor acceptor;

    @After
    public void tearDown() throws Exception {
        LoggerConfiguration.INSTANCE.setEnabled(false);
        if (acceptor != null) acceptor.stop();
        if (server != null) server.stop();
    }

    @Test
    public void chipReadIsLoggedToTheAcceptorAndTheConnector() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        server = ConnectorServer.start();
        server.addAccessKey("key");
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
        acceptor = LogAcceptor.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(acceptor.clientSocketFactory());
        LoggerConfiguration.INSTANCE.setUrl(acceptor.url());
        LoggerConfiguration.INSTANCE.setEnabled(true);

        ReadIDSession session = ConnectorSessions.open(server.baseUrl(), "key");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<MRTDReadRequest> request = new AtomicReference<>();
        new MrtdReadRequestFactory(activity).createReadRequest(session, new NFCOnlyFlow(null, null),
                new ICAONFCAccessKey("L898902C3", "740812", "120415", DocumentType.PASSPORT),
                new DocumentInfo("P", "UTO", "740812", "120415"), r -> { request.set(r); return null; });
        await(request);
        MRTDManager.readDocument(activity, request.get(), (MRTDProgressCallback) Proxy.newProxyInstance(
                MRTDProgressCallback.class.getClassLoader(), new Class<?>[] {MRTDProgressCallback.class}, (p, m, a) -> null));
        ChipIsoDep.place(new EmrtdChip(new ChipFiles(MRZ, false)));
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(ChipIsoDep.tag());

        JsonObject message = null;
        for (int i = 0; i < 3000 && message == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            message = acceptor.awaitMessage(10);
        }
        assertNotNull(message);
        assertEquals(session.getSessionId(), message.get("identifier").getAsString());
        JsonObject chip = message.getAsJsonObject("chip");
        assertEquals("PRESENT_SUCCEEDED", chip.getAsJsonObject("accessControlStatus").get("BACVerdict").getAsString());
        assertEquals("PRESENT_SUCCEEDED", chip.getAsJsonObject("verificationStatus").get("HTVerdict").getAsString());
        assertEquals("PRESENT_SUCCEEDED", chip.getAsJsonObject("verificationStatus").get("AAVerdict").getAsString());
        assertTrue(chip.get("chipRead").getAsBoolean());
        JsonObject document = message.getAsJsonObject("document");
        assertEquals("L898902C3", document.get("documentNumber").getAsString());
        assertTrue(document.getAsJsonObject("dataGroupRecord").has("dg15"));
        assertEquals("READING", message.getAsJsonObject("NFC").getAsJsonObject("performanceMetrics")
                .getAsJsonObject("document").get("readerStatus").getAsString());

        List<JsonElement> events = server.lastSession().analyticsEvents();
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JsonObject event = events.get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("LogMessage", event.get("name").getAsString());
        assertEquals(session.getSessionId(), event.get("identifier").getAsString());
        assertTrue(event.getAsJsonObject("payload").getAsJsonObject("chip").get("chipRead").getAsBoolean());
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 3000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(ref.get());
    }
}
