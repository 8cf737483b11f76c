// Stand-in for the identification connector server (the real OData v4 server can't be had here):
// one session as the server keeps it. It opens the committed $batch, stores the session JSON and
// images, checks the chip data (hashes, SOD signature, CSCA, Active and Chip Authentication) and
// answers with the session as the server sees it. Onfido and face-token state live here too.
package stubs.connector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import stubs.connector.ConnectorServer.Request;
import stubs.connector.ConnectorServer.Response;

public final class ConnectorSession {
    final ConnectorServer server;
    final String sessionId;
    final byte[] challenge;
    final long creationTime = System.currentTimeMillis();
    final long expiryTime;
    /** Set when the configuration handed out with this session's challenge carried the transport certificate. */
    volatile boolean encryptionRequired;
    /** Images by their resource path, e.g. Sessions('id')/vizSession/frontImage/image. */
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final List<JsonElement> analytics = new CopyOnWriteArrayList<>();
    private volatile byte[] decryptedBatch;
    private volatile JsonObject committed;
    private volatile JsonObject answer;
    private volatile ConnectorCrypto.BlindedCa blindedCa;
    // The stand-in can't judge a photo or a face: a verdict comes only from the run's own setOnfido / setFace.
    // Until then the photo check stays in progress and the face check does not pass.
    private volatile String checkStatus = "in_progress", checkResult, reportStatus = "in_progress", reportResult;
    private volatile int onfidoPending;
    private volatile boolean facePassed;
    private volatile String faceReason = "";
    private volatile int attemptsLeft = 3;
    private volatile int faceTokenPending;
    private final Map<String, JsonObject> verifyTokens = new ConcurrentHashMap<>();

    ConnectorSession(ConnectorServer server, String sessionId, byte[] challenge, long expiryTime) {
        this.server = server;
        this.sessionId = sessionId;
        this.challenge = challenge;
        this.expiryTime = expiryTime;
    }

    // ---- API for tests ----

    public String sessionId() { return sessionId; }

    public byte[] aaChallenge() { return challenge.clone(); }

    /** The batch as it arrived after decryption (multipart text and image bytes). */
    public byte[] decryptedBatch() { return decryptedBatch; }

    /** The "session" object of the committed newSession part, or null before commit. */
    public JsonObject committedSession() { return committed; }

    /** The session JSON the server answered the commit with. */
    public JsonObject answer() { return answer; }

    public Map<String, byte[]> images() { return images; }

    public List<JsonElement> analyticsEvents() { return analytics; }

    /** Onfido state; the first pendingPolls answers report the check as in_progress. */
    public void setOnfido(String checkStatus, String checkResult, String reportStatus, String reportResult, int pendingPolls) {
        this.checkStatus = checkStatus;
        this.checkResult = checkResult;
        this.reportStatus = reportStatus;
        this.reportResult = reportResult;
        this.onfidoPending = pendingPolls;
    }

    /** Face-check state; the first pendingPolls verifyToken answers carry no token yet. */
    public void setFace(boolean passed, String reason, int attemptsLeft, int pendingPolls) {
        this.facePassed = passed;
        this.faceReason = reason;
        this.attemptsLeft = attemptsLeft;
        this.faceTokenPending = pendingPolls;
    }

    public int attemptsLeft() { return attemptsLeft; }

    // ---- Onfido and face tokens ----

    synchronized JsonObject onfido() {
        boolean pending = onfidoPending > 0 && onfidoPending-- > 0;
        JsonObject json = new JsonObject();
        json.add("check", statusResult(pending ? "in_progress" : checkStatus, pending ? null : checkResult));
        json.add("report", statusResult(pending ? "in_progress" : reportStatus, pending ? null : reportResult));
        return json;
    }

