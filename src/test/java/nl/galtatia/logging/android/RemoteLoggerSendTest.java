package nl.galtatia.logging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;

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
}
