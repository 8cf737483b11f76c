/*
 * Formats bytes and shorts as uppercase hexadecimal, with two digits per byte and four per short.
 * Byte arrays are either wrapped into lines of a fixed byte count or separated by spaces, and a
 * null array prints as NULL.
 */
package util.hex;

import androidx.annotation.Nullable;

public final class HexUtils {

  public static String byteToHex(byte b) {
    // Masking removes sign extension, so (byte) 0xFE gives 254 and prints FE. Values below 16 get
    // a leading zero, so 10 prints 0A.
    int i = b & 0xff;
    return (i < 16 ? "0" : "") + Integer.toHexString(i).toUpperCase();
  }


  public static String formatHexBlock(@Nullable byte[] content, int startPos, int len, int maxBlockSize) {
    if (content == null) {
      return "NULL";
    }
    StringBuilder str = new StringBuilder();
    for (int i = 0; i < len; i++) {
      // A newline goes before each nonzero multiple of maxBlockSize, so five bytes with block size
      // 2 print on three lines. startPos + len must stay within the array.
      if (i != 0 && i % maxBlockSize == 0) {
        str.append("\n");
      }
      final int p = startPos + i;
      str.append(byteToHex(content[p]));
    }
    return str.toString();
  }


  public static String bytesToHexSpaced(byte[] content) {
    StringBuilder str = new StringBuilder();

    for (int i = 0; i < content.length; i++) {
      str.append(byteToHex(content[i]));
      str.append(i < content.length - 1 ? " " : "");
    }
    return str.toString().toUpperCase();
  }

  /**
   * @param s short
   *
   * @return The hex string, e.g. "004E"
   */
  public static String shortToHex(short s) {
    int i = 0xffff & s;
    StringBuilder str = new StringBuilder()
            .append(i < 0x1000 ? "0" : "")
            .append(i < 0x0100 ? "0" : "")
            .append(i < 0x0010 ? "0" : "")
            .append(Integer.toHexString(s));

    // Integer.toHexString causes s to be sign extended, so ffffff4e for negative shorts
    final String s1 = str.toString();
    // Only the last four digits are kept, giving FF4E for that negative case. Padded positive
    // values never exceed four digits.
    if (s1.length() > 4) {
      str = new StringBuilder(s1.substring(s1.length() - 4, s1.length()));
    }
    return str.toString().toUpperCase();
  }

  public static String bytesToHex(@Nullable byte[] data) {
    // Wraps only after every 1000 bytes.
    return bytesToHexWrapped(data, 1000);
  }


  public static String bytesToHexWrapped(@Nullable byte[] data, int maxBlockSize) {
    if (data == null) {
      return "NULL";
    }
    return formatHexBlock(data, 0, data.length, maxBlockSize);
  }
}
