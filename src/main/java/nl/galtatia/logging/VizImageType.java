package nl.galtatia.logging;

/**
 * The page of a document a VIZ image, capture or MRZ fragment comes from.
 */
public enum VizImageType {
    FRONT,
    BACK,
    CUSTOM
}
