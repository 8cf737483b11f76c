/*
 * Base class for parsed MIME parts: each part keeps its header map, and the nested factory reads
 * header blocks, pulls Content-Length and Content-Type out of them, and builds the subclass that
 * matches the content type. HttpPart, for one, reads headers with parseHeaders and then passes
 * them with the rest of the stream to createPart, and the chosen subclass consumes its body in its
 * constructor. The protected static helpers forward to the single COMPANION factory so subclasses
 * can reuse the header handling.
 */
package net.syvevex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.io.LineReader;
import app.io.StreamExtensionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONException;

public abstract class MimePart {
    public static final PartFactory COMPANION = new PartFactory(null);
    /**
     * Header names are map keys compared exactly, so a lookup for "Content-Type" misses a header
     * sent as "content-type".
     */
    private final Map<String, List<String>> headers;

    public static final class PartFactory {
        protected final long contentLength(Map<String, ? extends List<String>> map) {
            if (map.containsKey("Content-Length")) {
                List<? extends String> list = map.get("Content-Length");
                if (!(list == null || list.isEmpty())) {
                    // When the header repeats, the last value wins; a non-numeric value throws
                    // NumberFormatException.
                    return Long.parseLong((String) list.get(list.size() - 1));
                }
            }
            // -1 marks an absent or empty header, which HttpPart's check for a positive length
            // treats as no body.
            return -1L;
        }

        // Without full, parameters after ';' are cut off
        protected final String contentType(Map<String, ? extends List<String>> map, boolean z) {
            String str;
            if (map.containsKey("Content-Type")) {
                List<? extends String> list = map.get("Content-Type");
                if (list != null) {
                    // If the header repeats, only the first value is used.
                    str = list.get(0);
                } else {
                    str = null;
                }
                if (!z && str != null && StringsKt.contains(str, ";", false)) {
                    // Keeps the untrimmed text before the first ';': "multipart/mixed;
                    // boundary=ab" gives "multipart/mixed".
                    return StringsKt.split(str, new String[]{";"}, false, 0).get(0);
                }
                return str;
            }
            return null;
        }

        /**
         * Matching is exact and case-sensitive, except multipart/mixed, which matches as a prefix.
         * image/x-wsq goes to BitmapPart, which decodes WSQ.
         */
        public final MimePart createPart(Map<String, ? extends List<String>> map, InputStream inputStream) throws IOException {
            MimePart part;
            // Parameters are dropped first, so "application/json; charset=utf-8" still selects
            // JsonPart.
            String contentTypeOf = MimePart.contentTypeOf(map, false);
            if (contentTypeOf == null) {
                throw new IllegalArgumentException("No Content-Type header, unable to determine type of MIME part");
            }
            if (Intrinsics.areEqual("application/http", contentTypeOf)) {
                part = new HttpPart(map, inputStream);
            } else if (Intrinsics.areEqual("application/json", contentTypeOf)) {
                try {
                    part = new JsonPart(map, inputStream);
                } catch (JSONException e) {
                    // JSON syntax errors reach callers as an IOException with the JSONException as
                    // its cause.
                    throw new IOException("Unable to parse JSON response", e);
                }
            } else if (Intrinsics.areEqual("image/jpeg", contentTypeOf) || Intrinsics.areEqual("image/png", contentTypeOf) || Intrinsics.areEqual("image/jp2", contentTypeOf) || Intrinsics.areEqual("image/jpeg2000", contentTypeOf) || Intrinsics.areEqual("image/x-wsq", contentTypeOf)) {
                part = new BitmapPart(map, inputStream);
            } else if (StringsKt.startsWith(contentTypeOf, "multipart/mixed", false)) {
                part = new MultipartPart(map, inputStream);
            } else if (Intrinsics.areEqual("text/plain", contentTypeOf)) {
                part = new StringResponse(map, inputStream);
            } else if (Intrinsics.areEqual("application/octet-stream", contentTypeOf)) {
                part = new RawPart(map, inputStream);
            } else {
                // Unrecognised types fail here instead of returning a null part.
                throw new IllegalArgumentException("Unknown content type: " + contentTypeOf);
            }
            return part;
        }

        // Reads "Name: value" lines up to the first empty line
        protected final Map<String, List<String>> readHeaders(InputStream inputStream) throws IOException {
            HashMap<String, List<String>> hashMap = new HashMap<>();
            LineReader lineReader = StreamExtensionsKt.lineReader(inputStream);
            while (true) {
                String line = lineReader.readLine();
                // End of stream before the blank line means the header block never ended, so it is
                // rejected instead of returning a partial map.
                if (line == null) {
                    throw new IllegalArgumentException("Malformed MIME content while parsing headers");
                }
                // The empty line that ends the block is consumed and not stored.
                if (line.length() == 0) {
                    return hashMap;
                }
                List<String> parts = StringsKt.split(line, new String[]{":"}, false, 0);
                // Only lines that split into exactly two pieces are kept; a line with no colon, or
                // with a colon inside its value, is skipped.
                if (parts.size() == 2) {
                    String str = parts.get(0);
                    int start = 0;
                    int length = str.length() - 1;
                    boolean startFound = false;
                    // Trims characters at or below space (code 32) from both ends: start moves
                    // forward past leading blanks, then length moves back over trailing ones, so "
                    // Host \t" becomes "Host".
                    while (start <= length) {
                        boolean blank = false;
                        if (Intrinsics.compare(str.charAt(!startFound ? start : length), 32) <= 0) {
                            blank = true;
                        }
                        if (startFound) {
                            if (blank) {
                                length--;
                            } else {
                                break;
                            }
                        } else if (blank) {
                            start++;
                        } else {
                            startFound = true;
                        }
                    }
                    // An all-blank name leaves start past length, which gives an empty string.
                    String name = str.substring(start, length + 1);
                    String str2 = parts.get(1);
                    int length2 = str2.length() - 1;
                    boolean startFound2 = false;
                    int start2 = 0;
                    // Applies the same trim to the value as to the name.
                    while (start2 <= length2) {
                        boolean blank2 = false;
                        if (Intrinsics.compare(str2.charAt(!startFound2 ? start2 : length2), 32) <= 0) {
                            blank2 = true;
                        }
                        if (startFound2) {
                            if (blank2) {
                                length2--;
                            } else {
                                break;
                            }
                        } else if (blank2) {
                            start2++;
                        } else {
                            startFound2 = true;
                        }
                    }
                    String value = str2.substring(start2, length2 + 1);
                    // A repeated header appends to the existing list, keeping the values in the
                    // order their lines arrived.
                    List<String> list = hashMap.get(name);
                    if (list == null) {
                        list = new ArrayList<>(1);
                        hashMap.put(name, list);
                    }
                    list.add(value);
                }
            }
        }

        private PartFactory() {
        }

        public PartFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    protected MimePart(Map<String, ? extends List<String>> map) {
        // Stores the given map as it is, without copying; the cast only widens the generic type.
        this.headers = (Map<String, List<String>>) (Map) map;
    }

    protected static final long contentLengthOf(Map<String, ? extends List<String>> map) {
        return COMPANION.contentLength(map);
    }

    protected static final String contentTypeOf(Map<String, ? extends List<String>> map, boolean z) {
        return COMPANION.contentType(map, z);
    }

    protected static final Map<String, List<String>> parseHeaders(InputStream inputStream) throws IOException {
        return COMPANION.readHeaders(inputStream);
    }

    public final String getContentType() {
        // Always asks without parameters, so subclasses compare against the bare type.
        return contentTypeOf(this.headers, false);
    }

    public final Map<String, List<String>> getHeaders() {
        return this.headers;
    }
}
