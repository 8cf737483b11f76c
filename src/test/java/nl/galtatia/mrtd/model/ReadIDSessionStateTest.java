package nl.galtatia.mrtd.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.nfc.NfcStateStore;
import app.passport.ReadingState;

import org.junit.Test;

public class ReadIDSessionStateTest {

    /** A saved state survives later edits of the session, through the copies the model types make. */
    @Test
    public void restoreStateGivesBackWhatWasSaved() {
        ReadIDSession session = new ReadIDSession();
        session.getNFCSession().onDocumentStart(DocumentType.ICAO_MRTD);
        session.getNFCSession().onDGFinished(1, new byte[] {1, 2});
        session.setDocumentContent(new ICAODocumentContentBuilder().withDocumentNumber("X1").build());
        ReadIDSession.ReadIDSessionState saved = session.saveState();

        session.getNFCSession().onDGFinished(2, new byte[] {3});
        session.setDocumentContent(new ICAODocumentContentBuilder().withDocumentNumber("Y2").build());
        session.restoreState(saved);

        assertEquals(1, session.getNFCSession().getData().size());
        assertEquals((short) 0x0101, session.getNFCSession().getData().get(0).getFid());
        assertArrayEquals(new byte[] {1, 2}, session.getNFCSession().getData().get(0).getContent());
        assertEquals("X1", session.getDocumentContent().getDocumentNumber());
    }

    /** The NFC state kept in the session blocks a retry only after a failure other than bad credentials. */
    @Test
    public void onlyRealAccessControlFailuresBlock() {
        ReadIDSession session = new ReadIDSession();
        AccessControlStatus status = new AccessControlStatus();
        status.setPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, null, null, null);
        NfcStateStore.recordAccessControl(session, AccessControlType.PACE, status, ReadingState.READING);
        assertFalse(NfcStateStore.hasBlockingFailure(session));

        NfcStateStore.incrementCounter(session);
        status.setBAC(AccessControlStatus.Verdict.PRESENT_FAILED,
                AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null, null);
        NfcStateStore.recordAccessControl(session, AccessControlType.BAC, status, ReadingState.READING);
        assertTrue(NfcStateStore.hasBlockingFailure(session));
        assertEquals(1, NfcStateStore.counterOf(session));
    }
}
