/*
 * Checks a certificate's public key against SHA-256 pins, and wraps outgoing request parts so
 * their bodies are written as CMS enveloped data encrypted to a certificate's public key.
 * encryptedPart is the entry point for encryption: its body writer goes through encryptStreamFor
 * to openEncryptedStream, and its headers pass through rewriteContentTypes. The shared INSTANCE
 * and Bouncy Castle provider carry no per-call state.
 */
package connector;

import android.util.Base64;
import android.util.Log;

import kotlin.io.CloseableKt;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import upload.body.RequestBody;

import kotlin.jvm.internal.Intrinsics;

import org.jmrtd.Util;

import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import kotlin.text.StringsKt;

import kotlin.Unit;

public final class CertificatePinning {
  public static final CertificatePinning INSTANCE = new CertificatePinning();
  /**
   * Obtained once and used for both the key-transport recipient and the AES content encryptor.
   */
  private static final Provider provider = Util.getBouncyCastleProvider();

  /**
   * With null or empty pins every certificate counts as pinned; otherwise true only when the
   * trimmed Base64 of the SHA-256 digest of the encoded public key is in pins, by exact string
   * equality. A null certificate or a GeneralSecurityException gives false.
   */
  public static final boolean isPinned(Certificate cert, Collection<String> pins) {
    boolean pinned2;
    boolean pinned;
    if (pins != null && !pins.isEmpty()) {
      pinned2 = false;
    } else {
      pinned2 = true;
    }
    if (!pinned2) {
      if (cert != null) {
        try {
          MessageDigest digest = MessageDigest.getInstance("SHA-256");
          byte[] hash = digest.digest(cert.getPublicKey().getEncoded());
          CharSequence hash2 = Base64.encodeToString(hash, 0);
          // Trim characters up to ' ' from both ends; Base64.DEFAULT appends a line break
          int cts = 0;
          int len = hash2.length() - 1;
          int cte = 0;
          // Trace for "abc=\n": 'a' is above space so cte becomes 1, the end scan drops '\n' (len
          // 4 to 3) and stops at '=', so "abc=" is compared. An all-whitespace string ends with
          // cts past len and compares the empty string.
          while (true) {
            if (cts <= len) {
              int i;
              if (cte != 0) {
                i = len;
              } else {
                i = cts;
              }
              int cmp = Intrinsics.compare(hash2.charAt(i), 32);
              boolean endWS = cmp <= 0;
              if (cte == 0) {
                if (endWS) {
                  cts += 1;
                  continue;
                } else {
                  cte = 1;
                  continue;
                }
              }
              else if (endWS) {
                len -= 1;
                continue;
              }
            }
            return pins.contains(hash2.subSequence(cts, len + 1).toString());
          }
        } catch (GeneralSecurityException e) {
          pinned = false;
          Log.w("MimeRequestCryptoUtil", "Pin check failed because of exception", e);
        }
      } else {
        pinned = false;
      }
      pinned2 = pinned;
    }
    return pinned2;
  }

  private CertificatePinning() {
  }

  /**
   * @throws IOException if stream cannot be encrypted
   */
  public final OutputStream openEncryptedStream(OutputStream os, PublicKey pk) throws IOException {
    try {
      CMSEnvelopedDataStreamGenerator gen = new CMSEnvelopedDataStreamGenerator();
      Provider provider2 = provider;
      // The recipient is named by a subject key identifier derived from pk alone, so no
      // certificate is needed to build the envelope.
      byte[] keyId = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pk).getKeyIdentifier();
      gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(keyId, pk).setProvider(provider2));
      JceCMSContentEncryptorBuilder setProvider = new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(provider2);
      // Content is encrypted with AES-256-CBC as bytes are written; the CMS structure is complete
      // only once this stream is closed.
      OutputStream gos = gen.open(os, setProvider.build());
      return gos;
    } catch (CMSException e) {
      throw new IOException("Could not create encrypted output stream", e);
    } catch (GeneralSecurityException e) {
      throw new IOException("Could not create encrypted output stream", e);
    }
  }

  /**
   * Returns a new map and leaves headers untouched; only the exact key Content-Type is rewritten,
   * case-sensitively, e.g. "multipart/mixed; boundary=b" becomes "multipart/encrypted;
   * boundary=b". A null value is copied unchanged.
   */
  public final Map<String, String> rewriteContentTypes(Map<String, String> headers) {
    Map result = new HashMap(headers);
    if (headers.containsKey("Content-Type")) {
      String contentType = (String) headers.get("Content-Type");
      if (contentType != null) {
        result.put("Content-Type", StringsKt.replace(StringsKt.replace(contentType, "multipart/mixed", "multipart/encrypted", false), "application/json", "application/json-encrypted", false));
      }
    }
    return result;
  }

  /**
   * @throws IOException if stream cannot be encrypted
   */
  public final OutputStream encryptStreamFor(OutputStream os, Certificate cert) throws IOException {
    return openEncryptedStream(os, cert.getPublicKey());
  }

  /**
   * A null cert returns the part itself, sent in clear; otherwise the wrapper reports rewritten
   * headers and encrypts the body on each writeTo.
   */
  public static final RequestBody encryptedPart(RequestBody mimeRequestPart, Certificate cert) {
    if (cert != null) {
      return new RequestBody() {
        @Override
        public Map<String, String> getHeaders() {
          Map<String, String> headers = mimeRequestPart.getHeaders();
          return CertificatePinning.INSTANCE.rewriteContentTypes(headers);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
          // closeFinally runs on both paths to finish the envelope; a failure from writeTo is
          // rethrown after closing, with any close error attached as suppressed.
          OutputStream gos = CertificatePinning.INSTANCE.encryptStreamFor(out, cert);
          try {
            mimeRequestPart.writeTo(gos);
            gos.flush();
            Unit unit = Unit.INSTANCE;
          } catch (Throwable e) {
            try {
              throw e;
            } finally {
              CloseableKt.closeFinally(gos, e);
            }
          }
          CloseableKt.closeFinally(gos, null);
        }
      };
    }
    return mimeRequestPart;
  }
}
