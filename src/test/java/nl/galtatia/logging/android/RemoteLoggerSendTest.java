package nl.galtatia.logging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import analytics.LogMessageHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nl.galtatia.logging.VizImageType;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.VizCaptureTrace;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.logacceptor.LogAcceptor;

/**
 * RemoteLogger.send posts the session's log message to the log acceptor only while a run has
 * switched LoggerConfiguration on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteLoggerSendTest {

    private LogAcceptor acceptor;

    @After
    public void tearDown() {
        LoggingToAcceptor.stop(acceptor);
    }

    @Test
    public void sendPostsTheMessageToTheAcceptorOnlyWhenSwitchedOn() throws Exception {
        acceptor = LoggingToAcceptor.start();

        final RemoteLogger off = RemoteLogger.create(RuntimeEnvironment.getApplication(), null);
        off.logNFCFindTime(1200L);
        off.send();
        assertNull(acceptor.awaitMessage(1500));

        LoggerConfiguration.INSTANCE.setEnabled(true);
        final RemoteLogger on = RemoteLogger.create(RuntimeEnvironment.getApplication(), null);
        on.logNFCFindTime(1200L);
        on.send();
        final JsonObject message = acceptor.awaitMessage(10000);
        assertNotNull(message);
        assertEquals(on.getLogMessage().getIdentifier().toString(), message.get("identifier").getAsString());
        assertEquals(1200L, message.getAsJsonObject("NFC").get("findTime").getAsLong());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                message.getAsJsonObject("app").get("packageName").getAsString());
    }

    /** The session keeps its log message in a holder, which goes with the session when it is serialized. */
    @Test
    public void aSerializedHolderKeepsItsMessage() throws Exception {
        final RemoteLogger logger = RemoteLogger.create(RuntimeEnvironment.getApplication(), null);
        logger.logNFCFindTime(1200L);
        logger.log(VizImageType.FRONT, new VizCaptureTrace());
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new LogMessageHolder(logger.getLogMessage()));
        }
        final LogMessage restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = ((LogMessageHolder) in.readObject()).getLogMessage();
        }
        assertEquals(logger.getLogMessage().getIdentifier(), restored.getIdentifier());
        assertEquals(Long.valueOf(1200L), restored.getNFC().getFindTime());
        assertEquals(new VizCaptureTrace(), restored.getViz().getFront().getCaptureTrace());
    }
}
