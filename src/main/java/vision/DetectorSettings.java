package vision;

/** Detector settings handed to FaceAnalyzer; callers read nothing from it. */
public class DetectorSettings {
}
