package upload.body;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kotlin.io.ByteStreamsKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

/**
 * Sends an input stream as raw bytes. When the stream supports mark and reset, it is rewound after
 * each write so the same body can be written again.
 */
public final class StreamBody implements RequestBody {

  public static final Companion Companion;
  private final InputStream content;

  static {
    Companion = new Companion();
  }

  public StreamBody(InputStream content) {
    this.content = content;
  }

  @Override
  public Map<String, String> getHeaders() {
    return MapsKt.mapOf(TuplesKt.to("Content-Type", "application/octet-stream"));
  }

  @Override
  public void writeTo(OutputStream outputStream) throws IOException {
    boolean rewindable = this.content.markSupported();
    if (rewindable) {
      this.content.mark(Integer.MAX_VALUE);
    }
    ByteStreamsKt.copyTo(this.content, outputStream, 10240);
    // Rewinding needs mark and reset support; streams without it are written once.
    if (rewindable) {
      this.content.reset();
    }
    outputStream.flush();
  }

  @Override
  protected final void finalize() throws Throwable {
    this.content.close();
  }

  public static final class Companion {

    private Companion() {
    }
  }
}
