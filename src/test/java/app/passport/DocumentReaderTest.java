package app.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jmrtd.BACKey;
import org.jmrtd.lds.icao.DG1File;
import org.junit.Test;

import nl.galtatia.cert.CertUtil;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;
import stubs.chip.ChipFiles;
import stubs.chip.EmrtdChip;

/** Reads the stand-in chip through DocumentReader over a card service that talks to it. */
public class DocumentReaderTest {
    private static final String MRZ =
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    /** What the reader reported at the end of the read. */
    private static final class Outcome implements ReaderListener {
        Map<Integer, EncodedValue<Object>> dataGroups;
        AccessControlStatus access;
        VerificationStatus verification;

        public void onAccessControl(AccessControlType type, KeySpec keySpec) { }
        public void onVerificationResult(VerificationStatus status, RecordInfo info) { }
        public void onProgress(int percentage) { }
        public void onDocumentRead(DocumentType type, Map<Integer, EncodedValue<Object>> dgs, AccessControlStatus access,
                                   VerificationStatus verification, RecordInfo info) {
            this.dataGroups = dgs;
            this.access = access;
            this.verification = verification;
        }
        public void onAccessControlResult(AccessControlType type, KeySpec keySpec, AccessControlStatus status, RecordInfo info) { }
        public void onFileRead(int dataGroup, Object object, byte[] file, RecordInfo info) { }
        public void onDataGroupsRead(Map<Integer, EncodedValue<Object>> dgs, RecordInfo info) { }
        public void onReadingStarted() { }
        public void onDocumentType(DocumentType type) { }
        public void onDataRead(List<Integer> dgs, Map<Integer, Integer> lengths, int id, byte[] bytes, Object object, byte[] buffer,
                               Object protocol, AccessControlStatus access, VerificationStatus verification, RecordInfo info) { }
        public void onTimingUpdate(int a, int b, int c, int d, int e) { }
    }

    private static CardService over(EmrtdChip chip) {
        return new CardService() {
            public void open() { state = SESSION_STARTED_STATE; }
            public boolean isOpen() { return state == SESSION_STARTED_STATE; }
            public ResponseAPDU transmit(CommandAPDU command) {
                ResponseAPDU response = new ResponseAPDU(chip.transceive(command.getBytes()));
                notifyExchangedAPDU(new APDUEvent(this, "chip", 0, command, response));
                return response;
            }
            public byte[] getATR() { return new byte[0]; }
            public void close() { state = SESSION_STOPPED_STATE; }
            public boolean isConnectionLost(Exception e) { return false; }
        };
    }

    private static Outcome read(boolean tampered, BACKey key) throws Exception {
        KeyStore csca = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        try (InputStream in = new FileInputStream("src/main/res/raw/csca")) {
            csca.load(in, "".toCharArray());
        }
        AuthenticationHandler verifier = new VerifierFactory().createVerifier(
                Collections.singletonList(CertUtil.createTrustedCertStore("csca", csca)), (Level l, Throwable t) -> { });
        PassportConfig config = new PassportConfigBuilder().withDocumentType(DocumentType.ICAO_MRTD)
                .withBacEnabled(true).withChipAuthEnabled(false).withVerifySod(true).withMaxBlockSize(223).withReadLength(256).build();
        Outcome outcome = new Outcome();
        new DocumentReader(verifier, null).readDocument(over(new EmrtdChip(new ChipFiles(MRZ, tampered))), key, config,
                new AccessFlags(), e -> { }, outcome, null);
        return outcome;
    }

    @Test
    public void readsDataAndPassesPassiveAuthenticationWithTheRightKey() throws Exception {
        Outcome outcome = read(false, new BACKey("L898902C3", "740812", "120415"));
        assertEquals(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, outcome.access.getBAC());
        assertEquals("ERIKSSON", ((DG1File) outcome.dataGroups.get(1).getValue()).getMRZInfo().getPrimaryIdentifier());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, outcome.verification.getHT());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, outcome.verification.getDS());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, outcome.verification.getCS());
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, outcome.verification.getAA());
    }

    @Test
    public void wrongKeyFailsAccessControl() throws Exception {
        Outcome outcome = read(false, new BACKey("L898902C3", "740812", "130415"));
        assertNotNull(outcome.access);
        assertEquals(AccessControlStatus.Verdict.PRESENT_FAILED, outcome.access.getBAC());
    }

    @Test
    public void tamperedDataGroupFailsTheHashCheck() throws Exception {
        Outcome outcome = read(true, new BACKey("L898902C3", "740812", "120415"));
        assertEquals(VerificationStatus.Verdict.PRESENT_FAILED, outcome.verification.getHT());
        assertEquals(VerificationStatus.ReasonCode.HASH_MISMATCH_FAILURE, outcome.verification.getHTReason());
    }
}
