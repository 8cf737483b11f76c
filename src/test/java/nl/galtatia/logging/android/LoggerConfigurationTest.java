package nl.galtatia.logging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.MalformedURLException;

import org.junit.Test;

public class LoggerConfigurationTest {

    @Test
    public void setUrlAcceptsOnlyHttps() throws Exception {
        LoggerConfiguration.INSTANCE.setUrl("https://logs.example/acceptor");
        assertThrows(MalformedURLException.class, () -> LoggerConfiguration.INSTANCE.setUrl("http://logs.example"));
        // A rejected URL leaves the accepted one in place.
        assertEquals("https://logs.example/acceptor", LoggerConfiguration.INSTANCE.getUrl().toString());
    }
}
