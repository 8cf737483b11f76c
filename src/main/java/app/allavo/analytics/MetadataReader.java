/*
 * Opens the bundled asset metadata.enc and builds a decrypting AES cipher from KeyDerivation,
 * using the verifier-version string resource. It then gives DocumentInfoDatabase a stream that
 * decrypts as it is read. Only the application context obtained from the caller is kept.
 */
package app.allavo.analytics;

import android.content.Context;

import app.docmetadata.DocumentInfoDatabase;

import app.nfc.KeyDerivation;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import nl.zalvotix.identificeren.R;

public final class MetadataReader {
    private final Context appContext;

    public MetadataReader(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    public final DocumentInfoDatabase readMetadata() throws IOException, GeneralSecurityException {
        InputStream encryptedInput = this.appContext.getAssets().open("metadata.enc");
        String string = this.appContext.getString(R.string.readid_verifier_version);
        // mode 2 is Cipher.DECRYPT_MODE
        Cipher createAesCipher = KeyDerivation.createAesCipher(2, string);
        // Nothing is decrypted here; CipherInputStream decrypts bytes only as DocumentInfoDatabase
        // reads them.
        return new DocumentInfoDatabase(new CipherInputStream(encryptedInput, createAesCipher));
    }
}
