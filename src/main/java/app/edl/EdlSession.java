/*
 * Runs access control and authentication with a chip over one CardService channel and opens its
 * files for reading. performBac derives keys from an MRZ string, sends GET CHALLENGE and MUTUAL
 * AUTHENTICATE, and builds a DESede secure messaging wrapper; PACE and EACCA take their wrapper
 * from the protocol result. Each new wrapper is kept in secureState and, except after a direct
 * performBac call, also given to mappedSession; getWrapper takes back the mapped session's wrapper
 * when its send sequence counter has moved further. Reads go through plainSession until
 * sendSelectApplet sets appletSelected, then through mappedSession, and reset clears the flag and
 * both wrappers.
 */
package app.edl;

import static java.lang.System.arraycopy;

import org.jmrtd.APDULevelBACCapable;
import org.jmrtd.APDULevelAACapable;
import org.jmrtd.Util;
import org.jmrtd.APDULevelEACCACapable;
import org.jmrtd.APDULevelPACECapable;
import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.APDULevelReadBinaryCapable;
import org.jmrtd.DefaultFileSystem;
import org.jmrtd.APDULevelEACTACapable;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.protocol.PACEAPDUSender;
import org.jmrtd.protocol.BACAPDUSender;
import org.jmrtd.protocol.AAAPDUSender;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.AAProtocol;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.ReadBinaryAPDUSender;
import org.jmrtd.protocol.DESedeSecureMessagingWrapper;
import org.jmrtd.protocol.PACEProtocol;
import org.jmrtd.protocol.EACTAAPDUSender;
import org.jmrtd.protocol.EACTAProtocol;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import util.hex.HexUtils;

public class EdlSession extends AbstractMRTDCardService {
    private final static Logger logger = Logger.getLogger("nl.galtatia.euedl.service");
    /**
     * Supplies the ISO9797Alg3Mac engine, while the DESede cipher comes from the default
     * providers.
     */
    private final static Provider provider = Util.getBouncyCastleProvider();
    /**
     * Application identifier sent by sendSelectApplet.
     */
    private final static byte[] appletAid = new byte[]{(byte) 0xa0, 0x00, 0x00, 0x04, 0x56,
            0x45, 0x44, 0x4c, 0x2d, 0x30, 0x31};

    /**
     * Short file identifiers mapped to one-byte values and handed to mappedSession. It is
     * unmodifiable because it is public and shared by every instance.
     */
    public static final Map<Short, Byte> tagMap = createTagMap();

