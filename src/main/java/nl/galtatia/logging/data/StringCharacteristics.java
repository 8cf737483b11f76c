/*
 * Serializable set of per-string flags, a count and two text fields. Lombok's @Data generates
 * accessors, equals, hashCode and toString over all of them.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

@Data
@SuppressWarnings("WeakerAccess")
public class StringCharacteristics implements Serializable {

    private static final long serialVersionUID = 564960L;

    /**
     * Boxed types mean every field starts null, so an unset flag can be told apart from false.
     */
    private Boolean allAlphaNummeric;

    private Boolean allDefinedCodePoints;
    private Boolean allLetterCharactersAreUpperCase;
    private Boolean allMRZ;
    private Boolean allUpperLowerCaseAZ;
    private Boolean containsAllASCII;
    private Boolean containsDiacritics;
    private Boolean containsMRZFiller;
    private Boolean containsWhitespace;
    private Integer count;
    private Boolean present;
    private String UnicodeBlocks;
    private String unicodeScripts;
}
