package biometrics;

/**
 * A face-image record's colour codes; its eye colour follows the ISO/IEC 19794-5 codes.
 */
public class ColorTypes {

    public enum EyeColor {
        UNSPECIFIED, BLACK, BLUE, BROWN, GRAY, GREEN, MULTI_COLORED, PINK, UNKNOWN
    }
}
