/*
 * Builds a JSON body holding one log message wrapped in a payload record, sent as
 * application/json. The constructor wraps the message once. Each writeTo serializes that
 * one-element list with a Gson that writes byte arrays as Base64 strings, then writes the UTF-8
 * bytes to the stream.
 */
package upload.body;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.PayloadRecord;

import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public final class LogMessageBody implements RequestBody {

  public static final Companion Companion;
  private final List<PayloadRecord<LogMessage>> messages;

  static {
    Companion = new Companion();
  }

  /**
   * The record gets the message identifier as a string, the fixed values "1" and "LogMessage", and
   * the current time in milliseconds. The timestamp is therefore taken when the body is built, not
   * when it is written, and a null logMessage throws at getIdentifier.
   */
  public LogMessageBody(LogMessage logMessage) {
    this.messages = CollectionsKt.listOf(new PayloadRecord<>(logMessage.getIdentifier().toString(),
        "1", System.currentTimeMillis(), "LogMessage", logMessage));
  }

  private final Gson createGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Without this adapter Gson writes each byte[] as a JSON array of numbers; with it, byte
    // arrays inside the records become strings.
    Gson gson = gsonBuilder.registerTypeAdapter(byte[].class,
        new LogMessageBody.Base64ByteArrayAdapter()).create();

    return gson;
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    String json = this.createGson().toJson(this.messages);
    Charset charset = StandardCharsets.UTF_8;
    byte[] bytes = json.getBytes(charset);
    outputStream.write(bytes);
  }

  @Override
  public Map<String, String> getHeaders() {
    return MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"));
  }


  /**
   * Holds no members; it serves only as the static Companion instance.
   */
  public static final class Companion {

    private Companion() {
    }
  }


  // Writes byte arrays as Base64 strings without line breaks and reads them back.
  private static final class Base64ByteArrayAdapter
      implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(Base64.encodeToString(src, 2));
    }

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      byte[] decoded = Base64.decode(json.getAsString(), 2);
      return decoded;
    }
  }
}
