/*
 * Joins several request bodies into one multipart/mixed body whose boundary is a random UUID
 * chosen per instance. addPart keeps parts in insertion order. writeTo emits each part with its
 * own headers and then the closing delimiter, and getHeaders reports the same boundary.
 */
package upload.body;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class MultipartBody implements RequestBody {
  private final String boundary;
  private final List<RequestBody> parts;

  public MultipartBody() {
    String randomUUID = UUID.randomUUID().toString();

    this.boundary = randomUUID;
    this.parts = new LinkedList<>();
  }

  private final void writePart(Writer writer, OutputStream outputStream, RequestBody part)
      throws IOException {
    writer.write("\r\n");
    writer.write("--");
    writer.write(this.boundary);
    writer.write("\r\n");
    Iterator<Map.Entry<String, String>> it = part.getHeaders().entrySet().iterator();
    for (; it.hasNext(); ) {
      Map.Entry<String, String> entry = it.next();
      String key = entry.getKey();
      String value = entry.getValue();
      writer.write(key);
      writer.write(": ");
      writer.write(value);
      writer.write("\r\n");
    }

    writer.write("\r\n");
    // The writer buffers text, so it is flushed before the part writes raw bytes to the same
    // stream; otherwise the headers could land after the part's bytes.
    writer.flush();
    part.writeTo(outputStream);
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    Writer writer = new OutputStreamWriter(outputStream);
    Iterator<RequestBody> iter = this.parts.iterator();
    for (; iter.hasNext(); ) {
      RequestBody next = iter.next();
      this.writePart(writer, outputStream, next);
    }

    // With no parts, only this closing delimiter is written. Example with boundary B and one JSON
    // part: CRLF --B CRLF Content-Type: application/json CRLF CRLF {json} CRLF --B-- CRLF.
    writer.write("\r\n");
    writer.write("--");
    writer.write(this.boundary);
    writer.write("--");
    writer.write("\r\n");
    writer.flush();
  }

  @Override
  public Map<String, String> getHeaders() {
    return MapsKt.mapOf(TuplesKt.to("Content-Type",
        "multipart/mixed; boundary=" + this.boundary));
  }

  public final MultipartBody addPart(RequestBody part) {
    this.parts.add(part);
    return this;
  }
}
