package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import app.clientsession.ClientServerSession;
import app.http.HttpRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ReadIDUI;
import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.nfc.flows.NFCOnlyFlow;
import com.pelmelin.nfc.results.NFCResult;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import org.jmrtd.lds.icao.DG1File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import stubs.chip.ChipFiles;
import stubs.chip.ChipIsoDep;
import stubs.chip.EmrtdChip;
import stubs.chip.TestPki;
import stubs.connector.ConnectorServer;

/** After the chip read of an NFC-only flow, the SDK commits its session to the connector and hands the host the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ChipIsoDep.class, qualifiers = "w360dp-h4000dp")
public class NfcCommitTest {
    private static final String MRZ =
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private ConnectorServer server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        ReadIDData.setFlow(null);
        ReadIDData.setReadIDSession(null);
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 1f));
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void chipReadIsCommittedAndTheAnswerReachesTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        server = ConnectorServer.start();
        server.addAccessKey("key");
        server.addCscaCertificate(TestPki.cscaCertificate());
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
        ServiceLocator.INSTANCE.init$ui_core_release(app, true);
        NFCOnlyFlow flow = new NFCOnlyFlow(new ICAONFCAccessKey("L898902C3", "740812", "120415", DocumentType.PASSPORT),
                new DocumentInfo("P", "UTO", "740812", "120415"));
        flow.setBaseURL(server.baseUrl().toString()).setAccessKey("key");
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildActivity(ReadIDActivity.class, ReadIDUI.createIntent(app, flow)).setup();
        until(() -> shadowOf(adapter).isInReaderMode());
        ChipIsoDep.place(new EmrtdChip(new ChipFiles(MRZ, false)));
        shadowOf(adapter).dispatchTagDiscovered(ChipIsoDep.tag());
        until(() -> ReadIDUI.getResult(NFCResult.class, null) != null);

        // The connector (configuration version 5: it takes only an enveloped batch) decrypted the
        // batch: the session it holds carries the chip's files, DG1 and the face in DG2.
        JsonObject committed = server.lastSession().committedSession();
        assertNotNull(committed);
        Map<Integer, byte[]> files = new HashMap<>();
        for (JsonElement file : committed.getAsJsonObject("nfcSession").getAsJsonArray("data")) {
            files.put(file.getAsJsonObject().get("fid").getAsInt(), Base64.getMimeDecoder().decode(file.getAsJsonObject().get("data").getAsString()));
        }
        assertEquals("L898902C3", new DG1File(new ByteArrayInputStream(files.get(0x0101))).getMRZInfo().getDocumentNumber());
        assertTrue(files.containsKey(0x0102));

        // The host's result session is the connector's answer parsed back; its face came from the connector.
        NFCResult result = ReadIDUI.getResult(NFCResult.class, null);
        assertNotNull(result.getFaceImage());
        ConsolidatedIdentityData identity = ((ClientServerSession) result.getReadIDSession()).getConsolidatedIdentityData();
        assertEquals("740812", identity.getDateOfBirth().getValue());
        assertEquals("UTO", identity.getIssuingCountry().getValue());
        assertEquals(ConsolidatedIdentityData.OptionalStatus.SUCCEEDED, identity.getChipCloneDetection().getValue());
    }
}
