package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The hash of one data group as stored in the document security object and as computed from the
 * data group read. It matches only when both are there and equal.
 */
public class HashMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] storedHash;
    private final byte[] computedHash;

    public HashMatchResult(byte[] storedHash, byte[] computedHash) {
        this.storedHash = storedHash;
        this.computedHash = computedHash;
    }

    public byte[] getStoredHash() {
        return storedHash;
    }

    public byte[] getComputedHash() {
        return computedHash;
    }

    public boolean isMatch() {
        return storedHash != null && computedHash != null && Arrays.equals(storedHash, computedHash);
    }
}
