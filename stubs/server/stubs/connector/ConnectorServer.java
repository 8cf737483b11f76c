// Stand-in for the identification connector server (the real OData v4 server can't be had here).
// An HTTPS server on 127.0.0.1 that issues configurations and challenges, keeps sessions, opens
// and stores committed batches, answers metadata look-ups from data it is given, returns blinded
// CA parameters and keeps the Onfido and face-token state per session. It holds no recorded
// responses. Headers go out in their usual spelling ("Content-Type"), which the JDK's HttpServer
// would rewrite ("Content-type"), so it speaks HTTP/1.1 over its own TLS server socket.
package stubs.connector;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocket;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ConnectorServer {
    static final long CHALLENGE_LIFETIME_MS = 10 * 60_000L;

    final KeyPair transportKeys;
    final X509Certificate transportCertificate;
    private final String transportCertificateBase64;
    private final X509Certificate tlsCertificate;
    private final SSLServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final byte[] jwtSecret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Set<String> accessKeys = ConcurrentHashMap.newKeySet();
    private final Set<String> basicCredentials = ConcurrentHashMap.newKeySet();
    final Map<String, ConnectorSession> sessions = new ConcurrentHashMap<>();
    final List<X509Certificate> cscaCertificates = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> nfcLocations = new ConcurrentHashMap<>();
    private final Map<String, byte[]> documentInformation = new ConcurrentHashMap<>();
    private volatile int configVersion = 5;
    private volatile boolean analyticsPosting = true;
    private volatile boolean excludeVizAndDataGroups = false;
    private volatile boolean vizCommit = true;
    private volatile boolean ocrCommit = true;
    private volatile String sessionType = "STANDARD";
    private volatile List<String> dgsFilter = Collections.emptyList();
    private volatile String lastSessionId;

    private ConnectorServer() throws Exception {
        this(0);
    }

    private ConnectorServer(int port) throws Exception {
        random.nextBytes(jwtSecret);
        transportKeys = ConnectorCrypto.rsaKeyPair();
        transportCertificate = ConnectorCrypto.selfSigned(transportKeys, "Connector transport encryption", false);
        transportCertificateBase64 = Base64.getEncoder().encodeToString(transportCertificate.getEncoded());
        KeyPair tlsKeys = ConnectorCrypto.rsaKeyPair();
        tlsCertificate = ConnectorCrypto.selfSigned(tlsKeys, "127.0.0.1", true);
        serverSocket = (SSLServerSocket) ConnectorCrypto.serverContext(tlsKeys, tlsCertificate).getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ConnectorServer start() throws Exception {
        return start(0);
    }

    /** Starts a server on this port of 127.0.0.1 (0: a free one), e.g. the one the app's readid_base_url names. */
    public static ConnectorServer start(int port) throws Exception {
        ConnectorServer server = new ConnectorServer(port);
        Thread acceptor = new Thread(server::acceptLoop, "connector-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public void stop() throws IOException {
        serverSocket.close();
        workers.shutdownNow();
    }

    // ---- API for tests ----

    public URL baseUrl() throws IOException {
        return new URL("https://127.0.0.1:" + serverSocket.getLocalPort() + "/");
    }

    /** Self-signed TLS certificate (127.0.0.1, localhost) for the client's trust store. */
    public X509Certificate tlsCertificate() { return tlsCertificate; }

    /** The certificate handed out as transport_encryption_certificate (configuration version 4 and up). */
    public X509Certificate transportCertificate() { return transportCertificate; }

    /** SHA-256 of the transport certificate's public key in Base64, the form the app's certificate pins take. */
    public String transportKeyPin() throws Exception {
        return Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(transportKeys.getPublic().getEncoded()));
    }

    public void addAccessKey(String accessKey) { accessKeys.add(accessKey); }

    public void addBasicCredentials(String user, String password) { basicCredentials.add(user + ":" + password); }

    public void setConfigVersion(int version) { configVersion = version; }

    public void setAnalytics(boolean posting, boolean excludeVizAndDataGroupsData) {
        analyticsPosting = posting;
        excludeVizAndDataGroups = excludeVizAndDataGroupsData;
    }

    public void setCommit(boolean viz, boolean ocr) { vizCommit = viz; ocrCommit = ocr; }

    public void setSessionType(String type) { sessionType = type; }

    public void setDgsFilter(String... dataGroups) { dgsFilter = List.of(dataGroups); }

    public void addCscaCertificate(X509Certificate csca) { cscaCertificates.add(csca); }

    public void setNfcLocation(String manufacturer, String model, int location) { nfcLocations.put(manufacturer + "\n" + model, location); }

    /** Document information for metadata/document/{icao|edl}/information; state null means eDL. */
    public void putDocumentInformation(String documentNumber, String dateOfBirth, String dateOfExpiry, String state, byte[] data) {
        documentInformation.put(documentKey(documentNumber, dateOfBirth, dateOfExpiry, state), data);
    }

    public ConnectorSession session(String sessionId) { return sessions.get(sessionId); }

    public ConnectorSession lastSession() { return lastSessionId == null ? null : sessions.get(lastSessionId); }

    // ---- HTTP ----

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new TreeMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String rawPath = parts[1].startsWith("/") ? parts[1].substring(1) : parts[1];
            Request request = new Request(parts[0], URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8));
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            request.body = readBody(in, request.headers);
            Response response;
            try {
                response = handle(request);
            } catch (Exception e) {
                response = text(500, "Internal Server Error: " + e);
            }
            write(s.getOutputStream(), response);
        } catch (IOException e) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        String length = headers.get("Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        if (response.contentType != null) {
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
        }
        response.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
        head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 409: return "Conflict";
            case 410: return "Gone";
            default: return "Internal Server Error";
        }
    }

    static Response text(int status, String text) {
        return new Response(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static Response json(int status, JsonObject json) {
        return new Response(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean authorized(Request request) {
        String key = request.headers.get("X-Galtatia-Authorization");
        if (key != null) {
            return accessKeys.contains(key);
        }
        String authorization = request.headers.get("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            return basicCredentials.contains(new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8));
        }
        return false;
    }

    /** The session named by the Bearer token in X-Galtatia-Session-Authorization, or null. */
    private ConnectorSession bearerSession(Request request) throws Exception {
        String value = request.headers.get("X-Galtatia-Session-Authorization");
        String sessionId = value == null || !value.startsWith("Bearer ") ? null : ConnectorCrypto.jwtSubject(jwtSecret, value.substring(7).trim());
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Request body, opened first when it came CMS-enveloped to the transport certificate. */
    byte[] plainBody(Request request) throws Exception {
        String type = request.headers.getOrDefault("Content-Type", "");
        return type.contains("-encrypted") || type.startsWith("multipart/encrypted")
                ? ConnectorCrypto.decrypt(request.body, transportKeys) : request.body;
    }

    private JsonObject jsonBody(Request request) throws Exception {
        return JsonParser.parseString(new String(plainBody(request), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Response handle(Request request) throws Exception {
        if (!authorized(request)) {
            return text(401, "Unauthorized");
        }
        String path = request.path;
        if (path.equals("getConfig()")) {
            return json(200, configJson());
        }
        if (path.startsWith("getChallenges(")) {
            return challenges(Integer.parseInt(path.replaceAll("\\D+", "").isEmpty() ? "1" : path.replaceAll("\\D+", "")));
        }
        if (path.equals("$batch") && request.method.equals("POST")) {
            return ConnectorSession.batch(this, request);
        }
        if (path.equals("getBlindedCAParameters")) {
            JsonObject body = jsonBody(request);
            ConnectorSession session = sessions.get(body.get("sessionId").getAsString());
            return session == null ? text(404, "Unknown session") : session.blindedCa(Base64.getMimeDecoder().decode(body.get("dg14Contents").getAsString()));
        }
        if (path.startsWith("Sessions('") && request.method.equals("GET")) {
            String sessionId = path.substring(10, path.indexOf("')"));
            ConnectorSession session = sessions.get(sessionId);
            byte[] image = session == null ? null : session.images.get(path);
            return image == null ? text(404, "Not Found") : new Response(200, ConnectorSession.mimeType(image), image);
        }
        if (path.startsWith("verifyOnfido/")) {
            ConnectorSession session = sessions.get(path.substring("verifyOnfido/".length()));
            return session == null ? text(404, "Unknown session") : json(200, session.onfido());
        }
        if (path.startsWith("iproov/api/v2/")) {
            JsonObject body = jsonBody(request);
            ConnectorSession session = sessions.get(body.get("sessionID").getAsString());
            if (session == null) {
                return text(404, "Unknown session");
            }
            return json(200, path.endsWith("/verifyToken") ? session.verifyToken() : session.validateVerifyToken(body.get("verifyToken").getAsString()));
        }
        ConnectorSession session = bearerSession(request);
        if (session == null) {
            return text(401, "Unauthorized");
        }
        if (path.equals("analytics/events")) {
            session.analytics.add(JsonParser.parseString(new String(plainBody(request), StandardCharsets.UTF_8)));
            return new Response(201, null, new byte[0]); // the client counts only 200 and 201 as accepted
        }
        if (path.equals("metadata/device/nfclocation")) {
            JsonObject body = jsonBody(request);
            String model = body.has("model") ? body.get("model").getAsString() : body.get("deviceModel").getAsString();
            Integer location = nfcLocations.get(body.get("manufacturer").getAsString() + "\n" + model);
            return location == null ? text(404, "Not Found") : text(200, location.toString());
        }
        if (path.startsWith("metadata/document/")) {
            JsonObject body = jsonBody(request);
            String state = path.contains("/icao/") && body.has("state") ? body.get("state").getAsString() : null;
            byte[] data = documentInformation.get(documentKey(body.get("documentNumber").getAsString(),
                    body.get("dateOfBirth").getAsString(), body.get("dateOfExpiry").getAsString(), state));
            return data == null ? text(404, "Not Found") : new Response(200, "application/octet-stream", data);
        }
        return text(404, "Not Found");
    }

    private static String documentKey(String number, String birth, String expiry, String state) {
        return number + "\n" + birth + "\n" + expiry + "\n" + state;
    }

    JsonObject configJson() {
        int version = configVersion;
        JsonObject config = new JsonObject();
        config.addProperty("application_session_type", sessionType);
        config.addProperty("dgs_filter_enabled", !dgsFilter.isEmpty());
        JsonArray filter = new JsonArray();
        dgsFilter.forEach(filter::add);
        config.add("icao_dgs_filter", filter);
        if (version >= 3) {
            config.add("viz", flag("commit", vizCommit));
            config.add("ocr", flag("commit", ocrCommit));
        }
        if (version == 4) {
            config.addProperty("analytics_posting_enabled", analyticsPosting);
        }
        if (version >= 4) {
            config.addProperty("transport_encryption_certificate", transportCertificateBase64);
        }
        if (version >= 5) {
            JsonObject analytics = flag("posting_enabled", analyticsPosting);
            analytics.addProperty("exclude_viz_and_data_groups_data", excludeVizAndDataGroups);
            config.add("analytics", analytics);
        }
        JsonObject json = new JsonObject();
        json.addProperty("version", version);
        json.add("config", config);
        return json;
    }

    private static JsonObject flag(String name, boolean value) {
        JsonObject json = new JsonObject();
        json.addProperty(name, value);
        return json;
    }

    /** New sessions, each with its own Active Authentication challenge and session token. */
    private Response challenges(int number) throws Exception {
        JsonArray value = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < Math.max(1, number); i++) {
            ConnectorSession session = new ConnectorSession(this, UUID.randomUUID().toString(), new byte[8], now + CHALLENGE_LIFETIME_MS);
            random.nextBytes(session.challenge);
            session.encryptionRequired = configVersion >= 4;
            String jwt = ConnectorCrypto.jwt(jwtSecret, session.sessionId, session.expiryTime);
            sessions.put(session.sessionId, session);
            lastSessionId = session.sessionId;
            JsonObject challenge = new JsonObject();
            challenge.addProperty("challenge", Base64.getEncoder().encodeToString(session.challenge));
            challenge.addProperty("expiryTime", session.expiryTime);
            challenge.addProperty("sessionId", session.sessionId);
            challenge.addProperty("jwtToken", jwt);
            value.add(challenge);
        }
        JsonObject json = new JsonObject();
        json.add("value", value);
        Response response = json(200, json);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        response.headers.put("X-Galtatia-Date", format.format(new Date(now)));
        return response;
    }
}