    private static JsonObject statusResult(String status, String result) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("result", result);
        return json;
    }

    synchronized JsonObject verifyToken() {
        JsonObject json = new JsonObject();
        JsonObject face = new JsonObject();
        if (faceTokenPending > 0) {
            faceTokenPending--;
            json.addProperty("state", "IN_PROGRESS");
        } else if (attemptsLeft <= 0) {
            json.addProperty("state", "ERROR");
            json.add("error", error(403, "No attempts left"));
        } else {
            String token = UUID.randomUUID().toString();
            verifyTokens.put(token, new JsonObject());
            json.addProperty("state", "COMPLETE");
            face.addProperty("verifyToken", token);
            json.addProperty("pod", "pod-" + sessionId);
        }
        face.addProperty("attemptsLeft", attemptsLeft);
        face.addProperty("riskProfile", "standard");
        json.add("jallelorResponse", face);
        return json;
    }

    /** A token is judged once; asking again gives the same verdict. A failed check costs an attempt. */
    synchronized JsonObject validateVerifyToken(String token) {
        JsonObject json = new JsonObject();
        JsonObject result = verifyTokens.get(token);
        if (result == null) {
            json.addProperty("state", "ERROR");
            json.add("error", error(404, "Unknown verify token"));
            return json;
        }
        if (result.size() == 0) {
            if (!facePassed) {
                attemptsLeft--;
            }
            result.addProperty("checked", true);
            result.addProperty("verifyToken", token);
            result.addProperty("attemptsLeft", attemptsLeft);
            result.addProperty("frameAvailable", true);
            result.addProperty("passed", facePassed);
            result.addProperty("reason", facePassed ? "" : faceReason);
        }
        json.addProperty("state", "COMPLETE");
        json.add("jallelorResponse", result);
        return json;
    }

    private static JsonObject error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    // ---- chip authentication ----

    Response blindedCa(byte[] dg14) throws Exception {
        ConnectorCrypto.BlindedCa ca = ConnectorCrypto.blindedCa(dg14);
        blindedCa = ca;
        JsonObject json = new JsonObject();
        if (ca.keyId == null) {
            json.add("keyId", com.google.gson.JsonNull.INSTANCE);
        } else {
            json.addProperty("keyId", b64(ca.keyId.toByteArray()));
        }
        json.addProperty("oid", ca.oid);
        json.addProperty("pcdPublicKeyBytes", b64(ca.pcdPublicKey.getEncoded()));
        json.addProperty("challengeBytes", b64(ca.wrappedCommand));
        return ConnectorServer.json(200, json);
    }

    // ---- $batch ----

    private static final class Part {
        String method = "";
        String path = "";
        byte[] body;
        int status = 404;
    }

    static Response batch(ConnectorServer server, Request request) throws Exception {
        String type = request.headers.getOrDefault("Content-Type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            return ConnectorServer.text(400, "Expected a multipart batch");
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] plain;
        try {
            plain = server.plainBody(request);
        } catch (Exception e) {
            return ConnectorServer.text(400, "Unable to decrypt batch: " + e.getMessage());
        }
        List<Part> parts = new ArrayList<>();
        for (byte[] raw : split(plain, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
            parts.add(parsePart(raw));
        }
        ConnectorSession session = null;
        for (Part part : parts) {
            if (part.method.equals("POST") && part.path.equals("newSession")) {
                JsonObject json = JsonParser.parseString(new String(part.body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("session");
                session = json == null || !json.has("sessionId") ? null : server.sessions.get(json.get("sessionId").getAsString());
                if (session == null) {
                    part.status = 404;
                } else if (session.committed != null) {
                    part.status = 409;
                } else if (System.currentTimeMillis() > session.expiryTime) {
                    part.status = 410;
                } else if (session.encryptionRequired && plain == request.body) {
                    part.status = 400;
                } else {
                    session.committed = json;
                    session.decryptedBatch = plain;
                    part.status = 201;
                }
            }
        }
        for (Part part : parts) {
            if (part.method.equals("PUT") && session != null && session.committed != null && part.path.startsWith("Sessions('" + session.sessionId + "')/")) {
                session.images.put(part.path, part.body);
                part.status = 204;
            }
        }
        if (session != null && session.committed != null) {
            try {
                session.answer = new SessionAnswer(session).build();
            } catch (Exception | LinkageError e) {
                // Nothing is kept of a batch the server could not work through, so it can be sent again.
                session.committed = null;
                session.images.clear();
                throw e;
            }
        }
        String responseBoundary = "batchresponse_" + UUID.randomUUID();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Part part : parts) {
            byte[] body = part.status == 201 ? session.answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
            String inner = "HTTP/1.1 " + part.status + " " + ConnectorServer.reason(part.status) + "\r\n"
                    + (body.length > 0 ? "Content-Type: application/json\r\n" : "") + "Content-Length: " + body.length + "\r\n\r\n";
            out.write(("\r\n--" + responseBoundary + "\r\nContent-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n" + inner)
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        }
        out.write(("\r\n--" + responseBoundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return new Response(200, "multipart/mixed; boundary=" + responseBoundary, out.toByteArray());
    }

    /** The parts between delimiters; the preamble and everything after the closing delimiter are dropped. */
    private static List<byte[]> split(byte[] body, byte[] delimiter) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int content = start + delimiter.length;
            if (content + 1 < data.length && data[content] == '-' && data[content + 1] == '-') {
                break;
            }
            content = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), content) + 2;
            int end = indexOf(data, delimiter, content);
            parts.add(Arrays.copyOfRange(data, content, end < 0 ? data.length : end));
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** An OData batch part: part headers, then the embedded request line, its headers and body. */
    private static Part parsePart(byte[] raw) {
        Part part = new Part();
        int offset = 0;
        String first = line(raw, 0);
        if (!first.matches("^(GET|POST|PUT|PATCH|DELETE) .*")) {
            offset = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
            first = line(raw, offset);
        }
        String[] request = first.split(" ");
        part.method = request[0];
        part.path = request.length > 1 ? request[1] : "";
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int pos = offset + first.length() + 2;
        for (String header = line(raw, pos); !header.isEmpty(); pos += header.length() + 2, header = line(raw, pos)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        pos += 2;
        int end = headers.containsKey("Content-Length") ? pos + Integer.parseInt(headers.get("Content-Length")) : raw.length;
        part.body = Arrays.copyOfRange(raw, Math.min(pos, raw.length), Math.min(end, raw.length));
        return part;
    }

    private static String line(byte[] data, int from) {
        int end = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        return from >= data.length ? "" : new String(data, from, (end < 0 ? data.length : end) - from, StandardCharsets.ISO_8859_1);
    }

    static String mimeType(byte[] image) {
        if (image.length > 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (image.length > 3 && (image[0] & 0xFF) == 0x89 && image[1] == 'P') {
            return "image/png";
        }
        return "image/jp2";
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static String isoDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    ConnectorCrypto.BlindedCa blindedCaState() { return blindedCa; }

    /** Image metadata as the session JSON carries it; ImageIO gives the size of JPEG and PNG images. */
    static JsonObject imageJson(byte[] image) {
        JsonObject json = new JsonObject();
        json.addProperty("mimeType", mimeType(image));
        try {
            java.awt.image.BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
            json.addProperty("width", decoded == null ? 0 : decoded.getWidth());
            json.addProperty("height", decoded == null ? 0 : decoded.getHeight());
        } catch (java.io.IOException e) {
            json.addProperty("width", 0);
            json.addProperty("height", 0);
        }
        return json;
    }
}
