/*
 * Contract for upload bodies: headers describing the content plus a method that streams it.
 */
package upload.body;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface RequestBody {

  Map<String, String> getHeaders();

  void writeTo(OutputStream outputStream) throws IOException;
}
