package model;

/**
 * How the user entered the flow. Passed between fragments by ordinal, so the order is fixed.
 */
public enum AuthenticationType {
    NONE,
    RABO_LOGIN,
    CODE,
    NEW_TO_BANK
}
