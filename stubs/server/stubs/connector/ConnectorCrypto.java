// Stand-in for the identification connector server (the real OData v4 server can't be had here):
// its key material and the cryptographic work it does on what the app sends (TLS and transport
// certificates, CMS decryption, blinded EAC-CA parameters, session tokens, chip checks).
package stubs.connector;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;

final class ConnectorCrypto {
    static final Provider BC = new BouncyCastleProvider();
    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    private ConnectorCrypto() {
    }

    static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        return kpg.generateKeyPair();
    }

    /** Self-signed certificate; for TLS it names 127.0.0.1 and localhost. */
    static X509Certificate selfSigned(KeyPair kp, String cn, boolean tls) throws Exception {
        X500Name name = new X500Name("CN=" + cn);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86_400_000L),
                new Date(now + 365L * 86_400_000L), name, kp.getPublic());
        builder.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
        if (tls) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    static SSLContext serverContext(KeyPair kp, X509Certificate cert) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("tls", kp.getPrivate(), new char[0], new X509Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Opens CMS enveloped data sent to the transport certificate: the recipient must be named by
     * the certificate key's subject key identifier and the content must be AES-256-CBC.
     */
    static byte[] decrypt(byte[] cms, KeyPair transport) throws Exception {
        CMSEnvelopedData enveloped = new CMSEnvelopedData(cms);
        if (!CMSAlgorithm.AES256_CBC.getId().equals(enveloped.getEncryptionAlgOID())) {
            throw new IllegalArgumentException("content not AES-256-CBC: " + enveloped.getEncryptionAlgOID());
        }
        byte[] ski = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(transport.getPublic()).getKeyIdentifier();
        RecipientInformation recipient = enveloped.getRecipientInfos().get(new KeyTransRecipientId(ski));
        if (recipient == null) {
            throw new IllegalArgumentException("not encrypted to the transport certificate");
        }
        return recipient.getContent(new JceKeyTransEnvelopedRecipient(transport.getPrivate()));
    }

    /** HS256 session token naming the session and its expiry. */
    static String jwt(byte[] secret, String sessionId, long expiryMillis) throws Exception {
        String head = B64URL.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = B64URL.encodeToString(("{\"sub\":\"" + sessionId + "\",\"exp\":" + expiryMillis / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + B64URL.encodeToString(hmac(secret, head + "." + body));
    }

    /** The session id of a valid token, or null. */
    static String jwtSubject(byte[] secret, String token) throws Exception {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(hmac(secret, parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) {
            return null;
        }
        com.google.gson.JsonObject claims = com.google.gson.JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis() ? null : claims.get("sub").getAsString();
    }

    private static byte[] hmac(byte[] secret, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Blinded EAC-CA parameters: a PCD key pair on the chip key's domain and a wrapped READ BINARY of DG14. */
    static final class BlindedCa {
        BigInteger keyId;
        String oid;
        PublicKey pcdPublicKey;
        byte[] wrappedCommand;
        SecureMessagingWrapper wrapper;
    }

    static BlindedCa blindedCa(byte[] dg14Bytes) throws Exception {
        DG14File dg14 = new DG14File(new ByteArrayInputStream(dg14Bytes));
        List<ChipAuthenticationPublicKeyInfo> keys = dg14.getChipAuthenticationPublicKeyInfos();
        if (keys.isEmpty()) {
            throw new IllegalArgumentException("DG14 has no chip authentication public key");
        }
        ChipAuthenticationPublicKeyInfo keyInfo = keys.get(0);
        PublicKey chipKey = keyInfo.getSubjectPublicKey();
        BlindedCa ca = new BlindedCa();
        ca.keyId = keyInfo.getKeyId();
        boolean ec = chipKey instanceof ECPublicKey;
        ca.oid = ec ? SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC : SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
        for (ChipAuthenticationInfo info : dg14.getChipAuthenticationInfos()) {
            if (ca.keyId == null || ca.keyId.equals(info.getKeyId())) {
                ca.oid = info.getObjectIdentifier();
                break;
            }
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(ec ? "EC" : "DH", BC);
        kpg.initialize(ec ? ((ECPublicKey) chipKey).getParams() : ((DHPublicKey) chipKey).getParams());
        KeyPair pcd = kpg.generateKeyPair();
        byte[] secret = EACCAProtocol.computeSharedSecret(ChipAuthenticationInfo.toKeyAgreementAlgorithm(ca.oid), chipKey, pcd.getPrivate());
        ca.pcdPublicKey = pcd.getPublic();
        ca.wrapper = EACCAProtocol.restartSecureMessaging(ca.oid, secret, 256, true);
        ca.wrappedCommand = ca.wrapper.wrap(new CommandAPDU(0x00, 0xB0, 0x8E, 0x00, 200)).getBytes();
        return ca;
    }

    /** The chip's answer to the wrapped READ BINARY must open with the CA session keys and hold DG14's start. */
    static boolean checkCaResponse(BlindedCa ca, byte[] response, byte[] dg14Bytes) {
        try {
            ResponseAPDU plain = ca.wrapper.unwrap(new ResponseAPDU(response));
            byte[] expected = Arrays.copyOf(dg14Bytes, Math.min(200, dg14Bytes.length));
            return plain.getSW() == 0x9000 && Arrays.equals(plain.getData(), expected);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Active Authentication: ISO 9796-2 (RSA) or plain ECDSA over the challenge the server issued. */
    static boolean checkAa(PublicKey key, byte[] challenge, byte[] response) {
        try {
            if (key instanceof RSAPublicKey) {
                RSAPublicKey rsa = (RSAPublicKey) key;
                RSAKeyParameters params = new RSAKeyParameters(false, rsa.getModulus(), rsa.getPublicExponent());
                RSAEngine engine = new RSAEngine();
                engine.init(false, params);
                byte[] block = engine.processBlock(response, 0, response.length);
                int trailer = block[block.length - 1] & 0xFF;
                boolean implicit = trailer == 0xBC;
                int id = implicit ? 0x33 : block[block.length - 2] & 0xFF;
                Digest digest = id == 0x34 ? new SHA256Digest() : id == 0x36 ? new SHA384Digest() : id == 0x35 ? new SHA512Digest()
                        : id == 0x38 ? new SHA224Digest() : new SHA1Digest();
                ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), digest, implicit);
                signer.init(false, params);
                signer.updateWithRecoveredMessage(response);
                signer.update(challenge, 0, challenge.length);
                return signer.verifySignature(response);
            }
            for (String alg : new String[] {"SHA256", "SHA1", "SHA224", "SHA384", "SHA512"}) {
                Signature signature = Signature.getInstance(alg + "withPLAIN-ECDSA", BC);
                signature.initVerify(key);
                signature.update(challenge);
                if (signature.verify(response)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Verifies the SOD's CMS signature with its document signer certificate. */
    static boolean checkSodSignature(byte[] sod, X509Certificate ds) {
        try {
            int lengthByte = sod[1] & 0xFF;
            int header = lengthByte < 0x80 ? 2 : 2 + (lengthByte & 0x7F);
            CMSSignedData signed = new CMSSignedData(Arrays.copyOfRange(sod, header, sod.length));
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(ds));
        } catch (Exception e) {
            return false;
        }
    }

    /** The document signer certificate must be issued and signed by one of the given CSCA certificates. */
    static X509Certificate findCsca(X509Certificate ds, List<X509Certificate> cscas) {
        for (X509Certificate csca : cscas) {
            try {
                if (csca.getSubjectX500Principal().equals(ds.getIssuerX500Principal())) {
                    ds.verify(csca.getPublicKey(), BC);
                    return csca;
                }
            } catch (Exception e) {
                // not this anchor
            }
        }
        return null;
    }
}
