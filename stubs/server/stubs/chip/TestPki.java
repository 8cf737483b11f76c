// Stand-in for an eMRTD chip (test material): the test CSCA and document signer (DS) of the
// stand-in chip, with their PRIVATE KEYS. These keys are test keys made for this project and sign
// nothing but the stand-in's EF.SOD. src/main/res/raw/csca holds the CSCA certificate below as a
// BKS key store with password "" (the format MRTDReadRequestBuilder.withCSCAKeyStoreFromRawResource
// reads). To remake them: run main with "new" and paste the printed blocks here, then run main with
// the path of src/main/res/raw/csca.
package stubs.chip;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.time.Instant;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class TestPki {
    static final String CSCA_CERT = """
            -----BEGIN CERTIFICATE-----
            MIIBtjCCAV2gAwIBAgIBATAKBggqhkjOPQQDAjAwMQswCQYDVQQGEwJVVDENMAsG
            A1UECgwEVGVzdDESMBAGA1UEAwwJVGVzdCBDU0NBMCAXDTI0MDEwMTAwMDAwMFoY
            DzIwNTAwMTAxMDAwMDAwWjAwMQswCQYDVQQGEwJVVDENMAsGA1UECgwEVGVzdDES
            MBAGA1UEAwwJVGVzdCBDU0NBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE0RRn
            0MtO3oisegBjX4I31wdlJ1h80/KOmVsjcVRPux3+YtNuAM/hH/UzcwVqkbGxgC0w
            sLbD486d79Q1ffp9bKNmMGQwHQYDVR0OBBYEFHm+g60Oj7QnUFIKEatjsMIBVhiN
            MB8GA1UdIwQYMBaAFHm+g60Oj7QnUFIKEatjsMIBVhiNMA4GA1UdDwEB/wQEAwIB
            BjASBgNVHRMBAf8ECDAGAQH/AgEAMAoGCCqGSM49BAMCA0cAMEQCIG6gBC8sd0G9
            YYWHZzFTsWDP29LfNZDHb4YHu5SNGKBzAiB2aGWO+OPtkHPR0Nu97GHy16h9ncqT
            xt1GODu9/pRjcw==
            -----END CERTIFICATE-----
            """;
    static final String CSCA_KEY = """
            -----BEGIN EC PRIVATE KEY-----
            MHcCAQEEIHZer+Y6h9zGa2NJOD9OpNI4nUarubmJqM+nHSsZun4soAoGCCqGSM49
            AwEHoUQDQgAE0RRn0MtO3oisegBjX4I31wdlJ1h80/KOmVsjcVRPux3+YtNuAM/h
            H/UzcwVqkbGxgC0wsLbD486d79Q1ffp9bA==
            -----END EC PRIVATE KEY-----
            """;
    static final String DS_CERT = """
            -----BEGIN CERTIFICATE-----
            MIIBrDCCAVKgAwIBAgIBAjAKBggqhkjOPQQDAjAwMQswCQYDVQQGEwJVVDENMAsG
            A1UECgwEVGVzdDESMBAGA1UEAwwJVGVzdCBDU0NBMB4XDTI1MDEwMTAwMDAwMFoX
            DTQ1MDEwMTAwMDAwMFowOzELMAkGA1UEBhMCVVQxDTALBgNVBAoMBFRlc3QxHTAb
            BgNVBAMMFFRlc3QgRG9jdW1lbnQgU2lnbmVyMFkwEwYHKoZIzj0CAQYIKoZIzj0D
            AQcDQgAEdtAM8KIBcwU5E4+7JCx8qiAUffy48yuKrT//AYjLL8M3ZUkeA29EPPcj
            ArVfsfAAeToi28iZGPPCxPW9EhaLV6NSMFAwHQYDVR0OBBYEFCqPyWzt5gUrrmKZ
            I75EbFAeg9+pMB8GA1UdIwQYMBaAFHm+g60Oj7QnUFIKEatjsMIBVhiNMA4GA1Ud
            DwEB/wQEAwIHgDAKBggqhkjOPQQDAgNIADBFAiEA6FPHNOS667Gmubq8G+ELEHw8
            vwhIdOcN7YOgmWi3Tz4CIBRNBfUxiCl0bhnDcQVVVfNxmJ2kvqfXlxxNvmptWkgZ
            -----END CERTIFICATE-----
            """;
    static final String DS_KEY = """
            -----BEGIN EC PRIVATE KEY-----
            MHcCAQEEIPYkQFQq0HwlDMtMRK/IS/ACjEAKVNVhnDTxGWwK67GUoAoGCCqGSM49
            AwEHoUQDQgAEdtAM8KIBcwU5E4+7JCx8qiAUffy48yuKrT//AYjLL8M3ZUkeA29E
            PPcjArVfsfAAeToi28iZGPPCxPW9EhaLVw==
            -----END EC PRIVATE KEY-----
            """;

    private TestPki() { }

    public static X509Certificate cscaCertificate() { return (X509Certificate) parse(CSCA_CERT); }
    public static X509Certificate dsCertificate() { return (X509Certificate) parse(DS_CERT); }
    public static PrivateKey dsPrivateKey() { return (PrivateKey) parse(DS_KEY); }

    private static Object parse(String pem) {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object o = parser.readObject();
            if (o instanceof X509CertificateHolder) {
                return new JcaX509CertificateConverter().setProvider(provider()).getCertificate((X509CertificateHolder) o);
            }
            return new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) o).getPrivate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BouncyCastleProvider provider() {
        if (Security.getProvider("BC") instanceof BouncyCastleProvider) {
            return (BouncyCastleProvider) Security.getProvider("BC");
        }
        return new BouncyCastleProvider();
    }

    /** The CSCA certificate as a BKS store, password "", entry "csca". */
    static void writeCscaStore(OutputStream out) throws Exception {
        KeyStore store = KeyStore.getInstance("BKS", provider());
        store.load(null, null);
        store.setCertificateEntry("csca", cscaCertificate());
        store.store(out, "".toCharArray());
    }

    public static void main(String[] args) throws Exception {
        if (!"new".equals(args[0])) {
            try (OutputStream out = new FileOutputStream(args[0])) {
                writeCscaStore(out);
            }
            return;
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", provider());
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair csca = gen.generateKeyPair();
        KeyPair ds = gen.generateKeyPair();
        X500Name cscaName = new X500Name("C=UT,O=Test,CN=Test CSCA");
        X509Certificate cscaCert = certificate(cscaName, csca, cscaName, csca, true, 2024, 2050);
        X509Certificate dsCert = certificate(new X500Name("C=UT,O=Test,CN=Test Document Signer"), ds, cscaName, csca, false, 2025, 2045);
        for (Object o : new Object[]{cscaCert, csca.getPrivate(), dsCert, ds.getPrivate()}) {
            StringWriter w = new StringWriter();
            try (JcaPEMWriter pem = new JcaPEMWriter(w)) {
                pem.writeObject(o);
            }
            System.out.println(w);
        }
    }

    private static X509Certificate certificate(X500Name subject, KeyPair subjectKeys, X500Name issuer, KeyPair issuerKeys,
                                               boolean ca, int fromYear, int toYear) throws Exception {
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(ca ? 1 : 2),
                Date.from(Instant.parse(fromYear + "-01-01T00:00:00Z")), Date.from(Instant.parse(toYear + "-01-01T00:00:00Z")),
                subject, subjectKeys.getPublic());
        b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(subjectKeys.getPublic()));
        b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(issuerKeys.getPublic()));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
        if (ca) {
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
        }
        return new JcaX509CertificateConverter().setProvider(provider())
                .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(provider()).build(issuerKeys.getPrivate())));
    }
}
