// Stand-in for an eMRTD chip (ICAO 9303 LDS application, BAC only, no PACE), or an EU driving
// licence chip (its application, BAP: the same protocol keyed by the licence MRZ): APDU in, APDU out.
// It computes every answer from the ChipFiles it holds: SELECT (LDS AID, EF by FID), READ BINARY
// (offset, short-EF and odd-INS forms), GET CHALLENGE, MUTUAL AUTHENTICATE (the chip side of BAC,
// keys from the MRZ), ISO 7816-4 secure messaging (3DES, retail MAC) for every later command, and
// INTERNAL AUTHENTICATE (Active Authentication with the DG15 key). No Android classes, so it can be
// put behind IsoDep.
package stubs.chip;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import net.sf.scuba.smartcards.CommandAPDU;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;

public final class EmrtdChip {
    private static final int OK = 0x9000;

    private final ChipFiles files;
    private final byte[] kEnc;
    private final byte[] kMac;
    private final SecureRandom random = new SecureRandom();
    private boolean appletSelected;
    private int selectedFid = -1;
    private byte[] rndIcc;
    /** Session keys and send sequence counter; null keys mean no secure messaging session. */
    private byte[] ksEnc;
    private byte[] ksMac;
    private long ssc;

    public EmrtdChip(ChipFiles files) {
        this.files = files;
        byte[] seed = Arrays.copyOf(sha1(files.keySeed.getBytes(StandardCharsets.UTF_8)), 16);
        kEnc = deriveKey(seed, 1);
        kMac = deriveKey(seed, 2);
    }

    /** The file id the last command selected or read, -1 for none. */
    public synchronized int selectedFile() {
        return selectedFid;
    }

    public synchronized byte[] transceive(byte[] apdu) {
        CommandAPDU c = new CommandAPDU(apdu);
        if ((c.getCLA() & 0x0C) != 0x0C) {
            ksEnc = null; // a plain command ends the secure messaging session
            return response(process(c.getINS(), c.getP1(), c.getP2(), c.getData(), c.getNe(), false));
        }
        if (ksEnc == null) {
            return sw(0x6988);
        }
        byte[] body = c.getData();
        byte[] cryptogram = null;
        int le = -1;
        int macStart = 0;
        int i = 0;
        ByteArrayOutputStream macInput = new ByteArrayOutputStream();
        macInput.writeBytes(pad(new byte[]{(byte) c.getCLA(), (byte) c.getINS(), (byte) c.getP1(), (byte) c.getP2()}));
        byte[] cc = null;
        while (i < body.length) {
            int tag = body[i] & 0xFF;
            int[] len = berLength(body, i + 1);
            byte[] value = Arrays.copyOfRange(body, len[1], len[1] + len[0]);
            if (tag == 0x8E) {
                cc = value;
            } else {
                macInput.write(body, i, len[1] + len[0] - i);
            }
            if (tag == 0x87) {
                cryptogram = Arrays.copyOfRange(value, 1, value.length);
            } else if (tag == 0x85) {
                cryptogram = value;
            } else if (tag == 0x97) {
                le = value.length == 1 ? (value[0] & 0xFF) : ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
                le = le == 0 ? (value.length == 1 ? 256 : 65536) : le;
            }
            i = len[1] + len[0];
        }
        ssc++;
        if (cc == null || !Arrays.equals(cc, mac(ksMac, pad(concat(longBytes(ssc), macInput.toByteArray()))))) {
            ksEnc = null;
            return sw(0x6988);
        }
        byte[] data = cryptogram == null ? new byte[0] : unpad(des3(Cipher.DECRYPT_MODE, ksEnc, cryptogram));
        byte[] plain = response(process(c.getINS(), c.getP1(), c.getP2(), data, Math.max(le, 0), true));
        return ksEnc == null ? plain : wrap(plain);
    }

