/*
 * Sets up chip authentication with a card. From the card's security infos it picks a cipher suite
 * and the matching chip public key, then builds a terminal key pair on the same domain parameters,
 * either fresh or from a supplied PKCS#8 private key. It derives new secure-messaging keys from
 * the shared secret and wraps a follow-up command under them. The static createAgreement methods
 * do this without card I/O and return a KeyAgreementResult. An instance then sends the terminal
 * public key under the current session keys and transmits the pre-wrapped command, so creation
 * must come before sending.
 */
package app.passport;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;

import org.jmrtd.APDULevelEACCACapable;
import org.jmrtd.Util;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;
import app.passport.PassportConfig.AgreementPreference;
import app.passport.PassportConfig.CipherPreference;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;

/**
 * Helper class to perform terminal key agreement.
 */
public class ChipAuthKeyAgreement {
	/**
	 * Library defaults only: createAgreement and createAgreementWithKey take their preferences as
	 * parameters, which shadow these fields.
	 */
	public static final CipherPreference cipherPreference = CipherPreference.PREFER_DESEDE_OVER_AES;

	public static final AgreementPreference agreementPreference = AgreementPreference.PREFER_ECDH_OVER_DH;

	private static final Provider provider = Util.getBouncyCastleProvider();
	
	private static final Logger logger = Logger.getLogger("nl.galtatia.reader");

	/**
	 * Raw transmit path for the already wrapped command, while cardContext and sessionKeys are
	 * used only to send the terminal public key.
	 */
	private CardService apduTransceiver;
	private APDULevelEACCACapable cardContext;
	private SecureMessagingWrapper sessionKeys;

	public ChipAuthKeyAgreement( CardService orig, APDULevelEACCACapable cardContext, SecureMessagingWrapper sessionKey) {
		this.apduTransceiver = orig;
		this.cardContext = cardContext;
		this.sessionKeys = sessionKey;
	}



	/**
	 * An OID from the chosen ChipAuthenticationInfo wins. Without one, the public key's OID maps
	 * to the 3DES variant of the matching protocol, and any other OID yields null.
	 */
	private static String resolveAlgorithm(ChipAuthenticationInfo dh, ChipAuthenticationPublicKeyInfo pk) {
		String algorithm = dh == null ? null : dh.getObjectIdentifier();
		if (algorithm != null) {
			return algorithm;
		}
		String fallbackOid = pk.getObjectIdentifier();
		if (SecurityInfo.ID_PK_DH.equals(fallbackOid)) {
			algorithm = SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
		} else if (SecurityInfo.ID_PK_ECDH.equals(fallbackOid)) {
			algorithm = SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC;
		} else {
			algorithm = null;
		}
		return algorithm;
	}

	/**
	 * Initializes the generator with the card key's own DH group or EC curve, so both keys share
	 * domain parameters, and lookup or initialization failures become IllegalStateException.
	 */
	private static KeyPair generateKeyPair(String algorithm, PublicKey publicKey) {
		AlgorithmParameterSpec params = getAgreementParams(algorithm, publicKey);

		KeyPairGenerator kpg;
		try {
			kpg = KeyPairGenerator.getInstance(algorithm, provider);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException("Cannot create create EC or DH keypair generator", ex);
		}
		try {
			kpg.initialize(params);
		} catch (InvalidAlgorithmParameterException ex) {
			throw new IllegalStateException("Cannot initialize keypair generator with controlled parameters", ex);
		}
		return kpg.generateKeyPair();
	}

	/**
	 * With a cipher suite chosen, the public key must match its key ID; otherwise the agreement
	 * preference alone picks one.
	 */
	private static ChipAuthenticationPublicKeyInfo selectPublicKeyInfo(ChipAuthenticationInfo securityInfo,
	                                              Collection<SecurityInfo> securityInfos,
	                                              AgreementPreference agreementPreference) {
		if (securityInfo != null) {
			return SecurityInfoUtils.findChipAuthPublicKeyInfo(securityInfo.getKeyId(), securityInfos);
		}
		return SecurityInfoUtils.findPreferredChipAuthPublicKeyInfo(securityInfos, agreementPreference);
	}

