/*
 * Reads the whole body as UTF-8 text and parses it as a single JSON object, which getJson then
 * returns.
 */
package net.syvevex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPart extends MimePart {
    private final JSONObject json;

    public JsonPart(Map<String, ? extends List<String>> map, InputStream inputStream) throws IOException, JSONException {
        super(map);
        String str;
        BufferedReader bufferedReader;
        Charset charset = Charsets.UTF_8;
        Reader inputStreamReader = new InputStreamReader(inputStream, charset);
        if (inputStreamReader instanceof BufferedReader) {
            bufferedReader = (BufferedReader) inputStreamReader;
        } else {
            bufferedReader = new BufferedReader(inputStreamReader, 8192);
        }
        // Consumes everything left in the stream, buffered 8192 characters at a time.
        str = TextStreamsKt.readText(bufferedReader);
        // Input that is not a JSON object throws JSONException, which createPart turns into an
        // IOException.
        this.json = new JSONObject(str);
    }

    public final JSONObject getJson() {
        return this.json;
    }
}
