/*
 * Sends any object as a JSON request body, serialized with Gson, encoded as UTF-8 and labelled
 * application/json.
 */
package upload.body;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class JsonBody implements RequestBody {

  private final Object value;

  public JsonBody(Object value) {
    this.value = value;
  }

  @Override
  public Map<String, String> getHeaders() {
    return MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"));
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    // A new Gson is created on each write, so the JSON reflects the object's state at write time,
    // not at construction.
    String json = (new Gson()).toJson(this.value);

    Charset charset = StandardCharsets.UTF_8;

    byte[] bytes = json.getBytes(charset);
    outputStream.write(bytes);
  }
}
