package nl.galtatia.mrtd.model;

import java.util.Objects;

/**
 * The different types of the mrz.
 * 
 * This is an enumeration with the names and dimensions of the 7 used MRZ-types.
 */
//@formatter:off
public enum MRZType {
    /**
     * TD1 document
     * 
     * 3 lines of each 30 characters
     * 
     */
    TD1(3, 30)
    /**
     * TD2 document
     * 
     * 2 lines of each 36 characters
     * 
     */
    , TD2(2, 36)
    /**
     * TD3 document
     * 
     * 2 lines of each 44 characters
     * 
     */
    , TD3(2, 44)
    /**
     * Custom MRZ without a fixed length.
     */
    , CUSTOM(0, 0)
    /**
     * Electronic Driving licence
     * 
     * 1 line of 30 characters
     * 
     */
    , EDL(1, 30)
    /**
     * Type A visa
     * 
     * 2 lines of each 44 characters
     * 
     */
    , MRV_A(2, 44)
    /**
     * Type B visa
     * 
     * 2 lines of each 36 characters
     * 
     */
    , MRV_B(2, 36);
    // @formatter:on

    /**
     * The number of lines the mrz has.
     * <ul>
     * <li>TD1 = 3 {@link MRZType#TD1}
     * <li>EDL = 1 {@link MRZType#EDL}
     * <li>CUSTOM = 0 {@link MRZType#CUSTOM}
     * <li>All others = 2
     * </ul>
     */
    public final int lineCount;

    /**
     * The length of a line within the mrz.
     * <ul>
     * <li>TD1 = 30 {@link MRZType#TD1}
     * <li>TD2 = 36 {@link MRZType#TD2}
     * <li>TD3 = 44 {@link MRZType#TD3}
     * <li>EDL = 30 {@link MRZType#EDL}
     * <li>MRV_A = 44 {@link MRZType#MRV_A}
     * <li>MRV_B = 36 {@link MRZType#MRV_B}
     * </ul>
     */
    public final int lineLength;

    /**
     * The total length of the mrz.
     * <ul>
     * <li>TD1 = 30 * 3 = 90
     * <li>TD2 = 36 * 2 = 72
     * <li>TD3 = 44 * 2 = 88
     * <li>EDL = 30 * 1 = 30
     * <li>MRV_A = 44 * 2 = 88
     * <li>MRV_B = 36 * 2 = 72
     * </ul>
     */
    public final int totalLength;

    /**
     * totalLength is derived from the two arguments. For example TD1 gives 3 * 30 = 90, and CUSTOM
     * gives 0 * 0 = 0, which hasProperLength reads as "no fixed length".
     */
    private MRZType(final int lineCount, final int lineLength) {
        this.lineCount = lineCount;
        this.lineLength = lineLength;
        this.totalLength = lineLength * lineCount;
    }

    /**
     * Check if the Machine Readable Zone has the correct length to match this type
     * 
     * @param mrz String to match for the length
     * @return A boolean which is or isn't OK
     * @throws NullPointerException When the parameter <b>mrz</b> is null
     */
    public boolean hasProperLength(final String mrz) {

        // The null check runs before the CUSTOM shortcut, so even CUSTOM throws on null.
        Objects.requireNonNull(mrz, "The mrz should not be null");

        // A total of 0 only arises from CUSTOM(0, 0). Any string passes, including the empty
        // string.
        if (this.totalLength == 0) {
            // assume all is ok for the CUSTOM mrz
            return true;
        }

        // Only the total character count is checked, not how it splits into lines. Line breaks
        // count as characters, so a TD1 MRZ joined with two newlines (92 characters) fails.
        if (this.totalLength != mrz.length()) {
            return false;
        }
        return true;
    }
}
