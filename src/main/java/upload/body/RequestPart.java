package upload.body;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * One request inside an OData $batch: an application/http part holding the request line, the
 * headers of the wrapped body and the body itself.
 */
public final class RequestPart implements RequestBody {
  private final String method;
  private final String path;
  private final RequestBody body;

  public RequestPart(String method, String path, RequestBody body) {
    this.method = method;
    this.path = path;
    this.body = body;
  }

  @Override
  public Map<String, String> getHeaders() {
    return MapsKt.mapOf(TuplesKt.to("Content-Type", "application/http"),
        TuplesKt.to("Content-Transfer-Encoding", "binary"));
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    // Flushed but not closed, as in MultipartBody, so the caller's stream stays open.
    Writer writer = new OutputStreamWriter(outputStream);
    writer.write(this.method + " " + this.path + " HTTP/1.1\r\n");
    for (Map.Entry<String, String> header : this.body.getHeaders().entrySet()) {
      writer.write(header.getKey() + ": " + header.getValue() + "\r\n");
    }
    writer.write("\r\n");
    writer.flush();
    this.body.writeTo(outputStream);
  }
}
