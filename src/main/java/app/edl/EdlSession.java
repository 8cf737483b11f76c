package app.edl;

import static java.lang.System.arraycopy;

import mrtd.BacHandler;
import mrtd.CaHandler;
import mrtd.CryptoProvider;
import mrtd.EacCaHandler;
import mrtd.PaceHandler;
import mrtd.PassportService;
import mrtd.ServerConfig;
import mrtd.SessionChannel;
import mrtd.TaHandler;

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

import protocol.ApduSecureChannel;
import protocol.ApduStatistics;
import protocol.BacProtocol;
import protocol.CaProtocol;
import protocol.ChipAuthResult;
import protocol.ChipAuthentication;
import protocol.EacCaProtocol;
import protocol.FaceVerificationFragment;
import protocol.KeyDerivation;
import protocol.NfcSessionJson;
import protocol.SecureSessionState;
import protocol.Stabilizer;
import protocol.TaProtocol;
import protocol.TerminalAuthentication;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

import card.ApduException;
import card.ApduListener;
import card.CardFileInputStream;
import card.CardService;
import card.ConfirmationFragment;
import util.hex.HexUtils;

/**
 * Card session that keeps one secure-messaging state, secureState, shared by BAC, PACE, CA and TA.
 * Every protocol that changes it also pushes it to mappedSession, which serves file reads once the
 * applet is selected.
 */
public class EdlSession extends PassportService {
    private final static Logger logger = Logger.getLogger("nl.galtatia.euedl.service");
    private final static Provider provider = CryptoProvider.defaultProvider();
    /**
     * AID sent with every applet selection, with or without PACE.
     */
    private final static byte[] appletAid = new byte[]{(byte) 0xa0, 0x00, 0x00, 0x04, 0x56,
            0x45, 0x44, 0x4c, 0x2d, 0x30, 0x31};

    /**
     * Short file identifiers mapped to one-byte tags for mappedSession. Each value equals the low
     * byte of its key, and the map is unmodifiable.
     */
    public static final Map<Short, Byte> tagMap = createTagMap();

