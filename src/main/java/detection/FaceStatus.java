package detection;

/** Outcome of one face frame check, in the order FaceFrameProcessor tests them. */
public enum FaceStatus {
    READY,
    NO_FACE,
    TOO_BRIGHT,
    TOO_FAR,
    TOO_CLOSE
}
