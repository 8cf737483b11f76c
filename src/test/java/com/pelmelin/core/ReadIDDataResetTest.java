package com.pelmelin.core;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import android.app.Application;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.ICAONFCAccessKey;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.mrz.flows.VIZOnlyBothSidesFlow;
import com.pelmelin.nfc.flows.NFCOnlyFlow;

import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each reset rewinds the session to the state it had when the flow started, not only the first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadIDDataResetTest {
    @Test
    public void everyResetReturnsToTheStartState() {
        ReadIDSession session = new ReadIDSession();
        session.setDocumentContent(new ICAODocumentContentBuilder().withDocumentNumber("X1").build());
        ReadIDData.setFlow(new VIZOnlyBothSidesFlow());
        ReadIDData.clearReadIDSessionStates();
        ReadIDData.setReadIDSession(session);

        for (String attempt : new String[] {"Y2", "Z3"}) {
            session.setDocumentContent(new ICAODocumentContentBuilder().withDocumentNumber(attempt).build());
            ReadIDData.resetData(false, true);
            assertEquals("X1", session.getDocumentContent().getDocumentNumber());
        }
    }

    @Test
    public void anNfcOnlyFlowTakesItsDocumentTypeFromItsOwnKey() {
        ReadIDData.setFlow(null);
        ReadIDUI.clearAllData(); // no key stored yet
        ReadIDData.setFlow(new NFCOnlyFlow(new ICAONFCAccessKey("L898902C3", "740812", "120415", DocumentType.PASSPORT),
                new DocumentInfo("P", "UTO", "1")));
        ReadIDData.resetData(false, true);
        assertEquals(Collections.singletonList(InternalDocumentType.fromDocumentType(DocumentType.PASSPORT)),
                ReadIDData.getInternalDocumentTypes());
    }
}
