package app.db;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;

import nl.galtatia.nfclocation.DeviceNFCLocation;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.nfc.KeyDerivation;

/**
 * Device database keyed by a hash of the query. Each entry maps the Base64 of the first 15 bytes
 * of an HMAC of the uppercased query to an integer. That integer is decoded with the 16th HMAC
 * byte.
 */
public final class LocalDeviceDB {

    public static final Companion Companion = new Companion();

    /**
     * A hashmap of entries.
     */
    private Map<String, Integer> indexes;

    /**
     * MAC used to hash lookup queries.
     */
    @NonNull
    private Mac mac;

    public LocalDeviceDB(@NonNull InputStream inputStream, @NonNull String verifierVersion) {
        try {
            // Entries are read before the MAC is built. A crypto failure becomes an
            // IllegalStateException, while read errors do not abort construction.
            this.indexes = loadEntries(inputStream);
            this.mac = KeyDerivation.createHmacMac(verifierVersion);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not create device database because of crypto problem", e);
        }
    }

    /**
     * This loads the entries of the db.
     *
     * @param stream is the input stream of the text file.
     * @return returns a map of values as string and integer.
     */
    private Map<String, Integer> loadEntries(InputStream stream) {
        Map<String, Integer> map = new HashMap<>();
        // A read failure is logged and whatever entries were loaded so far are kept, so the
        // database may be partial. The reader is closed by try-with-resources.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192)) {
            for (Iterator<String> iterator = TextStreamsKt.lineSequence(reader).iterator(); iterator.hasNext(); ) {
                String line = iterator.next();
                // Only the first two comma-separated fields are used, as the key and the integer
                // value.
                List<String> content = StringsKt.split(line, new String[]{","}, false, 0);
                try {
                    // Lines with fewer than two fields or a non-integer value are skipped with a
                    // warning. For duplicate keys the later line wins.
                    map.put(content.get(0), Integer.parseInt(content.get(1)));
                } catch (IndexOutOfBoundsException e) {
                    Log.w("LocalDeviceDB", "Error with index out of bounds", e);
                } catch (NumberFormatException e) {
                    Log.w("LocalDeviceDB", "Error parsing integer", e);
                }
            }
        } catch (IOException e) {
            Log.w("LocalDeviceDB", "Error reading file content", e);
        }
        return map;
    }

    /**
     * This performs a lookup on the hashed information.
     * @param query is the name and model of the device.
     * @return if the device is found, it will return the location of the nfc chip on the device.
     */
    @Nullable
    private DeviceNFCLocation lookupHashed(String query) {
        try {
            // doFinal resets the shared Mac after each query. Calls on one instance therefore must
            // not overlap.
            byte[] hashed = this.mac.doFinal(query.getBytes(StandardCharsets.UTF_8));

            // At least 16 bytes are required: 15 form the key and the 16th decodes the value.
            if (hashed == null || hashed.length < 16) {
                Log.w("LocalDeviceDB", "Query string hashed length either null or the length is less than 16");
                return null;
            }

            // 15 bytes make exactly 20 Base64 characters with no padding. NO_WRAP keeps a newline
            // out of the key, so it can match the loaded map keys exactly.
            final String queryKey = Base64.encodeToString(Arrays.copyOf(hashed, 16 - 1), Base64.NO_WRAP);
            return findLocation(queryKey, hashed[16 - 1]);
        } catch (IllegalStateException e) {
            Log.w("LocalDeviceDB", "Problem encrypting query", e);
        }
        return null;
    }


    /**
     * Decodes the stored entry into a DeviceNFCLocation.
     * @param queryKey is the encoded hash of the name and model of the device.
     * @param byteValue is the last byte of the hashed query, used to decode the stored value.
     * @return returns the location of the NFC chip on the device.
     */
    @Nullable
    private DeviceNFCLocation findLocation(@NonNull String queryKey, int byteValue) {
        try {
            final Integer location = indexes.get(queryKey);
            if (location == null) {
                return null;
            }

            // Only the low 8 bits survive the cast, so sign extension of byteValue does not
            // matter. For example, mask byte 0x85 XOR stored 135 (0x87) gives 2.
            byte testByteValue = (byte) (byteValue ^ location.intValue());
            return DeviceNFCLocation.Companion.locationAtIndex(testByteValue);
        } catch (NumberFormatException e) {
            Log.w("LocalDeviceDB", "Error with parsing string to number", e);
        }
        return null;
    }

    @Nullable
    private String normalizeQuery(@Nullable String manufacturer, @Nullable String model) {
        if (manufacturer == null) {
            return null;
        }

        if (model == null) {
            // The query is the root-locale uppercase of "MANUFACTURER" or "MANUFACTURER MODEL",
            // joined by one space. It must match stored keys exactly.
            manufacturer = manufacturer.toUpperCase(Locale.ROOT);
        } else {
            manufacturer = manufacturer.toUpperCase(Locale.ROOT) +
                    " " +
                    model.toUpperCase(Locale.ROOT);
        }
        return manufacturer;
    }

    /**
     * Finds the device by manufacturer and model, falling back to the manufacturer alone.
     * @param manufacturer is the name of the device and/or manufacturer.
     * @param model is the devices model.
     * @return will return the location of where the device chip is located. If there is no location, it will return null.
     */
    @Nullable
    public DeviceNFCLocation findDevice(@Nullable String manufacturer, @Nullable String model) {
        if (manufacturer == null) return null;

        // Manufacturer plus model is tried first. A manufacturer-only entry is the fallback when
        // that finds nothing or when model is null.
        if (model != null) {
            final String normake = normalizeQuery(manufacturer, model);
            if (normake == null) {
                return null;
            }

            final DeviceNFCLocation loc = lookupHashed(normake);
            if (loc != null) return loc;
        }
        final String normake = normalizeQuery(manufacturer, null);
        if (normake == null) {
            return null;
        }
        return lookupHashed(normake);
    }

    public static final class Companion {
        private Companion() {}
    }


}
