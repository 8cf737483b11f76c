package nl.galtatia.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;

import app.identification.flow.DocumentCaptureFragment;
import app.http.HttpRequest;
import app.camera.PageCaptureListener;
import app.camera.VizProcessor;
import app.nfc.NfcResultFragment;
import app.mrz.MachineReadableZoneData;
import app.screens.ConfirmationFragment;
import app.screens.InstructionAnimationFragment;
import ids.FragmentIds;
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration;
import app.identification.flow.DocumentSelectionFragment;
import app.identification.flow.FaceIntroFragment;
import app.identification.flow.FaceResultFragment;
import app.identification.flow.InvisibleTopBarFragment;
import app.identification.flow.OpticalValidationFragment;
import app.identification.flow.IdentificationSuccessFragment;
import app.identification.flow.WebIdentificationFragment;
import nl.galtatia.onboarding.activities.MainActivity;
import nl.galtatia.onboarding.components.ProgressStepView;
import nl.zalvotix.identificeren.R;

import org.junit.After;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ReadIDUI;
import com.pelmelin.core.activities.ReadIDActivity;
import com.pelmelin.core.results.FailureReason;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.bank.BankBackEnd;
import standin.bankapp.BankApp;
import stubs.chip.ChipFiles;
import stubs.chip.ChipIsoDep;
import stubs.chip.EmrtdChip;
import stubs.chip.TestPki;
import stubs.connector.ConnectorServer;

