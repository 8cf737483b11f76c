package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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
import com.pelmelin.core.configuration.EDLNFCAccessKey;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.core.results.FailureReason;
import com.pelmelin.nfc.flows.NFCOnlyFlow;
import com.pelmelin.nfc.results.NFCResult;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import nl.galtatia.logging.android.LoggerConfiguration;
import nl.galtatia.logging.android.LoggingToAcceptor;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.zalvotix.identificeren.R;
import org.jmrtd.lds.icao.DG1File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import standin.logacceptor.LogAcceptor;
import stubs.chip.ChipFiles;
import stubs.chip.ChipIsoDep;
import stubs.chip.EmrtdChip;
import stubs.chip.TestPki;
import stubs.connector.ConnectorServer;

/** The SDK started with an NFC-only flow (access key given up front) reads the stand-in chip on its read screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ChipIsoDep.class, qualifiers = "w360dp-h4000dp")
public class NfcReadScreenTest {
    private static final String MRZ =
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private ConnectorServer server;
    private LogAcceptor acceptor;
    private ReadIDActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The screen's spinners animate without end; with no animator time they settle at once.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        server = ConnectorServer.start();
        server.addAccessKey("key");
        server.addCscaCertificate(TestPki.cscaCertificate());
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
        ServiceLocator.INSTANCE.init$ui_core_release(app, true);
    }

    @After
    public void tearDown() throws Exception {
        LoggingToAcceptor.stop(acceptor);
        server.stop();
        ReadIDData.setFlow(null); // the SDK's data is static: the next test starts without this flow
        ReadIDData.setReadIDSession(null);
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 1f));
    }

    /** The NFC-only flow for the test passport, its access key with this date of expiry. */
    private static NFCOnlyFlow passport(String dateOfExpiry) {
        return new NFCOnlyFlow(new ICAONFCAccessKey("L898902C3", "740812", dateOfExpiry, DocumentType.PASSPORT),
                new DocumentInfo("P", "UTO", "740812", "120415"));
    }

    /** Starts the SDK with an NFC-only flow on the connector stand-in, NFC switched on or off. */
    private NfcAdapter start(NFCOnlyFlow flow, boolean nfcEnabled) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        flow.setBaseURL(server.baseUrl().toString()).setAccessKey("key");
        flow.getNFCResultScreenConfiguration().setShouldShowSecurityResult(true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(nfcEnabled);
        activity = Robolectric.buildActivity(ReadIDActivity.class, ReadIDUI.createIntent(app, flow)).setup().get();
        return adapter;
    }

    /** Starts the SDK, waits for reader mode, and taps the stand-in chip. */
    private void startAndTap(String dateOfExpiry, boolean tampered) throws Exception {
        startAndTap(passport(dateOfExpiry), new ChipFiles(MRZ, tampered));
    }

    private void startAndTap(NFCOnlyFlow flow, ChipFiles files) throws Exception {
        NfcAdapter adapter = start(flow, true);
        until(() -> shown() instanceof NfcReadFragment && shadowOf(adapter).isInReaderMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user takes a moment to hold the document
        activity.findViewById(R.id.readid_primary_button).performClick(); // on from the instructions to the read view
        shadowOf(Looper.getMainLooper()).idle();
        // The flow's instruction carousel shows its selected step, laid out (ViewPager2's list is its first child).
        assertEquals(View.VISIBLE, activity.findViewById(R.id.instructionCarousel).getVisibility());
        ViewGroup steps = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildAt(0);
        assertTrue(steps.getChildCount() > 0 && steps.getChildAt(0).getWidth() > 0);
        ChipIsoDep.place(new EmrtdChip(files));
        shadowOf(adapter).dispatchTagDiscovered(ChipIsoDep.tag());
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Fragment shown() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The texts of the result page with this fragment class, as its rows show them. */
    private List<String> page(Class<? extends Fragment> type) {
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return texts(page.getView(), new ArrayList<>());
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void rightKeyShowsProgressThenTheDataAndSecurityPagesCommitsAndLogsTheRead() throws Exception {
        acceptor = LoggingToAcceptor.start();
        LoggerConfiguration.INSTANCE.setEnabled(true);
        startAndTap("120415", false);
        // The read runs on its own thread and posts each screen update to the main thread; once it
        // is done, the updates are run one at a time to see the progress bar on its way.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 300 && shadowOf(adapter).isInReaderMode(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(500);
        boolean progressed = false;
        ProgressBar bar = activity.findViewById(R.id.pbReadProgress);
        while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= android.os.SystemClock.uptimeMillis()
                && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progressed |= !bar.isIndeterminate() && bar.getProgress() > 0 && bar.getProgress() < bar.getMax();
        }
        assertTrue(progressed);
        until(() -> shown() instanceof NfcResultFragment);

        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.readid_view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> data = page(NfcDataResultFragment.class);
        assertTrue(data.contains("ERIKSSON"));
        assertTrue(data.contains("L898902C3"));
        List<String> security = page(NfcSecurityResultFragment.class);
        assertEquals("Succeeded", security.get(security.indexOf("Hash check") + 1));
        assertEquals("Succeeded", security.get(security.indexOf("Document signing certificate") + 1));
        assertEquals("Succeeded", security.get(security.indexOf("Country signing certificate") + 1));

        // The connector (configuration version 5: it takes only an enveloped batch) decrypted the
        // committed batch: the session it holds carries the chip's files, DG1 and the face in DG2.
        Map<Integer, byte[]> files = new HashMap<>();
        for (JsonElement file : server.lastSession().committedSession().getAsJsonObject("nfcSession").getAsJsonArray("data")) {
            files.put(file.getAsJsonObject().get("fid").getAsInt(), Base64.getMimeDecoder().decode(file.getAsJsonObject().get("data").getAsString()));
        }
        assertEquals("L898902C3", new DG1File(new ByteArrayInputStream(files.get(0x0101))).getMRZInfo().getDocumentNumber());
        assertTrue(files.containsKey(0x0102));
        // The host's result session is the connector's answer parsed back; its face came from the connector.
        NFCResult result = ReadIDUI.getResult(NFCResult.class, null);
        assertNotNull(result.getFaceImage());
        ConsolidatedIdentityData identity = ((ClientServerSession) result.getReadIDSession()).getConsolidatedIdentityData();
        assertEquals("740812", identity.getDateOfBirth().getValue());
        assertEquals(ConsolidatedIdentityData.OptionalStatus.SUCCEEDED, identity.getChipCloneDetection().getValue());

        // The read's log message reaches the log acceptor and, as the connector's configuration
        // enables posting, the connector's analytics events.
        JsonObject message = acceptor.awaitMessage(10000);
        assertEquals(result.getReadIDSession().getSessionId(), message.get("identifier").getAsString());
        JsonObject chip = message.getAsJsonObject("chip");
        assertEquals("PRESENT_SUCCEEDED", chip.getAsJsonObject("accessControlStatus").get("BACVerdict").getAsString());
        assertEquals("PRESENT_SUCCEEDED", chip.getAsJsonObject("verificationStatus").get("AAVerdict").getAsString());
        assertEquals("L898902C3", message.getAsJsonObject("document").get("documentNumber").getAsString());
        until(() -> !server.lastSession().analyticsEvents().isEmpty());
        JsonObject event = server.lastSession().analyticsEvents().get(0).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("LogMessage", event.get("name").getAsString());
        assertTrue(event.getAsJsonObject("payload").getAsJsonObject("chip").get("chipRead").getAsBoolean());
    }

    @Test
    public void drivingLicenceShowsItsHolderAndTheSecurityChecks() throws Exception {
        String mrz = "D1UTO123456789AB12345678901234";
        startAndTap(new NFCOnlyFlow(new EDLNFCAccessKey(mrz), new DocumentInfo("D1", "UTO", "1")),
                ChipFiles.drivingLicence(mrz, "UTO", "ERIKSSON", "ANNA", "5012345678", "12081974", "01012020", "01012030", "B"));
        until(() -> shown() instanceof NfcResultFragment);
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.readid_view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> data = page(NfcDataResultFragment.class);
        assertTrue(data.toString(), data.contains("ERIKSSON") && data.contains("5012345678"));
        List<String> security = page(NfcSecurityResultFragment.class);
        assertEquals("Succeeded", security.get(security.indexOf("Hash check") + 1));
        assertEquals("Succeeded", security.get(security.indexOf("Country signing certificate") + 1));
    }

    @Test
    public void wrongKeyEndsWithTheAccessControlError() throws Exception {
        startAndTap("130415", false);
        until(() -> activity.isFinishing());
        assertEquals(FailureReason.NFC_ACCESS_CONTROL_ERROR, ReadIDData.getFailure().getFailureReason());
    }

    @Test
    public void chipWhoseDataDoesNotMatchItsSodShowsTheFailedHashCheck() throws Exception {
        startAndTap("120415", true);
        until(() -> shown() instanceof NfcResultFragment);
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.readid_view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> security = page(NfcSecurityResultFragment.class);
        assertEquals("Failed", security.get(security.indexOf("Hash check") + 1));
    }

    @Test
    public void chipTakenAwayWhileItsDataGroupsAreReadShowsTheErrorAndSkipReachesTheHostAsASkip() throws Exception {
        NFCOnlyFlow flow = passport("120415");
        flow.setAllowSkipReadingAfterAttempts(0); // the host offers Skip at once
        NfcAdapter adapter = start(flow, true);
        until(() -> shown() instanceof NfcReadFragment && shadowOf(adapter).isInReaderMode());
        ChipIsoDep.placeTakenAwayAfter(new EmrtdChip(new ChipFiles(MRZ, false)), 0x011E, 0x011D); // EF.COM, EF.SOD
        shadowOf(adapter).dispatchTagDiscovered(ChipIsoDep.tag());
        // The lost chip is no finished read: the screen shows the error and waits for the next tap.
        until(() -> shown() instanceof NfcReadFragment && activity.findViewById(R.id.tvError).getVisibility() == View.VISIBLE
                && shadowOf(adapter).isInReaderMode());

        View skip = activity.findViewById(R.id.tvSkipReading);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(FailureReason.USER_CANCELLED, ReadIDUI.getFailure().getFailureReason());
        assertTrue(ReadIDUI.getFailure().didUserSkip());
    }

    @Test
    public void nfcSwitchedOffShowsItsDialogUntilItIsSwitchedOn() throws Exception {
        NfcAdapter adapter = start(passport("120415"), false);
        until(() -> shown() instanceof NfcReadFragment && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>())
                .contains(activity.getString(R.string.readid_dialog_nfc_disabled_title)));
        assertFalse(shadowOf(adapter).isInReaderMode());

        shadowOf(adapter).setEnabled(true);
        activity.sendBroadcast(new Intent("android.nfc.action.ADAPTER_STATE_CHANGED").putExtra("android.nfc.extra.ADAPTER_STATE", NfcAdapter.STATE_ON));
        until(() -> shadowOf(adapter).isInReaderMode());
        assertFalse(dialog.isShowing());
    }
}
