// Stand-in for an eMRTD chip: the files of the chip (EF.COM, EF.DG1, EF.DG2, EF.DG15, EF.SOD), made
// from an MRZ by JMRTD's own classes and signed by the test document signer of TestPki.
// drivingLicence(...) makes an EU driving licence chip's files instead (ISO/IEC 18013-3 EF.COM and
// DG1 as BER-TLV, EF.SOD by JMRTD), whose access key is BAP with the licence's MRZ line.
package stubs.chip;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import net.sf.scuba.data.Gender;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

public final class ChipFiles {
    static final byte[] LDS_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x56, 0x45, 0x44, 0x4C, 0x2D, 0x30, 0x31};

    final MRZInfo mrz;
    /** The application the reader selects. */
    final byte[] aid;
    /** The text whose SHA-1 seeds the access keys: BAC key info, or the licence MRZ less its first and last characters (BAP). */
    final String keySeed;
    /** File id of short EF identifier 0: 0x0100 on a passport, 0 on a driving licence. */
    final int sfiBase;
    /** File id to file bytes, as the chip serves them. */
    final Map<Integer, byte[]> files = new HashMap<>();
    /** The Active Authentication key pair; DG15 holds its public half. */
    final KeyPair aaKeys;

    /**
     * @param mrz      the document's MRZ (TD1 or TD3 lines, no line breaks needed)
     * @param tampered when true, the chip serves a DG1 with another name than the one EF.SOD hashes
     */
    public ChipFiles(String mrz, boolean tampered) {
        try {
            this.mrz = new MRZInfo(mrz.replace("\n", ""));
            this.aid = LDS_AID;
            this.keySeed = bacKeyInfo(this.mrz);
            this.sfiBase = 0x0100;
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            aaKeys = gen.generateKeyPair();
            Map<Integer, byte[]> dgs = new TreeMap<>();
            dgs.put(1, new DG1File(this.mrz).getEncoded());
            dgs.put(2, new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face())))).getEncoded());
            dgs.put(15, new DG15File(aaKeys.getPublic()).getEncoded());
            Map<Integer, byte[]> hashes = new TreeMap<>();
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            for (Map.Entry<Integer, byte[]> dg : dgs.entrySet()) {
                hashes.put(dg.getKey(), sha256.digest(dg.getValue()));
                files.put(0x0100 + dg.getKey(), dg.getValue());
            }
            if (tampered) {
                MRZInfo other = new MRZInfo(this.mrz.toString().replace("\n", ""));
                other.setSecondaryIdentifiers("MALLORY");
                files.put(0x0101, new DG1File(other).getEncoded());
            }
            files.put(0x011E, new COMFile("1.7", "4.0.0", new int[]{LDSFile.EF_DG1_TAG, LDSFile.EF_DG2_TAG, LDSFile.EF_DG15_TAG}).getEncoded());
            files.put(0x011D, new SODFile("SHA-256", "SHA256withECDSA", hashes, TestPki.dsPrivateKey(), TestPki.dsCertificate()).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException("Could not make the chip files", e);
        }
    }

    private ChipFiles(String licenceMrz) {
        mrz = null;
        aaKeys = null;
        aid = EDL_AID;
        keySeed = licenceMrz.substring(1, licenceMrz.length() - 1);
        sfiBase = 0;
    }

    /**
     * An EU driving licence chip: DG1 with the holder, the document and one category, DG12 with
     * the MRZ line as scanning area identifier, EF.COM listing both, EF.SOD hashing both. Dates
     * are ddMMyyyy.
     */
    public static ChipFiles drivingLicence(String licenceMrz, String country, String surname, String givenNames,
                                           String documentNumber, String birth, String issue, String expiry, String category) {
        ChipFiles chip = new ChipFiles(licenceMrz);
        try {
            ByteArrayOutputStream holder = new ByteArrayOutputStream();
            holder.writeBytes(tlv(0x5F03, country.getBytes()));
            holder.writeBytes(tlv(0x5F04, surname.getBytes()));
            holder.writeBytes(tlv(0x5F05, givenNames.getBytes()));
            holder.writeBytes(tlv(0x5F06, bcd(birth)));
            holder.writeBytes(tlv(0x5F0A, bcd(issue)));
            holder.writeBytes(tlv(0x5F0B, bcd(expiry)));
            holder.writeBytes(tlv(0x5F0C, ("RDW " + country).getBytes()));
            holder.writeBytes(tlv(0x5F0E, documentNumber.getBytes()));
            ByteArrayOutputStream cat = new ByteArrayOutputStream();
            cat.writeBytes((category + ";").getBytes());
            cat.writeBytes(bcd(issue));
            cat.write(';');
            cat.writeBytes(bcd(expiry));
            holder.writeBytes(tlv(0x7F63, tlv(0x87, cat.toByteArray())));
            byte[] dg1 = tlv(0x61, holder.toByteArray());
            byte[] dg12 = tlv(0x71, concat(tlv(0x80, "MRZ".getBytes()), tlv(0x81, licenceMrz.getBytes())));
            chip.files.put(0x0001, dg1);
            chip.files.put(0x000C, dg12);
            chip.files.put(0x001E, tlv(0x60, concat(tlv(0x5F01, "0100".getBytes()), tlv(0x5C, new byte[]{0x61, 0x71}))));
            Map<Integer, byte[]> hashes = new TreeMap<>();
            hashes.put(1, MessageDigest.getInstance("SHA-256").digest(dg1));
            hashes.put(12, MessageDigest.getInstance("SHA-256").digest(dg12));
            chip.files.put(0x001D, new SODFile("SHA-256", "SHA256withECDSA", hashes, TestPki.dsPrivateKey(), TestPki.dsCertificate()).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException("Could not make the licence files", e);
        }
        return chip;
    }

    /** Document number, birth date and expiry date, each with its check digit (ICAO 9303-11 4.3). */
    private static String bacKeyInfo(MRZInfo mrz) {
        StringBuilder docNo = new StringBuilder(mrz.getDocumentNumber());
        while (docNo.length() < 9) {
            docNo.append('<');
        }
        String dob = mrz.getDateOfBirth();
        String doe = mrz.getDateOfExpiry();
        return docNo.toString() + EmrtdChip.checkDigit(docNo.toString()) + dob + EmrtdChip.checkDigit(dob) + doe + EmrtdChip.checkDigit(doe);
    }

    /** Digits as packed BCD, two to a byte. */
    private static byte[] bcd(String digits) {
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** A BER-TLV data object with a one- or two-byte tag. */
    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xFF);
        int n = value.length;
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n & 0xFF);
        }
        out.writeBytes(value);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** A small JPEG portrait drawn in code (a head and shoulders on a light background). */
    private static FaceImageInfo face() throws Exception {
        int width = 120;
        int height = 160;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xDDE6EE));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x445566));
        g.fillOval(15, 115, 90, 90);
        g.setColor(new Color(0xD8A47F));
        g.fillOval(35, 35, 50, 65);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        return new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0, FaceImageInfo.HAIR_COLOR_UNSPECIFIED, 0,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
                FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, new FaceImageInfo.FeaturePoint[0], width, height,
                new ByteArrayInputStream(bytes), bytes.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
    }

    /** The file with this FID, or null. */
    byte[] file(int fid) {
        byte[] f = files.get(fid);
        return f == null ? null : Arrays.copyOf(f, f.length);
    }
}
