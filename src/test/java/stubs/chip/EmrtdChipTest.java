package stubs.chip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.crypto.Cipher;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.junit.Test;

/** Drives the eMRTD chip stand-in with JMRTD's own reader classes. */
public class EmrtdChipTest {
    private static final String MRZ = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<"
            + "L898902C36UTO7408122F3104150ZE184226B<<<<<16";

    @Test
    public void bacThenReadAndVerifyTheFilesAgainstTheCsca() throws Exception {
        ChipFiles files = new ChipFiles(MRZ, false);
        for (boolean sfi : new boolean[]{false, true}) {
            PassportService service = open(new EmrtdChip(files), sfi);
            service.doBAC(new BACKey("L898902C3", "740812", "310415"));

            byte[] dg1 = read(service, PassportService.EF_DG1);
            assertEquals(files.mrz, new DG1File(new ByteArrayInputStream(dg1)).getMRZInfo());
            SODFile sod = new SODFile(new ByteArrayInputStream(read(service, PassportService.EF_SOD)));
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            assertArrayEquals(sod.getDataGroupHashes().get(1), sha256.digest(dg1));
            assertArrayEquals(sod.getDataGroupHashes().get(2), sha256.digest(read(service, PassportService.EF_DG2)));
            byte[] dg15 = read(service, PassportService.EF_DG15);
            assertArrayEquals(sod.getDataGroupHashes().get(15), sha256.digest(dg15));

            // Signature chain: the SOD's signer certificate is issued by the CSCA in res/raw/csca,
            // and the CMS signature over the security object verifies with it.
            KeyStore store = KeyStore.getInstance("BKS", TestPki.provider());
            try (InputStream in = new FileInputStream("src/main/res/raw/csca")) {
                store.load(in, "".toCharArray());
            }
            X509Certificate ds = sod.getDocSigningCertificate();
            ds.verify(((X509Certificate) store.getCertificate("csca")).getPublicKey(), TestPki.provider());
            CMSSignedData cms = new CMSSignedData(unwrapTag77(sod.getEncoded()));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(TestPki.provider()).build(ds)));

            // Active Authentication with the DG15 key: M1 and the hash come back; the hash covers M1 || challenge.
            byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
            byte[] response = service.doAA(new DG15File(new ByteArrayInputStream(dg15)).getPublicKey(), "SHA-1", "SHA1WithRSA/ISO9796-2", challenge).getResponse();
            Cipher rsa = Cipher.getInstance("RSA/NONE/NoPadding", TestPki.provider());
            rsa.init(Cipher.DECRYPT_MODE, new DG15File(new ByteArrayInputStream(dg15)).getPublicKey());
            byte[] m = rsa.doFinal(response);
            byte[] m1 = Arrays.copyOfRange(m, 1, m.length - 21);
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(m1);
            assertArrayEquals(Arrays.copyOfRange(m, m.length - 21, m.length - 1), sha1.digest(challenge));
        }
    }

    @Test
    public void wrongAccessKeyIsRejectedAndTamperedDg1MissesItsHash() throws Exception {
        PassportService service = open(new EmrtdChip(new ChipFiles(MRZ, false)), false);
        try {
            service.doBAC(new BACKey("L898902C3", "740812", "310416"));
            fail("BAC with a wrong date of expiry must fail");
        } catch (CardServiceException e) {
            assertEquals(0x6300, e.getSW() & 0xFFFF);
        }

        ChipFiles tampered = new ChipFiles(MRZ, true);
        service = open(new EmrtdChip(tampered), false);
        service.doBAC(new BACKey("L898902C3", "740812", "310415"));
        SODFile sod = new SODFile(new ByteArrayInputStream(read(service, PassportService.EF_SOD)));
        assertFalse(Arrays.equals(sod.getDataGroupHashes().get(1), MessageDigest.getInstance("SHA-256").digest(read(service, PassportService.EF_DG1))));
    }

    /** EF.SOD is the CMS ContentInfo inside application tag 0x77. */
    private static byte[] unwrapTag77(byte[] encoded) {
        int lengthBytes = (encoded[1] & 0x80) == 0 ? 0 : encoded[1] & 0x7F;
        return Arrays.copyOfRange(encoded, 2 + lengthBytes, encoded.length);
    }

    private static byte[] read(PassportService service, short fid) throws Exception {
        CardFileInputStream in = service.getInputStream(fid, PassportService.DEFAULT_MAX_BLOCKSIZE);
        byte[] bytes = new byte[in.getLength()];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    private static PassportService open(EmrtdChip chip, boolean sfi) throws Exception {
        CardService card = new CardService() {
            private boolean open;
            @Override public void open() { open = true; }
            @Override public boolean isOpen() { return open; }
            @Override public ResponseAPDU transmit(CommandAPDU c) { return new ResponseAPDU(chip.transceive(c.getBytes())); }
            @Override public byte[] getATR() { return new byte[0]; }
            @Override public void close() { open = false; }
            @Override public boolean isConnectionLost(Exception e) { return false; }
        };
        PassportService service = new PassportService(card, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
                PassportService.DEFAULT_MAX_BLOCKSIZE, sfi, true);
        service.open();
        service.sendSelectApplet(false);
        return service;
    }
}
