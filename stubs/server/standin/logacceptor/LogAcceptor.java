package standin.logacceptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the log acceptor that LoggerConfiguration's URL names (the analytics server that
 * LogPoster posts each LogMessage to). An HTTPS server on 127.0.0.1 (any free port) with the
 * bank stand-in's localhost key; it accepts POST / with Content-Type application/json whose body
 * is a JSON object carrying an "identifier" (answer 200, the object is kept), and answers 400 to
 * anything else.
 */
public class LogAcceptor {

    private static final String KEY_STORE = "stubs/server/standin/bank/localhost.p12";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final KeyStore keyStore;
    private final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    private LogAcceptor(HttpsServer server, KeyStore keyStore) {
        this.server = server;
        this.keyStore = keyStore;
    }

    public static LogAcceptor start() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        LogAcceptor acceptor = new LogAcceptor(server, keyStore);
        server.createContext("/", acceptor::handle);
        server.start();
        return acceptor;
    }

    /** The URL to give LoggerConfiguration.setUrl. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    /** A socket factory that trusts this acceptor's certificate, for the client side of a run. */
    public SSLSocketFactory clientSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }

    /** The next accepted message, or null when none arrives within the time. */
    public JsonObject awaitMessage(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && type != null && type.startsWith("application/json")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JsonObject message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (message.has("identifier")) {
                    received.add(message);
                    status = 200;
                }
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
