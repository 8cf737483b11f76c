// Robolectric shadow of android.nfc.tech.IsoDep (a device): the IsoDep that IsoDep.get(tag) gives
// the app talks to the EmrtdChip stand-in put on the reader with place(chip). transceive hands each
// APDU to the chip and returns its computed answer; connect/close/timeout keep plain state.
// placeTakenAwayAfter(chip, files) puts a chip that is taken away while the reader reads on.
// tag() makes the Tag (ISO-DEP technology) that NfcAdapter hands the reader-mode callback.
// Use with @Config(shadows = ChipIsoDep.class).
package stubs.chip;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(IsoDep.class)
public class ChipIsoDep extends ShadowBasicTagTechnology {
    /** TagTechnology.ISO_DEP (hidden in the SDK). */
    private static final int ISO_DEP = 3;

    private static volatile EmrtdChip chip;
    /** The files the chip on the reader gives out in full, or null for all of them. */
    private static volatile List<Integer> givenFiles;

    private boolean connected;
    private int timeout = 1000;

    /** Puts a chip on the reader; the next IsoDep talks to it. */
    public static void place(EmrtdChip onReader) {
        chip = onReader;
        givenFiles = null;
    }

    /**
     * Puts a chip on the reader that is taken away after these files (say EF.COM and EF.SOD): it
     * answers the reader's look at the first bytes of every file, but a READ BINARY further into
     * any other file throws TagLostException, and the IsoDep is not connected from then on.
     */
    public static void placeTakenAwayAfter(EmrtdChip onReader, Integer... files) {
        chip = onReader;
        givenFiles = List.of(files);
    }

    /** A tag with the ISO-DEP technology, as reader mode reports one. */
    public static Tag tag() {
        return Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {ISO_DEP}, new Bundle[] {new Bundle()}, 1L);
    }

    @Implementation
    protected void __constructor__(Tag tag) {
    }

    @Implementation
    protected void connect() throws IOException {
        if (chip == null) {
            throw new IOException("No chip on the reader");
        }
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("Tag was lost.");
        }
        byte[] answer = chip.transceive(data);
        boolean further = (data[2] & 0x80) != 0 ? data[3] != 0 : (data[2] | data[3]) != 0; // past offset 0
        if (givenFiles != null && data[1] == (byte) 0xB0 && further && !givenFiles.contains(chip.selectedFile())) {
            connected = false;
            chip = null; // no chip on the reader until one is placed again
            throw new TagLostException("Tag was lost.");
        }
        return answer;
    }

    @Implementation
    protected void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Implementation
    protected int getTimeout() {
        return timeout;
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 261;
    }

    @Implementation
    protected boolean isExtendedLengthApduSupported() {
        return false;
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        return new byte[0];
    }

    @Implementation
    protected byte[] getHiLayerResponse() {
        return null;
    }
}