    /** Protects a plain response: DO87 (data), DO99 (status), DO8E (MAC). */
    private byte[] wrap(byte[] plain) {
        ssc++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (plain.length > 2) {
            byte[] enc = des3(Cipher.ENCRYPT_MODE, ksEnc, pad(Arrays.copyOf(plain, plain.length - 2)));
            out.writeBytes(tlv(0x87, concat(new byte[]{1}, enc)));
        }
        out.writeBytes(tlv(0x99, Arrays.copyOfRange(plain, plain.length - 2, plain.length)));
        byte[] cc = mac(ksMac, pad(concat(longBytes(ssc), out.toByteArray())));
        out.writeBytes(tlv(0x8E, cc));
        out.writeBytes(Arrays.copyOfRange(plain, plain.length - 2, plain.length));
        return out.toByteArray();
    }

    /** One command in the clear; secured says it came under secure messaging (BAC done). */
    private Object[] process(int ins, int p1, int p2, byte[] data, int ne, boolean secured) {
        switch (ins) {
            case 0xA4:
                return select(p1, data, secured);
            case 0xB0:
            case 0xB1:
                return readBinary(ins, p1, p2, data, ne, secured);
            case 0x84:
                if (!appletSelected) {
                    return status(0x6985);
                }
                rndIcc = new byte[8];
                random.nextBytes(rndIcc);
                return new Object[]{rndIcc.clone(), OK};
            case 0x82:
                return mutualAuthenticate(data);
            case 0x88:
                return secured ? internalAuthenticate(data) : status(0x6982);
            default:
                return status(0x6D00);
        }
    }

    private Object[] select(int p1, byte[] data, boolean secured) {
        if (p1 == 0x04) {
            if (!Arrays.equals(data, files.aid)) {
                return status(0x6A82);
            }
            appletSelected = true;
            selectedFid = -1;
            return status(OK);
        }
        if (data.length == 0 || (data.length == 2 && data[0] == 0x3F && data[1] == 0x00)) {
            appletSelected = false; // master file
            return status(OK);
        }
        int fid = data.length == 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : -1;
        if (!appletSelected || files.files.get(fid) == null) {
            return status(0x6A82);
        }
        if (!secured) {
            return status(0x6982);
        }
        selectedFid = fid;
        return status(OK);
    }

