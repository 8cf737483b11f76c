package standin.bank;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bank back end that the app reaches through R.string.rabo_base_url
 * (https://localhost:48801/). A plain HTTPS server on 127.0.0.1 that serves with the key in
 * localhost.p12 beside this file, whose certificate is the one res/raw/rabo pins.
 * It answers the app-status call from the status file it is given, and the flow-id and onboarding
 * calls (R.string.rabo_sub_url_flowid / _onboarding followed by an id) with a fresh lowercase UUID
 * as plain text; the flow id only to a request that sends a session cookie it gave out, else 401
 * (the onboarding call, for a new customer, carries the transaction id and no cookie). The logon
 * (POST qsljson/logonsessiontoken) answers {"authenticationLevel":2} with a
 * session cookie, or 403 (logon refused) for a session token that starts with "refused"; the
 * access-key call (GET oid-gateway/accesskey) answers a fresh UUID to a request that sends a
 * session cookie it gave out, else 401; so does prepare identification (POST
 * oid-gateway/prepare_identification), with 204. A logon whose session token starts with
 * "identified" (the customer needs no identification) or "unavailable" (the service is down) makes
 * that session's access-key call answer 401 or 503. Any other path gets 404.
 *
 * Run: java standin.bank.BankBackEnd STATUS_FILE [PORT]
 */
public class BankBackEnd {
    public static final int PORT = 48801;
    public static final String STATUS_PATH = "/appstatus/identification/android/4.88.1-status.xml";
    public static final String FLOW_ID_PATH = "/oid-gateway/flowid/";
    public static final String ONBOARDING_PATH = "/oid-gateway/onboarding/";
    public static final String LOGON_PATH = "/qsljson/logonsessiontoken";
    public static final String ACCESS_KEY_PATH = "/oid-gateway/accesskey";
    public static final String PREPARE_PATH = "/oid-gateway/prepare_identification";
    static final String KEY_STORE = "stubs/server/standin/bank/localhost.p12";
    static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private volatile Path statusFile;
    /** Session cookie → the status code its access-key call answers. */
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    private BankBackEnd(HttpsServer server, Path statusFile) {
        this.server = server;
        this.statusFile = statusFile;
    }

    /** Starts serving on 127.0.0.1:port, with the key store found from the working directory. */
    public static BankBackEnd start(int port, Path statusFile) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BankBackEnd backEnd = new BankBackEnd(server, statusFile);
        server.createContext("/", backEnd::handle);
        server.start();
        log("listening on https://localhost:" + port + "/, status from " + statusFile);
        return backEnd;
    }

    /** Serves another status file from now on. */
    public void setStatusFile(Path statusFile) {
        this.statusFile = statusFile;
    }

    /** A session as the bank's web login gives it to the identification page: the Cookie value. */
    public String webSession() {
        String session = UUID.randomUUID().toString();
        sessions.put(session, 200);
        return "session=" + session;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        log(exchange.getRequestMethod() + " " + path);
        if ("GET".equals(exchange.getRequestMethod()) && STATUS_PATH.equals(path)) {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            respond(exchange, 200, Files.readAllBytes(statusFile));
        } else if ("GET".equals(exchange.getRequestMethod())
                && (path.startsWith(FLOW_ID_PATH) || path.startsWith(ONBOARDING_PATH))) {
            if (path.startsWith(FLOW_ID_PATH) && !hasSession(exchange)) {
                respond(exchange, 401, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            respond(exchange, 200, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod()) && LOGON_PATH.equals(path)) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.contains("\"sessionToken\":\"refused")) {
                respond(exchange, 403, new byte[0]);
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, body.contains("\"sessionToken\":\"identified") ? 401
                    : body.contains("\"sessionToken\":\"unavailable") ? 503 : 200);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            setCookie(exchange.getResponseHeaders(), "session=" + session + "; Path=/; Secure");
            respond(exchange, 200, "{\"authenticationLevel\":2}".getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod()) && PREPARE_PATH.equals(path)) {
            respond(exchange, hasSession(exchange) ? 204 : 401, new byte[0]);
        } else if ("GET".equals(exchange.getRequestMethod()) && ACCESS_KEY_PATH.equals(path)) {
            int code = hasSession(exchange) ? sessions.get(sessionCookie(exchange)) : 401;
            if (code != 200) {
                respond(exchange, code, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            respond(exchange, 200, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 404, new byte[0]);
        }
    }

    private boolean hasSession(HttpExchange exchange) {
        String session = sessionCookie(exchange);
        return session != null && sessions.containsKey(session);
    }

    private static String sessionCookie(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        return cookie != null && cookie.startsWith("session=") ? cookie.substring(8).split(";")[0] : null;
    }

    /**
     * Headers would write the name as "Set-cookie"; the JDK client that Robolectric runs looks
     * names up case-sensitively (Android's does not), so the name goes in as servers send it.
     * Needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED (the pom's argLine).
     */
    @SuppressWarnings("unchecked")
    private static void setCookie(Headers headers, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put("Set-Cookie", List.of(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("[bank stand-in] " + line);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: BankBackEnd STATUS_FILE [PORT]");
            System.exit(2);
        }
        start(args.length > 1 ? Integer.parseInt(args[1]) : PORT, Paths.get(args[0]));
    }
}
