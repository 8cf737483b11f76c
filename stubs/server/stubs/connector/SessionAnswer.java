// Stand-in for the identification connector server (the real OData v4 server can't be had here):
// the session JSON it answers a commit with, worked out from what the app sent. The chip files are
// checked (SOD hashes, SOD signature, CSCA chain, Active Authentication against the challenge the
// server issued, Chip Authentication against the blinded parameters it handed out) and the
// document content and consolidated identity data are read from DG1, or from the OCR MRZ. A driving
// licence (ISO/IEC 18013 file ids: EF.SOD 0x001D, DG1-DG16 0x0001-0x0010) is checked the same way,
// its holder and categories read from the licence's DG1.
package stubs.connector;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sf.scuba.tlv.TLVInputStream;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

final class SessionAnswer {
    /** Names written for ConsolidatedValue.SourceType (the app's NFC and VIZ_OCR_MRZ) and the consolidated status enums. */
    static final String SOURCE_CHIP = "NFC", SOURCE_VIZ = "VIZ_OCR_MRZ";
    static final String SUCCEEDED = "SUCCEEDED", FAILED = "FAILED", NOT_PERFORMED = "NOT_PERFORMED";

    private final ConnectorSession session;
    private final JsonObject sent;
    private final JsonObject answer = new JsonObject();
    private final Map<Integer, byte[]> dataGroups = new TreeMap<>();
    private byte[] sod;
    /** Set when the chip's files are a driving licence's. */
    private boolean licence;
    /** The licence DG1's category entries (tag 0x87). */
    private final List<byte[]> licenceCategories = new ArrayList<>();

    SessionAnswer(ConnectorSession session) {
        this.session = session;
        this.sent = session.committedSession();
    }

    JsonObject build() throws Exception {
        for (String key : new String[] {"sessionId", "instanceId", "clientId", "deviceId", "opaqueId", "customerApplicationReference",
                "app", "chip", "deviceInfo", "lib"}) {
            if (sent.has(key)) {
                answer.add(key, sent.get(key));
            }
        }
        JsonObject config = session.server.configJson().getAsJsonObject("config");
        answer.addProperty("sessionType", config.get("application_session_type").getAsString());
        answer.add("dgsFilterEnabled", config.get("dgs_filter_enabled"));
        answer.add("icaoDgsFilter", config.get("icao_dgs_filter"));
        answer.addProperty("creationDate", ConnectorSession.isoDate(session.creationTime));
        answer.addProperty("expiryDate", ConnectorSession.isoDate(session.expiryTime));
        images();
        JsonObject identity = new JsonObject();
        JsonObject nfc = sent.getAsJsonObject("nfcSession");
        if (nfc != null) {
            nfcSession(nfc, identity);
        }
        if (licence && dataGroups.containsKey(1)) {
            Map<Integer, byte[]> holder = licenceHolder(dataGroups.get(1));
            licenceIdentity(identity, holder);
            answer.add("documentContent", licenceContent(holder));
            answer.add("consolidatedIdentityData", identity);
            return answer;
        }
        MRZInfo mrz = dataGroups.containsKey(1) ? new DG1File(new ByteArrayInputStream(dataGroups.get(1))).getMRZInfo() : null;
        String source = mrz != null ? SOURCE_CHIP : SOURCE_VIZ;
        JsonObject ocr = answer.getAsJsonObject("ocrSession");
        if (mrz == null && ocr != null && ocr.has("mrz")) {
            mrz = new MRZInfo(ocr.get("mrz").getAsString().replaceAll("\\s", ""));
        }
        // Without a chip or a session-wide OCR result, the MRZ read from a captured page's image.
        JsonObject pages = sent.getAsJsonObject("vizImages");
        for (String side : new String[] {"vizBack", "vizFront", "vizCustom"}) {
            JsonObject page = pages == null ? null : pages.getAsJsonObject(side);
            JsonObject pageOcr = page == null ? null : page.getAsJsonObject("ocrSession");
            if (mrz == null && pageOcr != null && pageOcr.has("mrz")) {
                mrz = new MRZInfo(pageOcr.get("mrz").getAsString().replaceAll("\\s", ""));
            }
        }
        if (mrz != null) {
            identity(identity, mrz, source, source.equals(SOURCE_CHIP) ? "DG1" : "MRZ");
        }
        if (dataGroups.containsKey(1)) {
            answer.add("documentContent", documentContent(mrz));
        }
        answer.add("consolidatedIdentityData", identity);
        return answer;
    }