	private static KeyAgreementResult buildResult(String algorithm,
	                                              BigInteger keyId,
	                                              String protocolOid,
	                                              PublicKey publicKey,
	                                              KeyPair keyPair) {
		PrivateKey privateKey = keyPair.getPrivate();
		PublicKey pubKey2 = keyPair.getPublic();

		SecureMessagingWrapper sessionKey;
		try {
			// The shared secret from the card's public key and the terminal private key seeds the
			// new secure-messaging keys. A failure is logged and gives a null result instead of an
			// exception.
			sessionKey = EACCAProtocol.restartSecureMessaging(protocolOid,
					EACCAProtocol.computeSharedSecret(algorithm, publicKey, privateKey), 256, true);
		} catch (GeneralSecurityException ex) {
			logger.log(Level.WARNING, "Exception", ex);
			return null;
		}
		// READ BINARY (INS 0xB0) with P1 0x8E and Ne 200, wrapped under the new keys now so it can
		// be sent right after the public key; it travels as the challenge in BlindedCAParameters.
		CommandAPDU capdu3 = sessionKey.wrap(new CommandAPDU(0,0xB0,0x8E,0,200));

		// The terminal public key, not the card's, goes into the parameters because
		// transmitAgreement sends it, and the private key is kept beside them.
		return new KeyAgreementResult(
				new BlindedCAParameters(keyId, protocolOid, pubKey2, capdu3),
				privateKey);
	}

	private static AlgorithmParameterSpec getAgreementParams(String algorithm, PublicKey publicKey) {
		AlgorithmParameterSpec params = null;
		// Returns null for any other name, but only DH and ECDH reach here from
		// createAgreementWithKey.
		if ("DH".equals(algorithm)) {
			params = ((javax.crypto.interfaces.DHPublicKey) publicKey).getParams();
		} else if ("ECDH".equals(algorithm)) {
			params = ((java.security.interfaces.ECPublicKey) publicKey).getParams();
		}
		return params;
	}

	public static KeyAgreementResult createAgreementWithKey(Collection<SecurityInfo> securityInfos,
	                                                        CipherPreference cipherPreference,
	                                                        AgreementPreference agreementPreference,
	                                                        byte[] privateKeyInfoBytes) {
		ChipAuthenticationInfo selectedCipherSuite = SecurityInfoUtils.findPreferredCipherInfo(securityInfos, cipherPreference, agreementPreference);
		ChipAuthenticationPublicKeyInfo publicKeyInfo = selectPublicKeyInfo(selectedCipherSuite, securityInfos, agreementPreference);

		// A missing key info or subject key gives null, while an unknown or unsupported algorithm
		// throws, so callers must handle both.
		if (publicKeyInfo == null) {
			return null;
		}
		PublicKey pk = publicKeyInfo.getSubjectPublicKey();
		if (pk == null) {
			return null;
		}

		String protocolOid = resolveAlgorithm(selectedCipherSuite, publicKeyInfo);
		// Converts the protocol OID to a key agreement name, and anything other than DH or ECDH is
		// rejected below.
		String algorithm = ChipAuthenticationInfo.toKeyAgreementAlgorithm(protocolOid);
		if (algorithm == null) {
			throw new IllegalArgumentException("Unknown agreement algorithm");
		}
		if (!"ECDH".equals(algorithm) && !"DH".equals(algorithm)) {
			throw new IllegalArgumentException("Unsupported agreement algorithm, expected ECDH or DH, found " + algorithm);
		}

		// Null bytes mean no user key, so a fresh ephemeral pair is generated on the card key's
		// parameters.
		if (privateKeyInfoBytes == null) {
			KeyPair terminalKeyPair = generateKeyPair(algorithm, pk);
			return buildResult(algorithm, publicKeyInfo.getKeyId(), protocolOid, pk, terminalKeyPair);
		}

		// Load a user-provided key pair
		KeyFactory kf;
		try {
			kf = KeyFactory.getInstance(algorithm, provider);
			// The public half is recomputed from the private key, and a GeneralSecurityException
			// from decoding or derivation is rethrown as IllegalArgumentException without its
			// cause.
			PrivateKey privkey = kf.generatePrivate(new PKCS8EncodedKeySpec(privateKeyInfoBytes));
			KeyPair ourKeyPair = new KeyPair(derivePublicKey(algorithm, privkey), privkey);
			return buildResult(algorithm, publicKeyInfo.getKeyId(), protocolOid, pk, ourKeyPair);
		} catch (GeneralSecurityException gse) {
			throw new IllegalArgumentException("Could not decode private key");
		}
	}

