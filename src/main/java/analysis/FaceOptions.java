package analysis;

/** Face analysis options handed to vision.FaceAnalyzer; callers read nothing from it. */
public class FaceOptions {
}