/** Host flow: from the welcome screen through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class HostFlowTest {
    private static final String CARD_MRZ =
            "I<NLDSPEC021477999999990<<<<<2\n9203055M3301188NLD<<<<<<<<<<<6\nJANSEN<<PIETER<KAREL<<<<<<<<<<";

    private BankBackEnd backEnd;
    private MainActivity activity;
    private ConnectorServer connector;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReadIDData.setFlow(null); // a new app process holds no SDK flow; other tests share this static data
        backEnd = BankBackEnd.start(BankBackEnd.PORT, Paths.get("stubs/server/standin/bank/status-none.xml"));
        // Robolectric's network has no capabilities; the app needs one with INTERNET.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void stop() throws Exception {
        backEnd.stop();
        if (connector != null) {
            connector.stop();
        }
    }

    /** Lets background requests answer and the 500 ms navigation block pass. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * A welcome button opens the web page, where the user logs on at the bank (its session cookie);
     * a run calls the page's MobileApp bridge as the page script would.
     */
    private WebIdentificationFragment.JsBridge openTheWebPage(int button) throws Exception {
        activity.findViewById(button).performClick();
        settle();
        assertTrue(current() instanceof WebIdentificationFragment);
        CookieManager.getInstance().setCookie(activity.getString(R.string.rabo_base_url), backEnd.webSession());
        WebView webView = current().getView().findViewById(R.id.webView);
        return (WebIdentificationFragment.JsBridge) shadowOf(webView).getJavascriptInterface("MobileApp");
    }

    /** The page calls the bridge as it would on its last step. */
    private void identifyOnTheWebPage(String documentTypes, String nationalities) throws Exception {
        openTheWebPage(R.id.btnCode).startIdentification(4, "web-id", documentTypes, "product", nationalities, "online-identification-party-flow");
        settle();
    }

    @Test
    public void newCustomerOnboardingGetsAnOnboardingIdAndGoesToDocumentSelection() throws Exception {
        openTheWebPage(R.id.btnNewToBank).startOnboardingIdentification(4, "J. Jansen", "transaction-1", "sca", "product", "P", "NL", "cbv", "scbv");
        settle();
        assertTrue(current() instanceof DocumentSelectionFragment);
        assertTrue(current().getArguments().getString("argument_access_key").matches("[0-9a-f-]{36}"));
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.rbPassport).getVisibility());
        assertEquals(View.GONE, current().getView().findViewById(R.id.rbIdCard).getVisibility());
    }

    @Test
    public void webPageSetsTheTopBarOpensItsPdfAndGoesBackToTheStart() throws Exception {
        WebIdentificationFragment.JsBridge bridge = openTheWebPage(R.id.btnCode);
        bridge.setProgressBar(4, 3, 5, "Stap drie");
        settle();
        ProgressStepView step = activity.findViewById(R.id.progressStep);
        assertEquals("Stap drie", ((TextView) activity.findViewById(R.id.topBarTitle)).getText().toString());
        assertEquals(3, step.getProgress());
        assertEquals(OnboardingApplication.getInstance().getMaxAttempts() + 5, step.getMax());
        bridge.setPageNumber(4, 1);
        assertEquals(1, step.getProgress());
        assertEquals(OnboardingApplication.getInstance().getMaxAttempts() + 2, step.getMax());

        byte[] pdf = "%PDF-1.4 voorwaarden".getBytes(StandardCharsets.US_ASCII);
        HttpServer pdfServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pdfServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        pdfServer.start();
        try {
            bridge.showPdf(4, "http://127.0.0.1:" + pdfServer.getAddress().getPort() + "/voorwaarden.pdf");
        } finally {
            pdfServer.stop(0);
        }
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals(activity.getPackageName() + ".provider", viewer.getData().getAuthority());
        File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("voorwaarden.pdf"));
        assertEquals(viewer.getData().getLastPathSegment(), saved[0].getName());
        assertArrayEquals(pdf, Files.readAllBytes(saved[0].toPath()));

        bridge.showStartPage(4);
        settle();
        assertTrue(current() instanceof InvisibleTopBarFragment);
    }

    @Test
    public void anImageThatFailsBeforeTheWebPageFinishesLeavesThePageUp() throws Exception {
        openTheWebPage(R.id.btnCode);
        WebView webView = current().getView().findViewById(R.id.webView);
        WebResourceRequest request = request(Uri.parse(activity.getString(R.string.webview_base_url) + "/logo.png"), false);
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static WebResourceRequest request(Uri url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideTheWebPage() throws Exception {
        openTheWebPage(R.id.btnCode);
        WebView webView = current().getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, request(Uri.parse(activity.getString(R.string.webview_base_url) + "/stap-2"), true)));
        Uri elsewhere = Uri.parse("https://elders.example/pagina");
        assertTrue(client.shouldOverrideUrlLoading(webView, request(elsewhere, true)));
        assertEquals(elsewhere, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void webIdentificationGetsAFlowIdAndGoesToDocumentSelection() throws Exception {
        identifyOnTheWebPage("P,I,D", "NL");
        assertTrue(current() instanceof DocumentSelectionFragment);
        String accessKey = current().getArguments().getString("argument_access_key");
        assertTrue(accessKey.matches("[0-9a-f-]{36}"));
    }

    @Test
    public void documentSelectionShowsConfiguredTypesAndLaunchesTheCapture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        identifyOnTheWebPage("I,D", "NL");
        View view = current().getView();
        assertEquals(View.GONE, view.findViewById(R.id.rbPassport).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rbIdCard).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rbDriversLicense).getVisibility());
        // With a chip reader and the licence on offer, the tip names the documents that have a chip.
        assertEquals(Html.fromHtml(activity.getString(R.string.mrz_selection_tip_code_idcard)).toString(),
                ((TextView) view.findViewById(R.id.tvTip)).getText().toString());
        view.findViewById(R.id.rbIdCard).performClick();
        view.findViewById(R.id.btnNext).performClick();
        settle();
        assertTrue(current() instanceof DocumentCaptureFragment);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelmelin.core.activities.ReadIDActivity", started.getComponent().getClassName());
    }

    /** The page offers the identity card from these countries; next launches the SDK from the capture step. */
    private void launchTheCapture(String nationalities) throws Exception {
        identifyOnTheWebPage("I", nationalities);
        current().getView().findViewById(R.id.btnNext).performClick();
        settle();
    }

    /** The SDK's connector is the one the app's readid_base_url names; it knows the flow's access key. */
    private void startTheSdkConnector() throws Exception {
        connector = ConnectorServer.start(new URL(activity.getString(R.string.readid_base_url)).getPort());
        connector.addAccessKey(current().getArguments().getString("argument_access_key"));
        HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(connector.tlsCertificate().getEncoded()));
    }

    /** Starts the SDK activity from the very intent the host launched. */
    private ReadIDActivity openTheSdk() throws Exception {
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ReadIDActivity readID = Robolectric.buildActivity(ReadIDActivity.class, started).setup().get();
        settle();
        return readID;
    }

    /** Hands the SDK activity's result back to the host, as the system does when it finishes. */
    private void returnToTheHost(ReadIDActivity readID) throws Exception {
        assertTrue(readID.isFinishing());
        shadowOf(activity).receiveResult(readID.getIntent(),
                shadowOf(readID).getResultCode(), shadowOf(readID).getResultIntent());
        settle();
    }

    @Test
    public void cancellingTheCaptureGoesBackToTheStart() throws Exception {
        launchTheCapture("NL");
        ReadIDActivity readID = openTheSdk(); // no connector answers: the SDK offers retry or cancel
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(readID).getResultCode());
        assertEquals(FailureReason.USER_CANCELLED, ReadIDUI.getFailure().getFailureReason());
        returnToTheHost(readID);
        assertTrue(current() instanceof InvisibleTopBarFragment);
    }

    /**
     * Hands the scan screen's capture view a captured page as its engine (VizProcessor) reports one,
     * then confirms it; the view stores the page and its MRZ on the session.
     */
    private void captureAndConfirm(ReadIDActivity readID, PageCaptureConfiguration pageConfiguration, String mrz) throws Exception {
        if (readID.getSupportFragmentManager().findFragmentById(FragmentIds.containerId) instanceof InstructionAnimationFragment) {
            readID.findViewById(R.id.readid_primary_button).performClick(); // the user goes on from the instructions
            settle();
        }
        Bitmap page = Bitmap.createBitmap(400, 280, Bitmap.Config.ARGB_8888);
        VizProcessor engine = ReflectionHelpers.getField(readID.findViewById(R.id.vizCaptureView), "processor");
        PageCaptureListener listener = ReflectionHelpers.getField(engine, "listener");
        listener.onPageCaptured(pageConfiguration, page, null, null,
                mrz == null ? null : new MachineReadableZoneData(mrz, null, page, 0), null, false, false, 1);
        for (int i = 0; i < 6 && !(readID.getSupportFragmentManager().findFragmentById(FragmentIds.containerId) instanceof ConfirmationFragment); i++) {
            settle();
        }
        readID.findViewById(R.id.readid_primary_button).performClick();
        settle();
    }

    /** The web page allows identity cards from these countries; both sides of the card are captured without a chip. */
    private void captureBothSidesWithoutAChip(String nationalities, String mrz) throws Exception {
        launchTheCapture(nationalities); // no NFC on this device: the VIZ-only flow for both sides
        startTheSdkConnector();
        ReadIDActivity readID = openTheSdk();
        captureAndConfirm(readID, PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null);
        captureAndConfirm(readID, PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK, mrz);
        assertEquals(Activity.RESULT_OK, shadowOf(readID).getResultCode());
        connector.lastSession().setOnfido("complete", "clear", "complete", "clear", 1); // the photo check takes a moment
        returnToTheHost(readID);
    }

    @Test
    public void bothSidesCapturedWithoutAChipPassThePhotoCheck() throws Exception {
        captureBothSidesWithoutAChip("NLD", CARD_MRZ);
        // The connector reports the session's photo check complete and clear on the second poll.
        for (int i = 0; i < 5 && !(current() instanceof FaceIntroFragment); i++) {
            settle();
        }
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < activity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
            screens.add(activity.getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }
        assertEquals(List.of(OpticalValidationFragment.class.getCanonicalName(), FaceIntroFragment.class.getCanonicalName()),
                screens.subList(screens.size() - 2, screens.size()));
    }

    @Test
    public void anExpiredCardIsRefusedBeforeItsCountryIsJudged() throws Exception {
        captureBothSidesWithoutAChip("BEL", CARD_MRZ.replace("9203055M3301188NLD<<<<<<<<<<<6", "9203055M2001182NLD<<<<<<<<<<<8"));
        assertEquals(activity.getString(R.string.document_error_message_expired), latestDialogMessage());
        assertTrue(current() instanceof DocumentCaptureFragment);
    }

    @Test
    public void aCardFromACountryTheFlowDoesNotAllowIsRefused() throws Exception {
        captureBothSidesWithoutAChip("BEL", CARD_MRZ);
        assertEquals(activity.getString(R.string.document_error_message_not_allowed), latestDialogMessage());
        assertTrue(current() instanceof DocumentCaptureFragment);
    }

    @Test
    @Config(shadows = ChipIsoDep.class)
    public void chipReadAfterBothSidesGoesThroughTheFaceCheckToTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        // The read screen's spinners animate without end; with no animator time they settle at once.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        try {
            launchTheCapture("NLD");
            startTheSdkConnector();
            connector.addCscaCertificate(TestPki.cscaCertificate());
            ReadIDActivity readID = openTheSdk();
            captureAndConfirm(readID, PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK, CARD_MRZ);
            captureAndConfirm(readID, PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT, null);
            for (int i = 0; i < 20 && !shadowOf(adapter).isInReaderMode(); i++) {
                settle();
            }
            ChipIsoDep.place(new EmrtdChip(new ChipFiles(CARD_MRZ, false)));
            shadowOf(adapter).dispatchTagDiscovered(ChipIsoDep.tag());
            for (int i = 0; i < 30 && !(readID.getSupportFragmentManager().findFragmentById(FragmentIds.containerId) instanceof NfcResultFragment); i++) {
                settle();
            }
            readID.findViewById(R.id.readid_primary_button).performClick();
            settle();
            assertEquals(Activity.RESULT_OK, shadowOf(readID).getResultCode());
            returnToTheHost(readID);
            assertTrue(current() instanceof FaceIntroFragment); // the chip passed: no photo check
            // The face check (passed by the connector once its token is ready) leads to the result page of the flow; back closes the app.
            connector.lastSession().setFace(true, "", 2, 1);
            ((CheckBox) activity.findViewById(R.id.cbConsent)).setChecked(true);
            assertTrue(activity.findViewById(R.id.btnNext).isEnabled()); // the identification is prepared with the bank
            activity.findViewById(R.id.btnNext).performClick();
            for (int i = 0; i < 5 && !(current() instanceof IdentificationSuccessFragment); i++) {
                settle();
            }
            assertTrue(current() instanceof IdentificationSuccessFragment);
            WebView resultPage = current().getView().findViewById(R.id.webView);
            assertEquals(View.VISIBLE, resultPage.getVisibility());
            assertTrue(shadowOf(resultPage).getLastLoadedUrl().endsWith("?flow-id=online-identification-party-flow&missing-nld-bsn=false"));
            activity.onBackPressed();
            settle();
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 1f));
        }
    }

    /** The login button hands off to the bank app, which logs on and answers with its session token. */
    private void logOnInTheBankApp(String sessionToken) throws Exception {
        BankApp.install();
        activity.findViewById(R.id.btnRaboLogin).performClick();
        settle();
        BankApp.logOn(activity, shadowOf(activity).getNextStartedActivity(), sessionToken);
        settle();
    }

    @Test
    public void loginThroughTheBankAppGoesToDocumentSelection() throws Exception {
        logOnInTheBankApp("session-token-1");
        assertTrue(current() instanceof DocumentSelectionFragment);
        assertTrue(current().getArguments().getString("argument_access_key").matches("[0-9a-f-]{36}"));
        assertTrue(current().getArguments().getString("argument_cookies").startsWith("session="));
    }

    @Test
    public void refusedLogonShowsTheExpiredDialog() throws Exception {
        logOnInTheBankApp("refused-token");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.login_expired_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void accessKeyRefusalsShowTheirDialogs() throws Exception {
        logOnInTheBankApp("identified-token"); // access key answers 401: no identification needed
        assertEquals(activity.getString(R.string.login_identification_not_required_message), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        logOnInTheBankApp("unavailable-token"); // access key answers 503
        assertEquals(activity.getString(R.string.service_unavailable_text), latestDialogMessage());
    }

    @Test
    public void loginWithoutTheBankAppOffersToInstallIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // an intent nothing answers throws, as on a device
        activity.findViewById(R.id.btnRaboLogin).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.login_rabo_app_not_installed_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.install), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void resultAfterLoginShowsItsMessageAndBackFinishesTheApp() throws Exception {
        logOnInTheBankApp("session-token-2");
        // The face check's success hands the flow's arguments on to the result screen.
        activity.nextTo(IdentificationSuccessFragment.class, current().getArguments());
        settle();
        assertTrue(current() instanceof IdentificationSuccessFragment);
        assertEquals(activity.getString(R.string.success_done_18),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultPageKeepsAnAmpersandInTheFlowsProductType() throws Exception {
        // The web page began an onboarding flow whose product type holds an ampersand.
        OnboardingApplication.getInstance().beginFlow("J. Jansen", "transaction-1", "sca", "Sparen & Beleggen");
        activity.nextTo(IdentificationSuccessFragment.class, null);
        settle();
        assertTrue(current() instanceof IdentificationSuccessFragment);
        WebView resultPage = current().getView().findViewById(R.id.webView);
        assertEquals("Sparen & Beleggen", Uri.parse(shadowOf(resultPage).getLastLoadedUrl()).getQueryParameter("process-id"));
    }

    /** Waits for a face result screen other than the one shown before. */
    private void waitForFaceResult(Fragment before) throws Exception {
        for (int i = 0; i < 5 && (current() == before || !(current() instanceof FaceResultFragment)); i++) {
            settle();
        }
        assertTrue(current() != before && current() instanceof FaceResultFragment);
    }

    @Test
    public void faceCheckWaitsForConsentAndFailedChecksOfferToTryAgainUntilNoAttemptsAreLeft() throws Exception {
        captureBothSidesWithoutAChip("NLD", CARD_MRZ);
        for (int i = 0; i < 5 && !(current() instanceof FaceIntroFragment); i++) {
            settle();
        }
        settle(); // the face intro prepares the identification with the bank
        // Two attempts left; each failed check uses one up.
        connector.lastSession().setFace(false, "no match", 2, 1);
        View next = activity.findViewById(R.id.btnNext);
        assertFalse(next.isEnabled()); // consent not yet ticked
        assertNotNull(((ImageView) activity.findViewById(R.id.ivConsent)).getDrawable()); // its picture shows
        ((CheckBox) activity.findViewById(R.id.cbConsent)).setChecked(true);
        assertTrue(next.isEnabled());
        next.performClick();
        waitForFaceResult(null);
        assertEquals(activity.getString(R.string.face_id_card_result_text_failure),
                ((TextView) current().getView().findViewById(R.id.tvErrorText)).getText().toString());
        Button tryAgain = current().getView().findViewById(R.id.btnNext);
        assertEquals(activity.getString(R.string.face_error_try_again), tryAgain.getText().toString());

        connector.lastSession().setFace(false, "no match", 1, 1); // one attempt left; the next token takes a moment too
        Fragment firstResult = current();
        tryAgain.performClick(); // the face capture again, which fails on the last attempt
        waitForFaceResult(firstResult);
        assertEquals(activity.getString(R.string.face_id_card_result_text_failure_max_attempts),
                ((TextView) current().getView().findViewById(R.id.tvErrorText)).getText().toString());
        assertEquals(activity.getString(R.string.face_error_start_over),
                ((Button) current().getView().findViewById(R.id.btnNext)).getText().toString());
    }
}
