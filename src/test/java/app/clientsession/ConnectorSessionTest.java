package app.clientsession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.http.HttpRequest;
import app.session.ConnectorConfiguration;
import app.session.OnfidoCallback;
import connector.NfcSessionJson;
import connector.Stabilizer;
import nl.galtatia.iddoc.connector.data.CAChallenge;
import nl.galtatia.iddoc.connector.api.orchestration.RetrieveJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.api.orchestration.ValidateJalleLorVerifyTokenCallback;
import nl.galtatia.iddoc.connector.data.OnfidoCheck;
import nl.galtatia.iddoc.connector.data.OnfidoReport;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorResult;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorSessionResponse;
import nl.galtatia.iddoc.connector.data.orchestration.JalleLorStatusResponse;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.icao.DG14File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.connector.ConnectorServer;

/** The connector client (SessionManager, ClientServerSession) against the connector stand-in. */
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
        return ConnectorSessions.configuration(server.baseUrl(), accessKey);
    }

    /** Runs the main looper, where the callbacks are posted, until one of the references is set. */
    private static void await(AtomicReference<?>... refs) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (AtomicReference<?> ref : refs) {
                if (ref.get() != null) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ClientServerSession startSession(String accessKey, AtomicReference<Throwable> error) throws Exception {
        AtomicReference<ReadIDSession> created = new AtomicReference<>();
        new SessionManager(config(accessKey)).start(RuntimeEnvironment.getApplication(), created::set, error::set);
        await(created, error);
        return (ClientServerSession) created.get();
    }

    @Test
    public void commitSendsTheEncryptedBatchAndParsesTheAnswer() throws Exception {
        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        AtomicReference<ReadIDSession> answer = new AtomicReference<>();
        session.commit(answer::set, e -> { throw new AssertionError(e); });
        await(answer);
        assertEquals(session.getSessionId(), answer.get().getSessionId());
        assertTrue(server.session(session.getSessionId()).decryptedBatch().length > 0);
    }

    @Test
    public void commitSendsPaceInfoWithoutDomainParameterId() throws Exception {
        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        // A chip's PACEInfo may leave out its optional domain parameter ID.
        AccessControlStatus status = new AccessControlStatus();
        status.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null,
                new PACEInfo(PACEInfo.ID_PACE_ECDH_GM_AES_CBC_CMAC_128, 2, (BigInteger) null), null);
        session.getNFCSession().setAccessControlStatus(status);
        AtomicReference<ReadIDSession> answer = new AtomicReference<>();
        session.commit(answer::set, e -> { throw new AssertionError(e); });
        await(answer);
        assertEquals(session.getSessionId(), answer.get().getSessionId());
    }

    @Test
    public void aaChallengeAndBlindedCaParametersComeFromTheServer() throws Exception {
        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        NfcSessionJson nfc = (NfcSessionJson) session.getNFCSession();
        assertArrayEquals(server.session(session.getSessionId()).aaChallenge(), nfc.getAAChallenge());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        byte[] dg14 = new DG14File(List.of(new ChipAuthenticationPublicKeyInfo(generator.generateKeyPair().getPublic(), BigInteger.ONE))).getEncoded();
        nfc.requestCAChallenge(dg14);
        CAChallenge parameters = nfc.getCAChallenge(dg14);
        assertEquals(BigInteger.ONE, parameters.getKeyId());
        assertTrue(parameters.getEphemeralPublicKey().length > 0);
    }

    @Test
    public void analyticsEventIsPostedWithoutVizAndDataGroups() throws Exception {
        server.setAnalytics(true, true);
        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        session.log(new LogMessage());
        for (int i = 0; i < 200 && server.session(session.getSessionId()).analyticsEvents().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertFalse(server.session(session.getSessionId()).analyticsEvents().isEmpty());
    }

    @Test
    public void onfidoCheckAndFaceTokensGoThroughTheSession() throws Exception {
        ClientServerSession session = startSession("good-key", new AtomicReference<>());
        server.session(session.getSessionId()).setOnfido("complete", "consider", "complete", "consider", 0);
        AtomicReference<String> onfido = new AtomicReference<>();
        session.requestSessionCallback(new OnfidoCallback() {
            public void onResult(OnfidoCheck check, OnfidoReport report) { onfido.set(check.getStatus() + "/" + check.getResult()); }
            public void onError(Throwable error) { onfido.set(error.toString()); }
        });
        await(onfido);
        assertEquals("complete/consider", onfido.get());

        server.session(session.getSessionId()).setFace(true, null, 2, 0);
        AtomicReference<String> token = new AtomicReference<>();
        session.retrieveJalleLorVerifyToken(new RetrieveJalleLorVerifyTokenCallback() {
            public void onRetrieveJalleLorVerifyTokenResult(JalleLorResult<JalleLorSessionResponse> result) { token.set(result.getResponse().getVerifyToken()); }
            public void onRetrieveJalleLorVerifyTokenError(Throwable error) { throw new AssertionError(error); }
        });
        await(token);
        AtomicReference<Boolean> passed = new AtomicReference<>();
        session.validateJalleLorVerifyToken(new ValidateJalleLorVerifyTokenCallback() {
            public void onValidateJalleLorVerifyTokenResult(JalleLorResult<JalleLorStatusResponse> result) { passed.set(result.getResponse().getDocumentValid()); }
            public void onValidateJalleLorVerifyTokenError(Throwable error) { throw new AssertionError(error); }
        }, token.get());
        await(passed);
        assertEquals(Boolean.TRUE, passed.get());
    }

    @Test
    public void faceAndSignatureImagesAnsweredWithoutAnImageEndWithAnError() throws Exception {
        URL notAnImage = new URL(server.baseUrl(), "getConfig()"); // answers JSON
        AtomicReference<Object> face = new AtomicReference<>();
        new ConnectorFaceImage(config("good-key"), 1, 1, "image/jpeg", Image.ImageColorSpace.RGB24, FaceImage.SourceType.UNSPECIFIED, notAnImage)
                .getImage(Bitmap.class).subscribe(face::set, face::set);
        AtomicReference<Object> signature = new AtomicReference<>();
        new Stabilizer(config("good-key"), 1, 1, "image/jpeg", notAnImage).getImage(Bitmap.class).subscribe(signature::set, signature::set);
        await(face);
        await(signature);
        assertTrue(face.get() instanceof IOException);
        assertTrue(signature.get() instanceof IOException);
    }
}
