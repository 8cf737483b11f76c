package nl.galtatia.nfcjmrtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import app.nfc.MrtdReadRequestFactory;
import app.passport.ReadingState;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.EDLNFCAccessKey;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.core.configuration.NFCAccessKey;
import com.pelmelin.nfc.flows.NFCOnlyFlow;
import com.pelmelin.nfc.results.NFCResult;
import com.pelmelin.nfc.results.NFCResultFactory;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import app.clientsession.ConnectorSessions;
import app.http.HttpRequest;

import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.chip.ChipFiles;
import stubs.chip.ChipIsoDep;
import stubs.chip.EmrtdChip;
import stubs.connector.ConnectorServer;

/**
 * A chip read as the NFC read screen starts it: request factory, MRTDManager reader mode, tag,
 * reading task. The verdicts are the app's own (passive authentication against res/raw/csca),
 * before any server commit. The wrong key is tried from the read screen (app.nfc.NfcReadScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ChipIsoDep.class)
public class MRTDManagerReadTest {
    private static final String MRZ =
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        server = ConnectorServer.start();
        server.addAccessKey("key");
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A client-server session from the connector stand-in; its metadata look-ups go to the connector. */
    private ReadIDSession session() throws Exception {
        return ConnectorSessions.open(server.baseUrl(), "key");
    }

    /** Reads the stand-in chip with this date of expiry in the access key; gives the session once the document is finished. */
    private static ReadingState read(ReadIDSession session, String dateOfExpiry) throws Exception {
        return read(session, new ICAONFCAccessKey("L898902C3", "740812", dateOfExpiry, DocumentType.PASSPORT),
                new DocumentInfo("P", "UTO", "740812", "120415"), new ChipFiles(MRZ, false));
    }

    /** Reads these chip files with this access key; gives the reader state once the document is finished. */
    private static ReadingState read(ReadIDSession session, NFCAccessKey key, DocumentInfo info, ChipFiles chip) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NFCOnlyFlow flow = new NFCOnlyFlow(null, null);
        AtomicReference<MRTDReadRequest> request = new AtomicReference<>();
        new MrtdReadRequestFactory(activity).createReadRequest(session, flow, key, info, r -> { request.set(r); return null; });
        await(request);

        AtomicReference<ReadingState> finished = new AtomicReference<>();
        MRTDProgressCallback callback = (MRTDProgressCallback) Proxy.newProxyInstance(MRTDProgressCallback.class.getClassLoader(),
                new Class<?>[] {MRTDProgressCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDocumentFinished")) {
                        finished.set((ReadingState) args[3]);
                    }
                    return null;
                });
        MRTDManager.readDocument(activity, request.get(), callback);
        ChipIsoDep.place(new EmrtdChip(chip));
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(ChipIsoDep.tag());
        await(finished);
        return finished.get();
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 3000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(ref.get());
    }

    @Test
    public void rightKeyGivesTheResultWithPassedPassiveAuthentication() throws Exception {
        ReadIDSession session = session();
        assertEquals(ReadingState.READING, read(session, "120415"));

        NFCResult result = NFCResultFactory.instance.createResult(session, null, null);
        VerificationStatus status = result.getReadIDSession().getNFCSession().getVerificationStatus();
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getHT());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getDS());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getCS());
        assertEquals("L898902C3", result.getReadIDSession().getDocumentContent().getDocumentNumber());
    }

    @Test
    public void drivingLicenceReadsWithTheBapKey() throws Exception {
        String mrz = "D1UTO123456789AB12345678901234";
        ReadIDSession session = session();
        ChipFiles licence = ChipFiles.drivingLicence(mrz, "UTO", "ERIKSSON", "ANNA", "5012345678", "12081974", "01012020", "01012030", "B");
        assertEquals(ReadingState.READING, read(session, new EDLNFCAccessKey(mrz), new DocumentInfo("D1", "UTO", "1"), licence));

        EDLDocumentContent content = (EDLDocumentContent) session.getDocumentContent();
        assertEquals("5012345678", content.getDocumentNumber());
        assertEquals("B", content.getCategories().get(0).getDrivingCategory());
        VerificationStatus status = session.getNFCSession().getVerificationStatus();
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getHT());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getDS());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, status.getCS());
    }
}
