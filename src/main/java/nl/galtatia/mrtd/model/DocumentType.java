package nl.galtatia.mrtd.model;

/**
 * The kind of document a chip belongs to: an ICAO travel document or an EU driving licence.
 */
public enum DocumentType {
    ICAO_MRTD,
    EU_EDL
}
