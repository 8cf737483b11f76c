package com.pelmelin.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelmelin.mrz.flows.VIZOnlyBothSidesFlow;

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
}