	/**
	 * Computes the public key from the private key's own domain parameters: for DH y = g^x mod p,
	 * so g = 2, x = 3, p = 11 gives 8, and for ECDH the point s times the generator. The
	 * KeyFactory lookup runs first, so an unknown algorithm can fail there before the final throw.
	 */
	public static PublicKey derivePublicKey(String algorithm, PrivateKey privKey) throws GeneralSecurityException {
		KeyFactory kf = KeyFactory.getInstance(algorithm, provider);
		if ("DH".equals(algorithm)) {
			javax.crypto.interfaces.DHPrivateKey dhPrivKey = (javax.crypto.interfaces.DHPrivateKey) privKey;
			javax.crypto.spec.DHParameterSpec dhParam = dhPrivKey.getParams();
			BigInteger y = dhParam.getG().modPow(dhPrivKey.getX(), dhParam.getP());
			return kf.generatePublic(new javax.crypto.spec.DHPublicKeySpec(y, dhParam.getP(), dhParam.getG()));
		}
		if ("ECDH".equals(algorithm)) {
			java.security.interfaces.ECPrivateKey ecPrivKey = (java.security.interfaces.ECPrivateKey) privKey;
			java.security.spec.ECParameterSpec ecParam = ecPrivKey.getParams();
			// Starts from the curve generator G and replaces it with s·G through Util.multiply.
			java.security.spec.ECPoint w = ecPrivKey.getParams().getGenerator();
			w = Util.multiply(ecPrivKey.getS(), w, ecParam);
			return kf.generatePublic(new java.security.spec.ECPublicKeySpec(w, ecParam));
		}
		throw new IllegalArgumentException("Unsupported agreement algorithm");
	}

	public ResponseAPDU transmitAgreement(BigInteger keyId, String protocolOid, PublicKey pk, CommandAPDU capdu) throws CardServiceException {
		// Sent under the current session keys, while the wrapped command uses keys derived from
		// this agreement, so this order must hold.
		EACCAProtocol.sendPublicKey(cardContext, sessionKeys, protocolOid, keyId, pk);
		
		/* Send APDU to the passport */
		return apduTransceiver.transmit(capdu);
	}

	public ResponseAPDU sendAgreement( BlindedCAParameters params) throws CardServiceException {
		return transmitAgreement(params.getKeyId(), params.getOid(), params.getEphemeralPublicKey(), params.getChallenge());
	}

	public static KeyAgreementResult createAgreement(Collection<SecurityInfo> securityInfos,
	                                                 CipherPreference cipherPreference,
	                                                 AgreementPreference agreementPreference) {
		return createAgreementWithKey(securityInfos, cipherPreference, agreementPreference, null);
	}

	public static class KeyAgreementResult {
		private BlindedCAParameters parameters;
		private PrivateKey privateKey;

		public KeyAgreementResult( BlindedCAParameters params, PrivateKey privKey) {
			this.parameters = params;
			this.privateKey = privKey;
		}

		public BlindedCAParameters getParameters() {
			return parameters;
		}

		public PrivateKey getPrivateKey() {
			return privateKey;
		}
	}
}
