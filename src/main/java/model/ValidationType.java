package model;

/**
 * How the document is validated. Saved and passed by ordinal.
 */
public enum ValidationType {
    DIGITAL
}