    /** OCR, VIZ and VIZ image parts of the session with the metadata of the images that came with the batch. */
    private void images() {
        String prefix = "Sessions('" + session.sessionId + "')/";
        JsonObject ocr = sent.has("ocrSession") ? sent.getAsJsonObject("ocrSession").deepCopy() : null;
        byte[] mrzImage = session.images.get(prefix + "ocrSession/mrzImage/image");
        if (ocr != null) {
            if (mrzImage != null) {
                ocr.add("mrzImage", ConnectorSession.imageJson(mrzImage));
            }
            answer.add("ocrSession", ocr);
        }
        JsonObject viz = new JsonObject();
        for (String side : new String[] {"frontImage", "backImage"}) {
            byte[] image = session.images.get(prefix + "vizSession/" + side + "/image");
            if (image != null) {
                viz.add(side, ConnectorSession.imageJson(image));
            }
        }
        if (viz.size() > 0) {
            answer.add("vizSession", viz);
        }
        JsonObject vizImages = sent.has("vizImages") ? sent.getAsJsonObject("vizImages").deepCopy() : new JsonObject();
        for (String side : new String[] {"vizFront", "vizBack", "vizCustom"}) {
            byte[] image = session.images.get(prefix + "vizImages/" + side + "/image/image");
            if (image != null) {
                if (!vizImages.has(side)) {
                    vizImages.add(side, new JsonObject());
                }
                vizImages.getAsJsonObject(side).add("image", ConnectorSession.imageJson(image));
            }
        }
        if (vizImages.size() > 0) {
            answer.add("vizImages", vizImages);
        }
    }

