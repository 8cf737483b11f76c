package com.pelmelin.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import androidx.annotation.Nullable;
import app.clientsession.ClientServerSession;
import app.http.HttpException;
import app.http.HttpRequest;
import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.ServiceLocator;
import com.pelmelin.core.results.Screen;
import com.pelmelin.nfc.flows.NFCOnlyFlow;
import nl.galtatia.mrtd.model.ReadIDSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.connector.ConnectorServer;

/** A client-server flow's screen asks the SDK's session repository for its session on the connector stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionRepositoryConnectorTest {

    /** A screen of the flow; it records what its session request ended with. */
    public static class SessionScreen extends ScreenFragment {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        @Override protected Screen getScreen() { return null; }
        @Override protected void backButtonPressed() { }
        @Override protected String getScreenName() { return "Session"; }
        @Override protected void onReadIDSessionRetrieved(@Nullable ReadIDSession session) { super.onReadIDSessionRetrieved(session); outcome.set(session); }
        @Override protected void onRequestError(@Nullable Throwable error) { outcome.set(error); }
    }

    private static Object requestSession(ConnectorServer server, String accessKey) throws Exception {
        ReadIDData.setReadIDSession(null);
        ReadIDData.setFlow(new NFCOnlyFlow(null, null).setBaseURL(server.baseUrl().toString()).setAccessKey(accessKey));
        SessionScreen screen = new SessionScreen();
        screen.requestReadIDSession();
        for (int i = 0; i < 500 && screen.outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return screen.outcome.get();
    }

    @Test
    public void flowWithAccessKeyCreatesItsSessionAndAWrongKeyEndsWithItsFailure() throws Exception {
        ConnectorServer server = ConnectorServer.start();
        try {
            server.addAccessKey("good-key");
            HttpRequest.CertificateLoader.loadCertificates(new ByteArrayInputStream(server.tlsCertificate().getEncoded()));
            ServiceLocator.INSTANCE.init$ui_core_release(RuntimeEnvironment.getApplication(), true);

            assertEquals(401, ((HttpException) requestSession(server, "wrong-key")).getStatusCode());

            ClientServerSession session = (ClientServerSession) requestSession(server, "good-key");
            assertNotNull(server.session(session.getSessionId()));
            assertEquals(session, ReadIDData.getReadIDSession());
        } finally {
            server.stop();
            ReadIDData.setFlow(null); // the SDK's data is static: the next test starts without this flow
            ReadIDData.setReadIDSession(null);
        }
    }
}
