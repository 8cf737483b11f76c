/*
 * Maps each NFC antenna position on a device to a fixed integer index from 1 to 13, and resolves
 * an index back to its constant through the static locationAtIndex, which delegates to the
 * Companion instance.
 */
package nl.galtatia.nfclocation;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public enum DeviceNFCLocation {
    BACK_TOP_LEFT(1),
    BACK_TOP_MIDDLE(2),
    BACK_TOP_RIGHT(3),
    BACK_ABOVE_MIDDLE_LEFT(4),
    BACK_ABOVE_MIDDLE(5),
    BACK_ABOVE_MIDDLE_RIGHT(6),
    BACK_MIDDLE_LEFT(7),
    BACK_MIDDLE(8),
    BACK_MIDDLE_RIGHT(9),
    BACK_BOTTOM_LEFT(10),
    BACK_BOTTOM_MIDDLE(11),
    BACK_BOTTOM_RIGHT(12),
    FRONT_TOP_LEFT(13);

    public static final Companion Companion = new Companion(null);
    /**
     * Set once by the constructor and distinct for each constant, so an index names at most one
     * location.
     */
    private final int index;

    public final int getIndex() {
        return this.index;
    }

    DeviceNFCLocation(int i) {
        this.index = i;
    }

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Scans values() in declaration order and returns the first constant whose index matches,
         * or null when none does; for example 8 gives BACK_MIDDLE, while 0 or 14 give null.
         */
        public final DeviceNFCLocation locationAtIndex(int index) {

            DeviceNFCLocation deviceNFCLocation = null;
            DeviceNFCLocation[] values = DeviceNFCLocation.values();
            int length = values.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                DeviceNFCLocation deviceNFCLocation2 = values[i];
                if (deviceNFCLocation2.getIndex() == index) {
                    deviceNFCLocation = deviceNFCLocation2;
                    break;
                }
                i++;
            }
            return deviceNFCLocation;
        }
    }

    public static final DeviceNFCLocation locationAtIndex(int i) {
        return Companion.locationAtIndex(i);
    }
}
