package vision;

/** A face frame that can't be judged. */
public class FrameException extends Exception {
}