    /**
     * Eight-byte IV used for both the encryption and the decryption in mutualAuthenticate.
     */
    private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[8]);

    /**
     * Each APDU sender below wraps the same channel and is handed to the matching protocol object;
     * appletSelector also backs both file systems.
     */
    private APDULevelBACCapable bacHandler;
    private APDULevelPACECapable paceHandler;
    private APDULevelAACapable caHandler;
    private APDULevelEACCACapable eacCaHandler;
    private APDULevelEACTACapable taHandler;
    private APDULevelReadBinaryCapable appletSelector;
    private CardService cardChannel;
    /**
     * Used for reads before an applet is selected; this class never gives it a wrapper.
     */
    private DefaultFileSystem plainSession;
    /**
     * Used for reads after sendSelectApplet; it applies tagMap and receives each new wrapper from
     * doBAC, doEACCA and doPACE.
     */
    private DefaultFileSystem mappedSession;
    /**
     * Receive limit passed to the wrappers and protocols, and also used as the tag by
     * getInputStream(short).
     */
    private int maxReadLength;
    private int maxWriteLength;
    private boolean useExtendedLength;
    /**
     * Chooses the file system in getInputStream; set by sendSelectApplet and cleared only by
     * reset.
     */
    private boolean appletSelected;
    /**
     * Null until an authentication produces a wrapper; getWrapper may replace it with the mapped
     * session's wrapper.
     */
    private SecureMessagingWrapper secureState;
    private Random random;
    /**
     * desCipher and macEngine are shared state; mutualAuthenticate reinitialises both on each call
     * and is synchronized, so calls cannot interleave on them.
     */
    private Cipher desCipher;
    private Mac macEngine;

    /**
     * Creates every APDU sender and both file systems over the given channel, and
     * readerSupportsApduMapping only affects mappedSession. A failure to create the cipher, MAC or
     * random source is rethrown as CardServiceException.
     */
    public EdlSession(CardService channel, int maxReceiveLength, int maxSendLength, boolean readerSupportsApduMapping, boolean useExtendedLength) throws CardServiceException {
        super();
        cardChannel = channel;

        bacHandler = new BACAPDUSender(channel);
        paceHandler = new PACEAPDUSender(channel);
        caHandler = new AAAPDUSender(channel);
        eacCaHandler = new EACCAAPDUSender(channel);
        taHandler = new EACTAAPDUSender(channel);
        appletSelector = new ReadBinaryAPDUSender(channel);

        this.maxReadLength = maxReceiveLength;
        this.maxWriteLength = maxSendLength;

        plainSession = new DefaultFileSystem(appletSelector, false);
        mappedSession = new DefaultFileSystem(appletSelector, readerSupportsApduMapping, tagMap);

        this.useExtendedLength = useExtendedLength;
        this.appletSelected = false;
        try {
            desCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            macEngine = Mac.getInstance("ISO9797Alg3Mac", provider);
            random = new SecureRandom();
        } catch (GeneralSecurityException e) {
            throw new CardServiceException("Unexpected security exception", e);
        }
    }

    /**
     * Builds sixteen entries, each mapping a short identifier to the byte of the same value, for
     * example 0x01d to 0x1d.
     */
    private static Map<Short, Byte> createTagMap() {
        Map<Short, Byte> result = new HashMap<Short, Byte>(20);
        result.put((short) 0x1e, (byte) 0x1e);
        result.put((short) 0x001, (byte) 0x01);
        result.put((short) 0x002, (byte) 0x02);
        result.put((short) 0x003, (byte) 0x03);
        result.put((short) 0x004, (byte) 0x04);
        result.put((short) 0x005, (byte) 0x05);
        result.put((short) 0x006, (byte) 0x06);
        result.put((short) 0x007, (byte) 0x07);
        result.put((short) 0x008, (byte) 0x08);
        result.put((short) 0x009, (byte) 0x09);
        result.put((short) 0x00a, (byte) 0x0a);
        result.put((short) 0x00b, (byte) 0x0b);
        result.put((short) 0x00c, (byte) 0x0c);
        result.put((short) 0x00d, (byte) 0x0d);
        result.put((short) 0x00e, (byte) 0x0e);
        result.put((short) 0x01d, (byte) 0x1d);
        return Collections.unmodifiableMap(result);
    }

    @Override
    public void open() throws CardServiceException {
        if (isOpen()) {
            return;
        }
        if (!cardChannel.isOpen()) {
            cardChannel.open();
        }
    }

    @Override
    public synchronized CardFileInputStream getInputStream(short fid, int tag) throws CardServiceException {
        if (!appletSelected) {
            synchronized (plainSession) {
                plainSession.selectFile(fid);
                return new CardFileInputStream(tag, plainSession);
            }
        } else {
            synchronized (mappedSession) {
                mappedSession.selectFile(fid);
                return new CardFileInputStream(tag, mappedSession);
            }
        }
    }

    @Override
    public BACResult doBAC(AccessKeySpec key) throws CardServiceException {
        performBac(key);
        mappedSession.setWrapper(secureState);
        return new BACResult(secureState);
    }

    @Override
    public synchronized EACCAResult doEACCA(BigInteger keyReference, String type, String oid, PublicKey terminalKey) throws CardServiceException {
        EACCAProtocol operation = new EACCAProtocol(eacCaHandler,
                getWrapper(), maxReadLength, useExtendedLength);
        EACCAResult result = operation.doCA(keyReference, type, oid, terminalKey);
        secureState = result.getWrapper();
        mappedSession.setWrapper(secureState);
        return result;
    }

    @Override
    public synchronized PACEResult doPACE(AccessKeySpec key, String oid, AlgorithmParameterSpec params, BigInteger keyRef) throws CardServiceException {
        PACEProtocol operation = new PACEProtocol(paceHandler, secureState,
                256, maxReadLength, useExtendedLength);
        PACEResult result = operation.doPACE(key, oid, params, keyRef);
        secureState = result.getWrapper();
        mappedSession.setWrapper(secureState);
        return result;
    }

    @Override
    public SecureMessagingWrapper getWrapper() {
        SecureMessagingWrapper passwordState = (SecureMessagingWrapper)mappedSession.getWrapper();
        if (passwordState != null && passwordState.getSendSequenceCounter() > secureState.getSendSequenceCounter()) {
            secureState = passwordState;
        }
        return secureState;
    }

    @Override
    public void sendSelectApplet(boolean hasPace) throws CardServiceException {
        if (appletSelected) {
            logger.info("Re-selecting eDL applet");
        }
        if (hasPace) {
            appletSelector.sendSelectApplet(secureState, appletAid);
        } else {
            appletSelector.sendSelectApplet(null, appletAid);
        }
        appletSelected = true;
    }

    /**
     * Returns to the state before any authentication or applet selection, and the channel stays
     * open.
     */
    public void reset() throws CardServiceException {
        appletSelected = false;
        secureState = null;
        mappedSession.setWrapper(null);
    }

    /**
     * Derives static keys from the MRZ, runs the challenge-response with the chip and leaves the
     * session keys in secureState as a DESede wrapper. Unlike doBAC, it does not hand the wrapper
     * to mappedSession.
     */
    public synchronized void performBac(AccessKeySpec key) throws CardServiceException {
        if (!(key instanceof BapKeySpec)) {
            throw new IllegalArgumentException("Key needs to be of type BAPKey");
        }
        String mrzString = ((BapKeySpec) key).getMrz();
        // Drops the first and last characters as BapKeySpec.getKey does, but the bytes below use
        // the platform default charset.
        String inString = mrzString.substring(1, mrzString.length() - 1);
        byte[] secretKey;
        try {
            byte[] digest = MessageDigest.getInstance("SHA1").digest(inString.getBytes());
            secretKey = new byte[16];
            // SHA-1 yields 20 bytes, and the first 16 become the key seed.
            arraycopy(digest, 0, secretKey, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new CardServiceException("Unexpected exception", e);
        }
        try {
            // Util.deriveKey with 1 gives the encryption key and with 2 the MAC key from the same
            // seed; the session keys below use the same pair.
            SecretKey KEnc = Util.deriveKey(secretKey, 1);
            SecretKey KMac = Util.deriveKey(secretKey, 2);

            // Get Chip Challange
            byte[] rndIcc = getChipChallenge(secureState);
            // rndIfd must be 8 bytes and kIfd 16 bytes, the lengths that mutualAuthenticate
            // checks.
            byte[] rndIfd = new byte[8];
            random.nextBytes(rndIfd);
            byte[] kIfd = new byte[16];
            random.nextBytes(kIfd);

            // Do mutual authentication
            byte[] response = mutualAuthenticate(rndIfd, rndIcc, kIfd, KEnc, KMac);
            byte[] kIcc = new byte[16];
            // The decrypted response has 32 bytes; bytes 16 to 31 are the chip's key part, and the
            // first 16 are not used here.
            arraycopy(response, 16, kIcc, 0, 16);
            byte[] k = new byte[16];
            for (int i = 0; i < 16; i++) {
                // The session seed is the byte-wise XOR of both key parts, e.g. 0x0f ^ 0xf0 =
                // 0xff.
                k[i] = (byte) ((kIfd[i] & 0xff) ^ (kIcc[i] & 0xff));
            }
            SecretKey ksEnc = Util.deriveKey(k, 1);
            SecretKey ksMac = Util.deriveKey(k, 2);

            // The starting send sequence counter is computed from the two challenges.
            long ssc = BACProtocol.computeSendSequenceCounter(rndIcc, rndIfd);

            // Replaces any earlier wrapper; transmitSecure and getWrapper use it from now on.
            this.secureState = new DESedeSecureMessagingWrapper(ksEnc, ksMac,
                    maxReadLength, useExtendedLength, ssc);
        } catch (GeneralSecurityException e) {
            throw new CardServiceException("Unexpected security exception", e);
        }
    }

    /**
     * Performs the actual mutual authentication.
     *
     * @param rndIfd the challenge we generated
     * @param rndIcc the challenge from the chip
     * @param kIfd   our random key contribution
     * @param kEnc   encryption key
     * @param kMac   MAC key
     * @return the decrypted response from the chip
     * @throws CardServiceException on error
     */
    public synchronized byte[] mutualAuthenticate(byte[] rndIfd, byte[] rndIcc, byte[] kIfd, SecretKey kEnc, SecretKey kMac) throws CardServiceException {
        try {
            if (rndIfd == null || rndIfd.length != 8) {
                throw new IllegalArgumentException("rndIFD wrong length");
            }
            if (kIfd == null || kIfd.length != 16) {
                throw new IllegalArgumentException("kIFD wrong length");
            }
            if (kEnc == null) {
                throw new IllegalArgumentException("Encryption key null");
            }
            if (kMac == null) {
                throw new IllegalArgumentException("Message authenticaiton key null");
            }
            // A missing or wrong-length chip challenge is replaced by eight zero bytes instead of
            // failing.
            if (rndIcc == null || rndIcc.length != 8) {
                rndIcc = new byte[8];
            }

            desCipher.init(Cipher.ENCRYPT_MODE, kEnc, zeroIv);

            // rndIfd, rndIcc and kIfd make 32 bytes, which is four DES blocks, so the unpadded CBC
            // mode accepts them.
            byte[] cryptogram = new byte[32];
            arraycopy(rndIfd, 0, cryptogram, 0, 8);
            arraycopy(rndIcc, 0, cryptogram, 8, 8);
            arraycopy(kIfd, 0, cryptogram, 16, 16);

            cryptogram = desCipher.doFinal(cryptogram);

            if (cryptogram.length != 32) {
                throw new IllegalStateException("Cryptogram wrong length");
            }

            macEngine.init(kMac);
            // The MAC covers the encrypted block padded to a multiple of 8 and must come out as 8
            // bytes.
            byte[] mac = macEngine.doFinal(Util.pad(cryptogram, 8));

            if (mac.length != 8) {
                throw new IllegalStateException("MAC wrong length");
            }

            // Command data is the 32-byte cryptogram followed by the 8-byte MAC, 40 bytes in all.
            byte[] data = new byte[cryptogram.length + mac.length];
            arraycopy(cryptogram, 0, data, 0, cryptogram.length);
            arraycopy(mac, 0, data, cryptogram.length, mac.length);

            // MUTUAL AUTHENTICATE (INS 0x82) expects 40 bytes back; transmit sends it as is,
            // without any wrapper.
            CommandAPDU lastApdu = new CommandAPDU(0, (byte) 0x82, 0, 0, data, 40);
            ResponseAPDU response = transmit(lastApdu);

            data = response.getBytes();
            if (data == null) {
                throw new CardServiceException("Mutual authentication failed");
            }
            String error = HexUtils.shortToHex((short) response.getSW());
            // getBytes includes the status word, so two bytes means the chip returned only a
            // status.
            if (data.length == 2) {
                throw new CardServiceException("Mutual authentication failed: error code:  " + error);
            }

            // 42 bytes = 32 encrypted bytes + 8 MAC bytes + 2 status bytes.
            if (data.length != 42) {
                throw new CardServiceException("Mutual authentication failed: expected length: 42, actual length: " + data.length + ", error code: " + error);
            }

            desCipher.init(Cipher.DECRYPT_MODE, kEnc, zeroIv);

            // Decrypts only the first 32 bytes, leaving out the trailing MAC and status word.
            cryptogram = desCipher.doFinal(data, 0, data.length - 8 - 2);
            if (cryptogram.length != data.length - 8 - 2) {
                throw new IllegalStateException("Cryptogram wrong length " + cryptogram.length);
            }
            return cryptogram;
        } catch (GeneralSecurityException e) {
            throw new CardServiceException("Unexpected security exception", e);
        }
    }

    /**
     * Wraps the command and unwraps the response with secureState when one exists, and otherwise
     * sends both plain; it reads secureState directly, not through getWrapper.
     */
    public synchronized ResponseAPDU transmitSecure(CommandAPDU lastApdu) throws CardServiceException {
        lastApdu = secureState != null ? secureState.wrap(lastApdu) : lastApdu;
        ResponseAPDU response = transmit(lastApdu);
        return secureState != null ? secureState.unwrap(response) : response;
    }

    @Override
    public void addAPDUListener(APDUListener apduListener) {
        cardChannel.addAPDUListener(apduListener);
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return cardChannel.isConnectionLost(e);
    }

    @Override
    public boolean isOpen() {
        return cardChannel.isOpen();
    }

    @Override
    public synchronized ResponseAPDU transmit(CommandAPDU lastApdu) throws CardServiceException {
        return cardChannel.transmit(lastApdu);
    }

    @Override
    public AAResult doAA(PublicKey terminalPublicKey, String oid, String digestAlgorithm, byte[] nonce) throws CardServiceException {
        AAProtocol chipAuth = new AAProtocol(caHandler, getWrapper());
        return chipAuth.doAA(terminalPublicKey, oid, digestAlgorithm, nonce);
    }

    @Override
    public synchronized EACTAResult doEACTA(CVCPrincipal caReference, List<CardVerifiableCertificate> certificates, PrivateKey taPrivateKey, String digestAlgorithm, EACCAResult eacResult, String oid) throws CardServiceException {
        EACTAProtocol ta = new EACTAProtocol(taHandler, getWrapper());
        return ta.doEACTA(caReference, certificates, taPrivateKey, digestAlgorithm, eacResult, oid);
    }

    @Override
    public synchronized EACTAResult doEACTA(CVCPrincipal caReference, List<CardVerifiableCertificate> certificates, PrivateKey taPrivateKey, String digestAlgorithm, EACCAResult eacResult, PACEResult paceResult) throws CardServiceException {
        EACTAProtocol ta = new EACTAProtocol(taHandler, getWrapper());
        return ta.doTA(caReference, certificates, taPrivateKey, digestAlgorithm, eacResult, paceResult);
    }

    public synchronized byte[] getChipChallenge(SecureMessagingWrapper secureState)
            throws CardServiceException {
        // GET CHALLENGE (INS 0x84) asking for 8 bytes, the length performBac uses as rndIcc. Sent
        // plain like the mutual authentication that follows, whatever state an earlier run left.
        CommandAPDU nonceContext = new CommandAPDU(0x00, (byte) 0x84, 0x00, 0x00, 8);
        ResponseAPDU response = transmit(nonceContext);
        // Any length is returned; mutualAuthenticate replaces a challenge that is not 8 bytes.
        return response.getData();
    }

    // The members below complete the JMRTD card service contract.

    @Override
    public CardFileInputStream getInputStream(short fid) throws CardServiceException {
        // Passes maxReadLength as the tag argument of the two-argument form.
        return getInputStream(fid, maxReadLength);
    }

    @Override
    public BACResult doBAC(SecretKey kEnc, SecretKey kMac) throws CardServiceException {
        // Always fails, because keys are only derived from an MRZ through doBAC(AccessKeySpec).
        throw new CardServiceException("BAP needs the MRZ key");
    }

    @Override
    public void sendSelectMF() throws CardServiceException {
        // Leaves appletSelected as it is, so reads keep using the same file system.
        appletSelector.sendSelectMF();
    }

    @Override
    public int getMaxReadBinaryLength() {
        return maxReadLength;
    }

    @Override
    public byte[] getATR() throws CardServiceException {
        return cardChannel.getATR();
    }

    @Override
    public void close() {
        // Closes the channel only; fields such as secureState keep their values until reset.
        cardChannel.close();
    }
}