    private void nfcSession(JsonObject nfc, JsonObject identity) throws Exception {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"documentType", "accessControlStatus", "features"}) {
            if (nfc.has(key)) {
                out.add(key, nfc.get(key));
            }
        }
        if (nfc.has("data")) {
            for (JsonElement file : nfc.getAsJsonArray("data")) {
                int fid = file.getAsJsonObject().get("fid").getAsInt();
                byte[] content = Base64.getMimeDecoder().decode(file.getAsJsonObject().get("data").getAsString());
                if (fid == 0x011D || fid == 0x001D) {
                    sod = content;
                } else if (fid > 0x0100 && fid <= 0x0110) {
                    dataGroups.put(fid - 0x0100, content);
                } else if (fid > 0 && fid <= 0x0010) {
                    dataGroups.put(fid, content);
                    licence = true;
                }
            }
        }
        JsonObject sentStatus = nfc.has("verificationStatus") ? nfc.getAsJsonObject("verificationStatus") : new JsonObject();
        JsonObject status = new JsonObject();
        boolean passive = passiveAuthentication(status);
        String aa = activeAuthentication(status, sentStatus.getAsJsonObject("AAResult"));
        String ca = chipAuthentication(status, sentStatus.getAsJsonObject("CAResult"));
        out.add("verificationStatus", status);
        answer.add("nfcSession", out);
        if (sod != null) {
            consolidate(identity, "chipVerification", passive ? SUCCEEDED : FAILED, SOURCE_CHIP, "SOD");
            boolean failed = aa.equals("PRESENT_FAILED") || ca.equals("PRESENT_FAILED");
            boolean succeeded = aa.equals("PRESENT_SUCCEEDED") || ca.equals("PRESENT_SUCCEEDED");
            consolidate(identity, "chipCloneDetection", failed ? FAILED : succeeded ? SUCCEEDED : NOT_PERFORMED, SOURCE_CHIP, "AA/CA");
        }
    }

    /** HT, DS and CS: true when all three succeeded. */
    private boolean passiveAuthentication(JsonObject status) throws Exception {
        if (sod == null) {
            verdict(status, "HT", "NOT_PRESENT", "UNKNOWN");
            verdict(status, "DS", "NOT_PRESENT", "UNKNOWN");
            verdict(status, "CS", "NOT_PRESENT", "UNKNOWN");
            return false;
        }
        SODFile sodFile = new SODFile(new ByteArrayInputStream(sod));
        MessageDigest digest = MessageDigest.getInstance(sodFile.getDigestAlgorithm(), ConnectorCrypto.BC);
        Map<Integer, byte[]> stored = sodFile.getDataGroupHashes();
        JsonArray hashResults = new JsonArray();
        String htReason = "ALL_HASHES_MATCH";
        for (Map.Entry<Integer, byte[]> dg : dataGroups.entrySet()) {
            byte[] computed = digest.digest(dg.getValue());
            byte[] storedHash = stored.get(dg.getKey());
            if (storedHash == null) {
                htReason = "STORED_HASH_NOT_FOUND_FAILURE";
            } else if (!Arrays.equals(storedHash, computed) && htReason.equals("ALL_HASHES_MATCH")) {
                htReason = "HASH_MISMATCH_FAILURE";
            }
            JsonObject result = new JsonObject();
            result.addProperty("dataGroup", dg.getKey());
            result.addProperty("computedHash", ConnectorSession.b64(computed));
            if (storedHash != null) {
                result.addProperty("storedHash", ConnectorSession.b64(storedHash));
            }
            hashResults.add(result);
        }
        boolean ht = htReason.equals("ALL_HASHES_MATCH");
        verdict(status, "HT", ht ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED", htReason);
        status.add("hashResults", hashResults);
        X509Certificate ds = sodFile.getDocSigningCertificate();
        boolean dsOk = ds != null && ConnectorCrypto.checkSodSignature(sod, ds);
        verdict(status, "DS", dsOk ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED", dsOk ? "SIGNATURE_CHECKED" : "SIGNATURE_FAILURE");
        X509Certificate csca = ds == null ? null : ConnectorCrypto.findCsca(ds, session.server.cscaCertificates);
        verdict(status, "CS", csca != null ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED", csca != null ? "FOUND_A_CHAIN_SUCCEEDED"
                : session.server.cscaCertificates.isEmpty() ? "NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE" : "COULD_NOT_BUILD_CHAIN_FAILURE");
        JsonArray chain = new JsonArray();
        for (X509Certificate certificate : new X509Certificate[] {ds, csca}) {
            if (certificate != null) {
                chain.add(ConnectorSession.b64(certificate.getEncoded()));
            }
        }
        status.add("certificateChain", chain);
        return ht && dsOk && csca != null;
    }

    private String activeAuthentication(JsonObject status, JsonObject aaResult) throws Exception {
        String verdict = "NOT_PRESENT";
        String reason = "UNKNOWN";
        if (dataGroups.containsKey(15)) {
            boolean answered = aaResult != null && aaResult.has("response");
            byte[] response = answered ? Base64.getMimeDecoder().decode(aaResult.get("response").getAsString()) : null;
            boolean ok = answered && ConnectorCrypto.checkAa(new DG15File(new ByteArrayInputStream(dataGroups.get(15))).getPublicKey(),
                    session.challenge, response);
            verdict = !answered ? "PRESENT_NOT_CHECKED" : ok ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED";
            reason = !answered ? "PRESENCE_DETECTED" : ok ? "SUCCEEDED" : "SIGNATURE_FAILURE";
            JsonObject result = new JsonObject();
            result.addProperty("challenge", ConnectorSession.b64(session.challenge));
            if (answered) {
                result.addProperty("response", ConnectorSession.b64(response));
            }
            status.add("AAResult", result);
        }
        verdict(status, "AA", verdict, reason);
        return verdict;
    }

    private String chipAuthentication(JsonObject status, JsonObject caResult) {
        String verdict = "NOT_PRESENT";
        String reason = "UNKNOWN";
        ConnectorCrypto.BlindedCa ca = session.blindedCaState();
        if (dataGroups.containsKey(14)) {
            boolean answered = ca != null && caResult != null && caResult.has("encryptedResponseBytes");
            boolean ok = answered && ConnectorCrypto.checkCaResponse(ca,
                    Base64.getMimeDecoder().decode(caResult.get("encryptedResponseBytes").getAsString()), dataGroups.get(14));
            verdict = !answered ? "PRESENT_NOT_CHECKED" : ok ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED";
            reason = !answered ? "PRESENCE_DETECTED" : ok ? "SUCCEEDED" : "UNEXPECTED_EXCEPTION_FAILURE";
            if (ca != null) {
                JsonObject result = new JsonObject();
                if (ca.keyId != null) {
                    result.addProperty("keyId", ConnectorSession.b64(ca.keyId.toByteArray()));
                }
                result.addProperty("oid", ca.oid);
                status.add("CAResult", result);
            }
        }
        verdict(status, "EACCA", verdict, reason);
        return verdict;
    }

    private static void verdict(JsonObject status, String name, String verdict, String reason) {
        status.addProperty(name, verdict);
        status.addProperty(name + "Reason", reason);
    }

    private static void consolidate(JsonObject identity, String field, String value, String source, String sourceName) {
        if (value != null) {
            identity.addProperty(field, value);
            identity.addProperty(field + "Source", source);
            identity.addProperty(field + "SourceName", sourceName);
        }
    }

    private static String gender(MRZInfo mrz) {
        String name = mrz.getGender() == null ? "UNSPECIFIED" : mrz.getGender().name();
        return name.equals("MALE") || name.equals("FEMALE") ? name : "UNSPECIFIED";
    }

    private static String nameOfHolder(MRZInfo mrz) {
        return (mrz.getSecondaryIdentifier().replace('<', ' ').trim() + " " + mrz.getPrimaryIdentifier().replace('<', ' ').trim()).trim();
    }

    private void identity(JsonObject identity, MRZInfo mrz, String source, String sourceName) {
        consolidate(identity, "documentCode", mrz.getDocumentCode(), source, sourceName);
        consolidate(identity, "documentNumber", mrz.getDocumentNumber(), source, sourceName);
        consolidate(identity, "dateOfExpiry", mrz.getDateOfExpiry(), source, sourceName);
        consolidate(identity, "issuingCountry", mrz.getIssuingState(), source, sourceName);
        consolidate(identity, "primaryIdentifier", mrz.getPrimaryIdentifier().replace('<', ' ').trim(), source, sourceName);
        consolidate(identity, "secondaryIdentifier", mrz.getSecondaryIdentifier().replace('<', ' ').trim(), source, sourceName);
        consolidate(identity, "nameOfHolder", nameOfHolder(mrz), source, sourceName);
        consolidate(identity, "personalNumber", mrz.getPersonalNumber(), source, sourceName);
        consolidate(identity, "dateOfBirth", mrz.getDateOfBirth(), source, sourceName);
        consolidate(identity, "gender", gender(mrz), source, sourceName);
        consolidate(identity, "nationality", mrz.getNationality(), source, sourceName);
    }

    /** The licence DG1's data elements (template 0x61) by tag; the category entries of template 0x7F63 go to licenceCategories. */
    private Map<Integer, byte[]> licenceHolder(byte[] dg1) throws Exception {
        Map<Integer, byte[]> elements = new TreeMap<>();
        TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(dg1));
        in.readTag();
        in.readLength();
        while (in.available() > 0) {
            int tag = in.readTag();
            in.readLength();
            byte[] value = in.readValue();
            if (tag == 0x7F63) {
                TLVInputStream entries = new TLVInputStream(new ByteArrayInputStream(value));
                while (entries.available() > 0) {
                    int entryTag = entries.readTag();
                    entries.readLength();
                    byte[] entry = entries.readValue();
                    if (entryTag == 0x87) {
                        licenceCategories.add(entry);
                    }
                }
            } else {
                elements.put(tag, value);
            }
        }
        return elements;
    }

    private static String text(Map<Integer, byte[]> holder, int tag) {
        return holder.containsKey(tag) ? new String(holder.get(tag), StandardCharsets.UTF_8) : null;
    }

    /** Given names, then surname. */
    private static String holderName(Map<Integer, byte[]> holder) {
        String givenNames = text(holder, 0x5F05), surname = text(holder, 0x5F04);
        return ((givenNames == null ? "" : givenNames) + " " + (surname == null ? "" : surname)).trim();
    }

    /** A BCD date, ddMMyyyy on the chip, as yyyyMMdd (the app's own licence reading gives that form). */
    private static String licenceDate(byte[] bcd) {
        StringBuilder digits = new StringBuilder();
        for (byte b : bcd) {
            digits.append(String.format("%02x", b));
        }
        return digits.length() < 8 ? null : digits.substring(4, 8) + digits.substring(2, 4) + digits.substring(0, 2);
    }

    private static String shownDate(String date) {
        return date == null ? null : date.substring(6, 8) + "." + date.substring(4, 6) + "." + date.substring(0, 4);
    }

    private void licenceIdentity(JsonObject identity, Map<Integer, byte[]> holder) {
        consolidate(identity, "documentNumber", text(holder, 0x5F0E), SOURCE_CHIP, "DG1");
        consolidate(identity, "dateOfExpiry", holder.containsKey(0x5F0B) ? licenceDate(holder.get(0x5F0B)) : null, SOURCE_CHIP, "DG1");
        consolidate(identity, "issuingCountry", text(holder, 0x5F03), SOURCE_CHIP, "DG1");
        consolidate(identity, "primaryIdentifier", text(holder, 0x5F04), SOURCE_CHIP, "DG1");
        consolidate(identity, "secondaryIdentifier", text(holder, 0x5F05), SOURCE_CHIP, "DG1");
        consolidate(identity, "nameOfHolder", holderName(holder), SOURCE_CHIP, "DG1");
        consolidate(identity, "dateOfBirth", holder.containsKey(0x5F06) ? licenceDate(holder.get(0x5F06)) : null, SOURCE_CHIP, "DG1");
    }

    /** EDL document content from the licence's DG1: holder, dates, issuing authority and driving categories. */
    private JsonObject licenceContent(Map<Integer, byte[]> holder) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("@odata.type", "#nl.galtatia.mrtd.model.EDLDocumentContent");
        content.addProperty("documentNumber", text(holder, 0x5F0E));
        content.addProperty("issuingCountry", text(holder, 0x5F03));
        content.addProperty("issuingAuthority", text(holder, 0x5F0C));
        content.addProperty("primaryIdentifier", text(holder, 0x5F04));
        content.addProperty("secondaryIdentifier", text(holder, 0x5F05));
        content.addProperty("nameOfHolder", holderName(holder));
        for (Map.Entry<String, Integer> date : Map.of("dateOfBirth", 0x5F06, "dateOfIssue", 0x5F0A, "dateOfExpiry", 0x5F0B).entrySet()) {
            if (holder.containsKey(date.getValue())) {
                String value = licenceDate(holder.get(date.getValue()));
                content.addProperty(date.getKey(), value);
                content.addProperty("interpreted" + Character.toUpperCase(date.getKey().charAt(0)) + date.getKey().substring(1), shownDate(value));
            }
        }
        JsonArray categories = new JsonArray();
        for (byte[] bytes : licenceCategories) {
            // category;issue;expiry, the dates in BCD
            String entry = new String(bytes, StandardCharsets.ISO_8859_1);
            int first = entry.indexOf(';'), second = entry.indexOf(';', first + 1);
            JsonObject category = new JsonObject();
            category.addProperty("category", entry.substring(0, first));
            String issue = licenceDate(Arrays.copyOfRange(bytes, first + 1, second));
            String expiry = licenceDate(Arrays.copyOfRange(bytes, second + 1, bytes.length));
            category.addProperty("dateOfIssuance", issue);
            category.addProperty("interpretedDateOfIssuance", shownDate(issue));
            category.addProperty("dateOfExpiry", expiry);
            category.addProperty("interpretedDateOfExpiry", shownDate(expiry));
            categories.add(category);
        }
        content.add("categories", categories);
        if (sod != null) {
            content.addProperty("ldsVersion", new SODFile(new ByteArrayInputStream(sod)).getLDSVersion());
        }
        JsonArray numbers = new JsonArray();
        dataGroups.keySet().forEach(numbers::add);
        content.add("datagroupNumbers", numbers);
        return content;
    }

    /** ICAO document content from DG1, with the face images of DG2 served under the session. */
    private JsonObject documentContent(MRZInfo mrz) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("@odata.type", "#nl.galtatia.mrtd.model.ICAODocumentContent");
        content.addProperty("documentCode", mrz.getDocumentCode());
        content.addProperty("documentNumber", mrz.getDocumentNumber());
        content.addProperty("issuingCountry", mrz.getIssuingState());
        content.addProperty("nationality", mrz.getNationality());
        content.addProperty("dateOfBirth", mrz.getDateOfBirth());
        content.addProperty("dateOfExpiry", mrz.getDateOfExpiry());
        content.addProperty("primaryIdentifier", mrz.getPrimaryIdentifier().replace('<', ' ').trim());
        content.addProperty("secondaryIdentifier", mrz.getSecondaryIdentifier().replace('<', ' ').trim());
        content.addProperty("mrzPrimaryIdentifier", mrz.getPrimaryIdentifier());
        content.addProperty("mrzSecondaryIdentifier", mrz.getSecondaryIdentifier());
        content.addProperty("nameOfHolder", nameOfHolder(mrz));
        content.addProperty("personalNumber", mrz.getPersonalNumber());
        content.addProperty("gender", gender(mrz));
        content.addProperty("MRZString", mrz.toString().replace("\n", ""));
        if (sod != null) {
            SODFile sodFile = new SODFile(new ByteArrayInputStream(sod));
            content.addProperty("ldsVersion", sodFile.getLDSVersion());
            content.addProperty("unicodeVersion", sodFile.getUnicodeVersion());
        }
        JsonArray numbers = new JsonArray();
        dataGroups.keySet().forEach(numbers::add);
        content.add("datagroupNumbers", numbers);
        JsonArray faces = new JsonArray();
        if (dataGroups.containsKey(2)) {
            int index = 0;
            for (FaceInfo faceInfo : new DG2File(new ByteArrayInputStream(dataGroups.get(2))).getFaceInfos()) {
                for (FaceImageInfo image : faceInfo.getFaceImageInfos()) {
                    String path = "Sessions('" + session.sessionId + "')/documentContent/faceImages(" + index++ + ")/original";
                    session.images.put(path, image.getImageInputStream().readAllBytes());
                    JsonObject face = new JsonObject();
                    face.addProperty("original", path);
                    face.addProperty("mimeType", image.getMimeType());
                    face.addProperty("width", image.getWidth());
                    face.addProperty("height", image.getHeight());
                    faces.add(face);
                }
            }
        }
        content.add("faceImages", faces);
        return content;
    }
}
