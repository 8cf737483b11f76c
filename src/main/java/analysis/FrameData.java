package analysis;

/** One camera frame as passed to a vision.FrameProcessor; callers read nothing from it. */
public class FrameData {
}
