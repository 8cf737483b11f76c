package stubs.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The connector stand-in: configuration, challenge and an encrypted $batch commit over TLS. */
public class ConnectorServerTest {
    private ConnectorServer server;
    private SSLContext tls;

    @Before
    public void setUp() throws Exception {
        server = ConnectorServer.start();
        server.addAccessKey("good-key");
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("connector", server.tlsCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private HttpsURLConnection open(String path, String key) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(server.baseUrl(), path).openConnection();
        connection.setSSLSocketFactory(tls.getSocketFactory());
        connection.setRequestProperty("X-Galtatia-Authorization", key);
        return connection;
    }

    private static byte[] read(HttpsURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void configChallengeAndEncryptedBatchRoundTrip() throws Exception {
        assertEquals(401, open("getConfig()", "wrong-key").getResponseCode());

        HttpsURLConnection config = open("getConfig()", "good-key");
        assertEquals(200, config.getResponseCode());
        assertEquals("application/json", config.getHeaderFields().get("Content-Type").get(0));
        JsonObject configJson = JsonParser.parseString(new String(read(config), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(5, configJson.get("version").getAsInt());
        assertArrayEquals(server.transportCertificate().getEncoded(), Base64.getDecoder().decode(
                configJson.getAsJsonObject("config").get("transport_encryption_certificate").getAsString()));

        HttpsURLConnection challenges = open("getChallenges(number=1)", "good-key");
        assertEquals(200, challenges.getResponseCode());
        assertNotNull(challenges.getHeaderFields().get("X-Galtatia-Date"));
        JsonObject challenge = JsonParser.parseString(new String(read(challenges), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonArray("value").get(0).getAsJsonObject();
        String sessionId = challenge.get("sessionId").getAsString();
        assertEquals(8, Base64.getDecoder().decode(challenge.get("challenge").getAsString()).length);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String session = "{\"session\":{\"sessionId\":\"" + sessionId + "\",\"ocrSession\":{\"mrzType\":\"TD3\",\"mrz\":"
                + "\"P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\\nL898902C36UTO7408122F1204159ZE184226B<<<<<10\"}}}";
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        batch.write(("\r\n--b1\r\nContent-Type: application/http\r\n\r\nPOST newSession HTTP/1.1\r\nContent-Type: application/json\r\n\r\n"
                + session + "\r\n--b1\r\nContent-Type: application/http\r\n\r\nPUT Sessions('" + sessionId
                + "')/vizSession/frontImage/image HTTP/1.1\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        batch.write(png.toByteArray());
        batch.write("\r\n--b1--\r\n".getBytes(StandardCharsets.UTF_8));

        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        byte[] keyId = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(server.transportCertificate().getPublicKey()).getKeyIdentifier();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(keyId, server.transportCertificate().getPublicKey()));
        byte[] encrypted = generator.generate(new CMSProcessableByteArray(batch.toByteArray()),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();

        HttpsURLConnection commit = open("$batch", "good-key");
        commit.setDoOutput(true);
        commit.setRequestProperty("Content-Type", "multipart/encrypted; boundary=b1");
        commit.getOutputStream().write(encrypted);
        assertEquals(200, commit.getResponseCode());
        assertTrue(commit.getHeaderFields().get("Content-Type").get(0).startsWith("multipart/mixed; boundary="));
        String answer = new String(read(commit), StandardCharsets.UTF_8);
        assertTrue(answer.contains("HTTP/1.1 201 Created"));
        assertTrue(answer.contains("HTTP/1.1 204 No Content"));

        ConnectorSession stored = server.session(sessionId);
        assertArrayEquals(batch.toByteArray(), stored.decryptedBatch());
        assertEquals("TD3", stored.committedSession().getAsJsonObject("ocrSession").get("mrzType").getAsString());
        JsonObject identity = stored.answer().getAsJsonObject("consolidatedIdentityData");
        assertEquals("L898902C3", identity.get("documentNumber").getAsString());
        assertEquals("VIZ", identity.get("documentNumberSource").getAsString());
        assertEquals(40, stored.answer().getAsJsonObject("vizSession").getAsJsonObject("frontImage").get("width").getAsInt());

        HttpsURLConnection image = open("Sessions('" + sessionId + "')/vizSession/frontImage/image", "good-key");
        assertArrayEquals(png.toByteArray(), read(image));
        assertEquals("image/png", image.getHeaderFields().get("Content-Type").get(0));
    }
}
