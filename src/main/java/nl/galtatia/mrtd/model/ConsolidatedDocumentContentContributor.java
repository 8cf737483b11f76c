package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;

/**
 * Contributes the document content read from the chip to the consolidated identity data. Chip
 * data is signed by the issuer, so it is contributed with full confidence.
 */
public final class ConsolidatedDocumentContentContributor {

    private static final float CONFIDENCE = 1.0f;

    private ConsolidatedDocumentContentContributor() {
    }

    /**
     * Contributes every field of the session's document content that holds a value. Without
     * document content nothing is contributed.
     */
    public static void contributeTo(ConsolidatedIdentityData data, ReadIDSession session) {
        DocumentContent content = session.getDocumentContent();
        if (content == null) {
            return;
        }
        ConsolidatedValue.Source source =
                new ConsolidatedValue.Source(ConsolidatedValue.SourceType.NFC, content.getClass().getSimpleName());
        if (content.documentNumber != null) {
            data.contributeToDocumentNumber(value(content.documentNumber, source));
        }
        if (content.dateOfExpiry != null) {
            data.contributeToDateOfExpiry(value(content.dateOfExpiry, source));
        }
        if (content.issuingCountry != null) {
            data.contributeToIssuingCountry(value(content.issuingCountry, source));
        }
        if (content.primaryIdentifier != null) {
            data.contributeToPrimaryIdentifier(value(content.primaryIdentifier, source));
        }
        if (content.secondaryIdentifier != null) {
            data.contributeToSecondaryIdentifier(value(content.secondaryIdentifier, source));
        }
        if (content.nameOfHolder != null) {
            data.contributeToNameOfHolder(value(content.nameOfHolder, source));
        }
        if (content.personalNumber != null) {
            data.contributeToPersonalNumber(value(content.personalNumber, source));
        }
        if (content.dateOfBirth != null) {
            data.contributeToDateOfBirth(value(content.dateOfBirth, source));
        }
        if (content instanceof ICAODocumentContent) {
            ICAODocumentContent icao = (ICAODocumentContent) content;
            if (icao.documentCode != null) {
                data.contributeToDocumentCode(value(icao.documentCode, source));
            }
            if (icao.gender != null) {
                data.contributeToGender(value(icao.gender, source));
            }
            if (icao.nationality != null) {
                data.contributeToNationality(value(icao.nationality, source));
            }
            List<String> placeOfBirth = icao.placeOfBirth;
            if (placeOfBirth != null && !placeOfBirth.isEmpty()) {
                data.contributeToPlaceOfBirth(value(String.join(", ", placeOfBirth), source));
            }
        } else if (content instanceof EDLDocumentContent) {
            EDLDocumentContent edl = (EDLDocumentContent) content;
            if (edl.placeOfBirth != null) {
                data.contributeToPlaceOfBirth(value(edl.placeOfBirth, source));
            }
        }
    }

    private static <T extends Serializable> ConsolidatedValue<T> value(T value, ConsolidatedValue.Source source) {
        return new ConsolidatedValue<>(value, CONFIDENCE, source);
    }
}
