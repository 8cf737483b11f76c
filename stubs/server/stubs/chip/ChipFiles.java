// Stand-in for an eMRTD chip: the files of the chip (EF.COM, EF.DG1, EF.DG2, EF.DG15, EF.SOD), made
// from an MRZ by JMRTD's own classes and signed by the test document signer of TestPki.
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
    final MRZInfo mrz;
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