    private Object[] readBinary(int ins, int p1, int p2, byte[] data, int ne, boolean secured) {
        int offset;
        if (ins == 0xB1) {
            int[] len = berLength(data, 1); // DO54 holds the offset
            offset = 0;
            for (int i = len[1]; i < len[1] + len[0]; i++) {
                offset = (offset << 8) | (data[i] & 0xFF);
            }
        } else if ((p1 & 0x80) != 0) {
            int sfi = p1 & 0x1F;
            int fid = files.sfiBase + sfi;
            if (!appletSelected || files.files.get(fid) == null) {
                return status(0x6A82);
            }
            if (secured) {
                selectedFid = fid;
            }
            offset = p2;
        } else {
            offset = ((p1 & 0x7F) << 8) | p2;
        }
        if (!secured) {
            return status(0x6982);
        }
        byte[] file = files.file(selectedFid);
        if (file == null) {
            return status(0x6986);
        }
        if (offset >= file.length) {
            return status(0x6B00);
        }
        byte[] chunk = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + (ne == 0 ? 256 : ne)));
        return new Object[]{ins == 0xB1 ? tlv(0x53, chunk) : chunk, OK};
    }

    /** The chip side of BAC: checks the terminal's cryptogram and MAC, answers, starts the session. */
    private Object[] mutualAuthenticate(byte[] data) {
        byte[] challenge = rndIcc; // kept after a failure: JMRTD retries without Le
        if (challenge == null || data.length != 40) {
            return status(0x6985);
        }
        byte[] eIfd = Arrays.copyOf(data, 32);
        if (!Arrays.equals(mac(kMac, pad(eIfd)), Arrays.copyOfRange(data, 32, 40))) {
            return status(0x6300);
        }
        byte[] s = des3(Cipher.DECRYPT_MODE, kEnc, eIfd);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), challenge)) {
            return status(0x6300);
        }
        rndIcc = null;
        byte[] rndIfd = Arrays.copyOf(s, 8);
        byte[] kIfd = Arrays.copyOfRange(s, 16, 32);
        byte[] kIcc = new byte[16];
        random.nextBytes(kIcc);
        byte[] eIcc = des3(Cipher.ENCRYPT_MODE, kEnc, concat(challenge, concat(rndIfd, kIcc)));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (kIfd[i] ^ kIcc[i]);
        }
        ksEnc = deriveKey(seed, 1);
        ksMac = deriveKey(seed, 2);
        ssc = 0;
        for (int i = 4; i < 8; i++) {
            ssc = (ssc << 8) | (challenge[i] & 0xFF);
        }
        for (int i = 4; i < 8; i++) {
            ssc = (ssc << 8) | (rndIfd[i] & 0xFF);
        }
        return new Object[]{concat(eIcc, mac(kMac, pad(eIcc))), OK};
    }

    /** Active Authentication: ISO 9796-2 scheme 1 signature (SHA-1) over a random M1 and the challenge. */
    private Object[] internalAuthenticate(byte[] challenge) {
        try {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) files.aaKeys.getPrivate();
            ISO9796d2Signer signer = new ISO9796d2Signer(new RSABlindedEngine(), new SHA1Digest(), true);
            signer.init(true, new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
                    k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()));
            byte[] m1 = new byte[(k.getModulus().bitLength() + 7) / 8 - 20 - 2];
            random.nextBytes(m1);
            byte[] m = concat(m1, challenge);
            signer.update(m, 0, m.length);
            return new Object[]{signer.generateSignature(), OK};
        } catch (Exception e) {
            return status(0x6F00);
        }
    }

    private static Object[] status(int sw) {
        return new Object[]{new byte[0], sw};
    }

    private static byte[] response(Object[] r) {
        byte[] data = (byte[]) r[0];
        int sw = (Integer) r[1];
        return concat(data, new byte[]{(byte) (sw >> 8), (byte) sw});
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    static char checkDigit(String s) {
        int[] weights = {7, 3, 1};
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int v = ch >= '0' && ch <= '9' ? ch - '0' : ch >= 'A' && ch <= 'Z' ? ch - 'A' + 10 : 0;
            sum += v * weights[i % 3];
        }
        return (char) ('0' + sum % 10);
    }

    private static byte[] deriveKey(byte[] seed, int counter) {
        return Arrays.copyOf(sha1(concat(seed, new byte[]{0, 0, 0, (byte) counter})), 16);
    }

    private static byte[] sha1(byte[] in) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two-key 3DES in CBC mode with a zero IV, no padding. */
    private static byte[] des3(int mode, byte[] key16, byte[] in) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(concat(key16, Arrays.copyOf(key16, 8)), "DESede"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** ISO 9797-1 MAC algorithm 3 (retail MAC) with DES over already padded input. */
    private static byte[] mac(byte[] key16, byte[] padded) {
        try {
            Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key16, 8), "DES"), new IvParameterSpec(new byte[8]));
            byte[] cbc = des.doFinal(padded);
            byte[] h = Arrays.copyOfRange(cbc, cbc.length - 8, cbc.length);
            Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding");
            ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key16, 8, 16), "DES"));
            h = ecb.doFinal(h);
            ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key16, 8), "DES"));
            return ecb.doFinal(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** ISO 9797-1 padding method 2. */
    private static byte[] pad(byte[] in) {
        byte[] out = Arrays.copyOf(in, (in.length / 8 + 1) * 8);
        out[in.length] = (byte) 0x80;
        return out;
    }

    private static byte[] unpad(byte[] in) {
        int i = in.length - 1;
        while (i > 0 && in[i] == 0) {
            i--;
        }
        return Arrays.copyOf(in, i);
    }

    /** {length, start of value} of the BER length at off. */
    private static int[] berLength(byte[] b, int off) {
        int first = b[off] & 0xFF;
        if (first < 0x80) {
            return new int[]{first, off + 1};
        }
        int n = first & 0x7F;
        int len = 0;
        for (int i = 1; i <= n; i++) {
            len = (len << 8) | (b[off + i] & 0xFF);
        }
        return new int[]{len, off + 1 + n};
    }

    private static byte[] tlv(int tag, byte[] value) {
        byte[] len = value.length < 0x80 ? new byte[]{(byte) value.length}
                : value.length < 0x100 ? new byte[]{(byte) 0x81, (byte) value.length}
                : new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
        return concat(concat(new byte[]{(byte) tag}, len), value);
    }

    private static byte[] longBytes(long v) {
        byte[] out = new byte[8];
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) v;
            v >>>= 8;
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