    /**
     * Eight bytes to match the DESede block size. mutualAuthenticate uses it for both encryption
     * and decryption.
     */
    private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[8]);

    private BacHandler bacHandler;
    private PaceHandler paceHandler;
    private CaHandler caHandler;
    private EacCaHandler eacCaHandler;
    private TaHandler taHandler;
    private ServerConfig appletSelector;
    private CardService cardChannel;
    private SessionChannel plainSession;
    private SessionChannel mappedSession;
    private int maxReadLength;
    private int maxWriteLength;
    private boolean useExtendedLength;
    private boolean appletSelected;
    private FaceVerificationFragment secureState;
    private Random random;
    private Cipher desCipher;
    private Mac macEngine;

    public EdlSession(CardService channel, int maxReceiveLength, int maxSendLength, boolean readerSupportsApduMapping, boolean useExtendedLength) throws ApduException {
        super();
        cardChannel = channel;

        bacHandler = new BacProtocol(channel);
        paceHandler = new ApduStatistics(channel);
        caHandler = new CaProtocol(channel);
        eacCaHandler = new ApduSecureChannel(channel);
        taHandler = new TaProtocol(channel);
        appletSelector = new NfcSessionJson(channel);

        this.maxReadLength = maxReceiveLength;
        this.maxWriteLength = maxSendLength;

        // plainSession never maps APDUs. mappedSession maps only when the reader supports it,
        // using tagMap.
        plainSession = new SessionChannel(appletSelector, false);
        mappedSession = new SessionChannel(appletSelector, readerSupportsApduMapping, tagMap);

        this.useExtendedLength = useExtendedLength;
        this.appletSelected = false;
        try {
            // The cipher and MAC are instance fields reused across calls, so the methods that init
            // them are synchronized. NoPadding accepts only whole 8-byte blocks.
            desCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            macEngine = Mac.getInstance("ISO9797Alg3Mac", provider);
            random = new SecureRandom();
        } catch (GeneralSecurityException e) {
            throw new ApduException("Unexpected security exception", e);
        }
    }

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
    public void ensureConnected() throws ApduException {
        if (isConnected()) {
            return;
        }
        if (!cardChannel.isConnected()) {
            cardChannel.connect();
        }
    }

    @Override
    public synchronized CardFileInputStream openFile(short fid, int tag) throws ApduException {
        // Until selectApplet has run, files are read through plainSession; afterwards every read
        // goes through mappedSession. The returned stream stays bound to the session chosen here.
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
    public BACResult bac(AccessKeySpec key) throws ApduException {
        // performBac updates only the field. Without this call, mappedSession would keep wrapping
        // reads with the old state.
        performBac(key);
        mappedSession.setSecureState(secureState);
        return new BACResult(secureState);
    }

    @Override
    public synchronized EACCAResult eacCa(BigInteger keyReference, String type, String oid, PublicKey terminalKey) throws ApduException {
        // currentState makes the protocol start from whichever state has the higher send counter.
        EacCaProtocol operation = new EacCaProtocol(eacCaHandler,
                currentState(), maxReadLength, useExtendedLength);
        EACCAResult result = operation.run(keyReference, type, oid, terminalKey);
        secureState = result.g();
        mappedSession.setSecureState(secureState);
        return result;
    }

    @Override
    public synchronized PACEResult pace(AccessKeySpec key, String oid, AlgorithmParameterSpec params, BigInteger keyRef) throws ApduException {
        // PACE starts from the stored state as is. The state in its result replaces it and is
        // pushed to mappedSession.
        Stabilizer operation = new Stabilizer(paceHandler, secureState,
                256, maxReadLength, useExtendedLength);
        PACEResult result = operation.run(key, oid, params, keyRef);
        secureState = result.t();
        mappedSession.setSecureState(secureState);
        return result;
    }

    @Override
    public FaceVerificationFragment currentState() {
        // File reads through mappedSession advance its send counter without touching the field.
        // Taking the state with the higher counter keeps the next command from reusing a counter
        // value.
        FaceVerificationFragment passwordState = (FaceVerificationFragment)mappedSession.getSecureState();
        if (passwordState != null && passwordState.getSendCounter() > secureState.getSendCounter()) {
            secureState = passwordState;
        }
        return secureState;
    }

    @Override
    public void selectApplet(boolean hasPace) throws ApduException {
        if (appletSelected) {
            logger.info("Re-selecting eDL applet");
        }
        // With PACE the selection is sent under the current secure state; without it, the
        // selection goes in plain.
        if (hasPace) {
            appletSelector.selectApplet(secureState, appletAid);
        } else {
            appletSelector.selectApplet(null, appletAid);
        }
        // From here on openFile uses mappedSession, also when the selection is repeated.
        appletSelected = true;
    }

    @Override
    public void reset() throws ApduException {
        // Drops the secure state, so transmitSecure sends unwrapped until a protocol sets a new
        // one.
        appletSelector.close();
        secureState = null;
    }

    public synchronized void performBac(AccessKeySpec key) throws ApduException {
        // Only BapKeySpec carries an MRZ. Any other AccessKeySpec is rejected before anything is
        // sent.
        if (!(key instanceof BapKeySpec)) {
            throw new IllegalArgumentException("Key needs to be of type BAPKey");
        }
        String mrzString = ((BapKeySpec) key).getMrz();
        // Same trimming as BapKeySpec.getKey: the first and last characters are removed.
        String inString = mrzString.substring(1, mrzString.length() - 1);
        byte[] secretKey;
        try {
            // The 20-byte SHA-1 digest is cut to its first 16 bytes to form the key seed.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(inString.getBytes());
            secretKey = new byte[16];
            arraycopy(digest, 0, secretKey, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new ApduException("Unexpected exception", e);
        }
        try {
            // Both keys come from the same seed and differ only in the second argument, 1 or 2.
            // The session keys below follow the same pattern.
            SecretKey KEnc = CryptoProvider.deriveKey(secretKey, 1);
            SecretKey KMac = CryptoProvider.deriveKey(secretKey, 2);

            // Get Chip Challange
            byte[] rndIcc = getChipChallenge(secureState);
            // These sizes must stay 8 and 16, because mutualAuthenticate rejects any other length.
            byte[] rndIfd = new byte[8];
            random.nextBytes(rndIfd);
            byte[] kIfd = new byte[16];
            random.nextBytes(kIfd);

            // Do mutual authentication
            byte[] response = mutualAuthenticate(rndIfd, rndIcc, kIfd, KEnc, KMac);
            // The decrypted response is 32 bytes (42 - 8 - 2). Bytes 16 to 31 are the chip's key
            // contribution.
            byte[] kIcc = new byte[16];
            arraycopy(response, 16, kIcc, 0, 16);
            byte[] k = new byte[16];
            // The session seed is kIfd XOR kIcc, byte by byte, so neither side alone determines
            // it.
            for (int i = 0; i < 16; i++) {
                k[i] = (byte) ((kIfd[i] & 0xff) ^ (kIcc[i] & 0xff));
            }
            SecretKey ksEnc = CryptoProvider.deriveKey(k, 1);
            SecretKey ksMac = CryptoProvider.deriveKey(k, 2);

            // The send sequence counter is derived from both challenges, so it changes with every
            // run.
            long ssc = KeyDerivation.computeSsc(rndIcc, rndIfd);

            // Replaces any earlier state. bac then hands the new state to mappedSession.
            this.secureState = new SecureSessionState(ksEnc, ksMac,
                    maxReadLength, useExtendedLength, ssc);
        } catch (GeneralSecurityException e) {
            throw new ApduException("Unexpected security exception", e);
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
     * @throws ApduException on error
     */
    public synchronized byte[] mutualAuthenticate(byte[] rndIfd, byte[] rndIcc, byte[] kIfd, SecretKey kEnc, SecretKey kMac) throws ApduException {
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
            // A null or wrong-length chip challenge is replaced by eight zero bytes instead of
            // being rejected.
            if (rndIcc == null || rndIcc.length != 8) {
                rndIcc = new byte[8];
            }

            desCipher.init(Cipher.ENCRYPT_MODE, kEnc, zeroIv);

            // Layout: rndIfd in bytes 0-7, rndIcc in 8-15 and kIfd in 16-31. The 32 bytes make
            // four DESede blocks, as NoPadding requires.
            byte[] cryptogram = new byte[32];
            arraycopy(rndIfd, 0, cryptogram, 0, 8);
            arraycopy(rndIcc, 0, cryptogram, 8, 8);
            arraycopy(kIfd, 0, cryptogram, 16, 16);

            cryptogram = desCipher.doFinal(cryptogram);

            if (cryptogram.length != 32) {
                throw new IllegalStateException("Cryptogram wrong length");
            }

            macEngine.init(kMac);
            // kMac is kept separate from the cipher key. Appending the 8-byte MAC gives a 40-byte
            // body.
            byte[] mac = macEngine.doFinal(CryptoProvider.truncate(cryptogram, 8));

            if (mac.length != 8) {
                throw new IllegalStateException("MAC wrong length");
            }

            byte[] data = new byte[cryptogram.length + mac.length];
            arraycopy(cryptogram, 0, data, 0, cryptogram.length);
            arraycopy(mac, 0, data, cryptogram.length, mac.length);

            // INS 0x82 carrying the 40-byte body. The final argument is also 40.
            ConfirmationFragment lastApdu = new ConfirmationFragment(0, (byte) 0x82, 0, 0, data, 40);
            ResponseAPDU response = transmit(lastApdu);

            data = response.b();
            if (data == null) {
                throw new ApduException("Mutual authentication failed");
            }
            // The hex code built here appears only in the error messages below.
            String error = HexUtils.shortToHex((short) response.d());
            // A 2-byte reply carries no cryptogram and is treated as failure. Only exactly 42
            // bytes go on: 32 encrypted, 8 MAC and 2 trailing.
            if (data.length == 2) {
                throw new ApduException("Mutual authentication failed: error code:  " + error);
            }

            if (data.length != 42) {
                throw new ApduException("Mutual authentication failed: expected length: 42, actual length: " + data.length + ", error code: " + error);
            }

            desCipher.init(Cipher.DECRYPT_MODE, kEnc, zeroIv);

            // Only the first 32 bytes are decrypted; the trailing 10 are left out of the result.
            cryptogram = desCipher.doFinal(data, 0, data.length - 8 - 2);
            if (cryptogram.length != data.length - 8 - 2) {
                throw new IllegalStateException("Cryptogram wrong length " + cryptogram.length);
            }
            return cryptogram;
        } catch (GeneralSecurityException e) {
            throw new ApduException("Unexpected security exception", e);
        }
    }

    public synchronized ResponseAPDU transmitSecure(ConfirmationFragment lastApdu) throws ApduException {
        // Wrapping and unwrapping happen only while a secure state exists. Otherwise the APDU and
        // its response pass through unchanged.
        lastApdu = secureState != null ? secureState.wrap(lastApdu) : lastApdu;
        ResponseAPDU response = transmit(lastApdu);
        return secureState != null ? secureState.unwrap(response) : response;
    }

    @Override
    public void addListener(ApduListener apduListener) {
        cardChannel.addListener(apduListener);
    }

    @Override
    public boolean handleException(Exception e) {
        return cardChannel.handleException(e);
    }

    @Override
    public boolean isConnected() {
        return cardChannel.isConnected();
    }

    @Override
    public synchronized ResponseAPDU transmit(ConfirmationFragment lastApdu) throws ApduException {
        // Bypasses secure messaging; transmitSecure is the wrapping path.
        return cardChannel.transmit(lastApdu);
    }

    @Override
    public ChipAuthResult chipAuthentication(PublicKey terminalPublicKey, String oid, String digestAlgorithm, byte[] nonce) throws ApduException {
        // currentState keeps the send counter in step with reads done through mappedSession.
        ChipAuthentication chipAuth = new ChipAuthentication(caHandler, currentState());
        return chipAuth.authenticate(terminalPublicKey, oid, digestAlgorithm, nonce);
    }

    @Override
    public synchronized EACTAResult terminalAuthentication(CVCPrincipal caReference, List<CardVerifiableCertificate> certificates, PrivateKey taPrivateKey, String digestAlgorithm, EACCAResult eacResult, String oid) throws ApduException {
        TerminalAuthentication ta = new TerminalAuthentication(taHandler, currentState());
        return ta.authenticate(caReference, certificates, taPrivateKey, digestAlgorithm, eacResult, oid);
    }

    @Override
    public synchronized EACTAResult terminalAuthenticationPace(CVCPrincipal caReference, List<CardVerifiableCertificate> certificates, PrivateKey taPrivateKey, String digestAlgorithm, EACCAResult eacResult, PACEResult paceResult) throws ApduException {
        TerminalAuthentication ta = new TerminalAuthentication(taHandler, currentState());
        return ta.authenticateWithPace(caReference, certificates, taPrivateKey, digestAlgorithm, eacResult, paceResult);
    }

    public synchronized byte[] getChipChallenge(FaceVerificationFragment secureState)
            throws ApduException {
        // GET CHALLENGE (INS 0x84) asking for 8 bytes, the length performBac uses as rndIcc.
        ConfirmationFragment nonceContext = new ConfirmationFragment(0x00, (byte) 0x84, 0x00, 0x00, 8);
        ResponseAPDU response = transmitSecure(nonceContext);
        return response.c();
    }
}
