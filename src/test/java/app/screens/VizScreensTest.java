package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.CameraPreview;
import app.camera.VizProcessor;
import app.http.HttpRequest;
import app.mrz.CaptureResultImpl;
import app.mrz.MachineReadableZoneData;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ReadIDUI;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.results.FailureReason;
import com.pelmelin.mrz.flows.VIZOnlyBothSidesFlow;
import com.pelmelin.mrz.flows.VIZOnlyOnePageFlow;
import com.pelmelin.mrz.results.VIZResult;
import com.pelmelin.nfc.flows.NFCWithAccessControlFlow;

import ids.FragmentIds;
import nl.galtatia.mrtd.model.CaptureMode;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion;
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import nl.galtatia.ocr.vizcapture.api.YuvImageProxy;
import nl.zalvotix.identificeren.MlKitProvider;
import nl.zalvotix.identificeren.R;
import stubs.connector.ConnectorServer;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's VIZ screens, each reached from ReadIDUI.createIntent as the host starts the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VizScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /** The screen_presented events' screen names, with the uptime at which each came. */
    private final List<String> screens = new ArrayList<>();
    private final List<Long> screenTimes = new ArrayList<>();
    private ReadIDActivity activity;

    private ConnectorServer connector;

    @Before
    public void startConnector() throws Exception {
        ReadIDUI.clearAllData(); // ReadIDData is static, shared with the other tests
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        connector = ConnectorServer.start();
        connector.addAccessKey("access-key");
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(connector.tlsCertificate().getEncoded()));
    }

    @After
    public void stopConnector() throws Exception {
        connector.stop();
        ReadIDUI.clearAllData();
    }

    /** Starts the SDK as the host does, with a flow whose session comes from the connector. */
    private void start(Flow flow) throws Exception {
        flow.setBaseURL(connector.baseUrl().toString()).setAccessKey("access-key");
        flow.setReadIDTracker(event -> {
            if ("screen_presented".equals(event.getName())) {
                screens.add(event.getAttributes().getString("screen"));
                screenTimes.add(SystemClock.uptimeMillis());
            }
        });
        activity = Robolectric.buildActivity(ReadIDActivity.class, ReadIDUI.createIntent(context, flow)).setup().get();
        settle();
    }

    /** Lets connector requests answer and the activity's 500 ms navigation block pass. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(FragmentIds.containerId);
    }

    @Test
    public void documentSelectionShowsOneButtonPerGroupAndLeadsToTheInstructions() throws Exception {
        VIZOnlyBothSidesFlow flow = new VIZOnlyBothSidesFlow();
        flow.setAllowedDocumentTypes(DocumentType.PASSPORT, DocumentType.IDENTITY_CARD_TD1, DocumentType.IDENTITY_CARD_TD2);
        flow.setShouldShowDocumentSelection(true);
        start(flow);

        assertTrue(current() instanceof DocumentSelectionFragment);
        ViewGroup buttons = activity.findViewById(R.id.buttonContainer);
        assertEquals(2, buttons.getChildCount()); // TD1 and TD2 share the identity card group
        assertEquals(context.getString(R.string.readid_passport_group_label), ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals(context.getString(R.string.readid_id_card_group_label), ((Button) buttons.getChildAt(1)).getText().toString());

        buttons.getChildAt(1).performClick();
        settle();
        assertEquals(List.of("document_selection", "viz_animation", "viz_scan"), screens);
        assertEquals(2, ReadIDData.getInternalDocumentTypes().size()); // TD1 and TD2
        assertTrue(current() instanceof VizScanFragment);
    }

    @Test
    public void instructionAnimationPlaysTwiceThenOpensTheScan() throws Exception {
        start(new VIZOnlyOnePageFlow()); // no document selection; instructions play twice on first use

        assertEquals(List.of("viz_animation", "viz_scan"), screens);
        // One play of the passport data-page instruction takes about 5.6 s.
        long shown = screenTimes.get(1) - screenTimes.get(0);
        assertTrue("animation ran " + shown + " ms", shown > 2 * 5000 && shown < 3 * 5000);
        assertTrue(current() instanceof VizScanFragment);
    }

    @Test
    public void manualInputFromTheScanShowsItsErrorAndBuildsTheAccessKey() throws Exception {
        NFCWithAccessControlFlow flow = new NFCWithAccessControlFlow(); // manual MRZ input
        flow.setInstructionsPlayCount(0);
        flow.setDateFormat(DateFormat.DDMMYY);
        start(flow);
        assertTrue(current() instanceof VizScanFragment);

        activity.findViewById(R.id.btnManualInputPortrait).performClick();
        settle();
        assertTrue(current() instanceof VizManualInputFragment);
        ((EditText) activity.findViewById(R.id.etDocumentNumber)).setText("ab!");
        TextView error = activity.findViewById(R.id.tvDocumentNumberError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(context.getString(R.string.readid_invalid_input_error), error.getText().toString());

        assertEquals(context.getString(R.string.readid_nfc_result_document_number),
                ((TextView) activity.findViewById(R.id.tvDocumentNumber)).getText().toString());
        Button filler = activity.findViewById(R.id.btnSecondary); // an unknown part of the birth date
        assertEquals("X", filler.getText().toString());
        filler.performClick();
        assertEquals("X", ((EditText) activity.findViewById(R.id.etDateOfBirth)).getText().toString());

        ((EditText) activity.findViewById(R.id.etDocumentNumber)).setText("X1234567");
        ((EditText) activity.findViewById(R.id.etDateOfBirth)).setText("150380");
        ((EditText) activity.findViewById(R.id.etDateOfExpiry)).setText("310130");
        View primary = activity.findViewById(R.id.readid_primary_button);
        assertTrue(primary.isEnabled());
        primary.performClick(); // stores the key, then goes on to the NFC read screen
        ICAONFCAccessKey key = (ICAONFCAccessKey) ReadIDData.getNFCAccessKey();
        assertEquals("X1234567", key.getDocumentNumber());
        assertEquals("800315", key.getDateOfBirth());
        assertEquals("300131", key.getDateOfExpiry());
    }

    /** Hands the scan screen a captured page as VIZCaptureView's callback does, and waits for the confirmation. */
    private void capture(PageCaptureConfiguration pageConfiguration, String mrz) throws Exception {
        Bitmap page = Bitmap.createBitmap(400, 280, Bitmap.Config.ARGB_8888);
        ((VizScanFragment) current()).result(CaptureCompletion.SUCCESS,
                new CaptureResultImpl(CaptureMode.AUTOMATIC, pageConfiguration, page, null, null,
                        mrz == null ? null : new MachineReadableZoneData(mrz, null, page, 0), null, 100L, 200L, 1),
                CaptureRequestConfiguration.DEFAULT_AUTO, List.of(pageConfiguration), null);
        for (int i = 0; i < 6 && !(current() instanceof ConfirmationFragment); i++) {
            settle();
        }
    }

    @Test
    public void capturedPageIsConfirmedThenShownAndReturnedWithResultOk() throws Exception {
        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();
        flow.setInstructionsPlayCount(0);
        start(flow);

        capture(PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT,
                "P<NLDDE<VRIES<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nXN01BC7K45NLD8504179F3109225123456782<<<<<02");
        assertTrue(current() instanceof ConfirmationFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(list.getChildCount() >= 2); // the confirmation text and the page image, laid out

        activity.findViewById(R.id.readid_primary_button).performClick();
        settle();
        assertTrue(current() instanceof VizResultFragment);
        activity.findViewById(R.id.readid_primary_button).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VIZResult result = ReadIDUI.getResult(VIZResult.class, null);
        assertNotNull(result.getFrontCaptureResult());
        assertEquals("XN01BC7K4", ((TDData) result.getMRZData()).getDocumentNumber());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void manualCaptureOnTheScanGoesOnToTheConfirmation() throws Exception {
        MlKitProvider.start(); // ML Kit, which the engine's frame processing uses
        addBackCamera();
        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();
        flow.setInstructionsPlayCount(0);
        flow.setAllowManualCaptureAfterTimeout(0);
        start(flow);
        Button manual = activity.findViewById(R.id.btnManualCapturePortrait);
        assertEquals(View.VISIBLE, manual.getVisibility());

        manual.performClick();
        VizProcessor processor = ReflectionHelpers.getField(activity.findViewById(R.id.vizCaptureView), "processor");
        // the next camera frame, through the preview's analyzer as CameraX hands it on
        CameraPreview.AnalyzerSupplier.analyze(ReflectionHelpers.getField(processor, "cameraController"), new YuvImageProxy(1920, 1080));
        for (int i = 0; i < 6 && !(current() instanceof ConfirmationFragment); i++) {
            settle();
        }
        assertTrue(current() instanceof ConfirmationFragment);
        assertTrue(((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
    }

    @Test
    public void bothSidesFlowScansTheBackBeforeItsResult() throws Exception {
        VIZOnlyBothSidesFlow flow = new VIZOnlyBothSidesFlow();
        flow.setAllowedDocumentTypes(DocumentType.IDENTITY_CARD_TD1);
        flow.setInstructionsPlayCount(0);
        start(flow);

        capture(PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null);
        assertTrue(current() instanceof ConfirmationFragment);
        activity.findViewById(R.id.readid_primary_button).performClick();
        settle();
        assertTrue(current() instanceof VizScanFragment); // the back is still missing

        capture(PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK,
                "I<NLDSPEC021477<<<<<<<<<<<<<<<\n9203055M3301188NLD<<<<<<<<<<<8\nJANSEN<<PIETER<KAREL<<<<<<<<<<");
        assertTrue(current() instanceof ConfirmationFragment);
        activity.findViewById(R.id.readid_primary_button).performClick();
        settle();
        assertTrue(current() instanceof VizResultFragment);
        VIZResult result = ReadIDUI.getResult(VIZResult.class, null);
        assertNotNull(result.getFrontCaptureResult());
        assertNotNull(result.getBackCaptureResult());
    }

    @Test
    public void backOnDocumentSelectionCancelsWithUserCancelled() throws Exception {
        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();
        flow.setShouldShowDocumentSelection(true);
        start(flow);
        assertTrue(current() instanceof DocumentSelectionFragment);

        activity.onBackPressed();
        settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(FailureReason.USER_CANCELLED, ReadIDUI.getFailure().getFailureReason());
    }

    /** A full-HD back camera that the app may use. */
    private void addBackCamera() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics backShadow = Shadow.extract(back);
        backShadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        backShadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        backShadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        Size fullHd = new Size(1920, 1080);
        backShadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, fullHd).addOutputSize(ImageFormat.PRIVATE, fullHd)
                .addOutputSize(0x21 /* BLOB, JPEG's internal format */, fullHd).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 display, so CameraX keeps the 1080p sizes
    public void scanWithCameraPermissionOpensTheBackCamera() throws Exception {
        addBackCamera();
        VIZOnlyOnePageFlow flow = new VIZOnlyOnePageFlow();
        flow.setInstructionsPlayCount(0);
        start(flow);

        assertTrue(current() instanceof VizScanFragment);
        ProcessCameraProvider provider = ProcessCameraProvider.getInstance(context).get();
        assertEquals(CameraState.Type.OPEN, provider.getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA).getCameraState().getValue().getType());
        provider.shutdownAsync().get();
    }
}
