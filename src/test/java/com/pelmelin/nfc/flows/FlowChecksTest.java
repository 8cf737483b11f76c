package com.pelmelin.nfc.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.pelmelin.core.configuration.DocumentType;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host's fallback flow refuses a plain-HTTP base URL and an empty document list, keeping what it had. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowChecksTest {
    @Test
    public void fallbackFlowRefusesBadSettings() {
        NFCWithVIZFallbackFlow flow = new NFCWithVIZFallbackFlow();
        flow.setBaseURL("https://id.example/odata");

        assertThrows(IllegalArgumentException.class, () -> flow.setBaseURL("http://id.example/odata/"));
        assertThrows(IllegalArgumentException.class, () -> flow.setAllowedDocumentTypes(new ArrayList<>()));
        assertEquals("https://id.example/odata/", flow.getBaseURL());
        assertEquals(Collections.singletonList(DocumentType.PASSPORT), flow.getAllowedDocumentTypes());
    }
}
