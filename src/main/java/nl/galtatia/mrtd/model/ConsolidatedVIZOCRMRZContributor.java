package nl.galtatia.mrtd.model;

import java.io.Serializable;

import org.jmrtd.lds.icao.MRZInfo;

/**
 * Contributes the fields of an MRZ read by OCR from a VIZ page to the consolidated identity data.
 * OCR can misread characters, so these values are contributed with less confidence than chip
 * data and give way to it.
 */
public final class ConsolidatedVIZOCRMRZContributor {

    private static final float CONFIDENCE = 0.5f;

    private ConsolidatedVIZOCRMRZContributor() {
    }

    /**
     * Contributes the fields of a TD1, TD2 or TD3 MRZ. Other MRZ types, and an MRZ that cannot be
     * parsed, contribute nothing.
     */
    public static void contributeTo(ConsolidatedIdentityData data, VIZOCRSession session) {
        MRZType type = session.getMrzType();
        String mrz = session.getMRZ();
        if (mrz == null || (type != MRZType.TD1 && type != MRZType.TD2 && type != MRZType.TD3)) {
            return;
        }
        MRZInfo info;
        try {
            info = new MRZInfo(mrz.replace("\n", "").trim());
        } catch (RuntimeException e) {
            return;
        }
        ConsolidatedValue.Source source =
                new ConsolidatedValue.Source(ConsolidatedValue.SourceType.VIZ_OCR_MRZ, type.name());
        data.contributeToDocumentCode(value(info.getDocumentCode(), source));
        data.contributeToIssuingCountry(value(info.getIssuingState(), source));
        data.contributeToDocumentNumber(value(info.getDocumentNumber(), source));
        data.contributeToDateOfBirth(value(info.getDateOfBirth(), source));
        data.contributeToDateOfExpiry(value(info.getDateOfExpiry(), source));
        data.contributeToNationality(value(info.getNationality(), source));
        data.contributeToPrimaryIdentifier(value(info.getPrimaryIdentifier(), source));
        data.contributeToSecondaryIdentifier(value(info.getSecondaryIdentifier(), source));
        data.contributeToPersonalNumber(value(info.getPersonalNumber(), source));
        data.contributeToGender(value(toGender(info.getGender()), source));
    }

    private static ICAODocumentContent.Gender toGender(net.sf.scuba.data.Gender gender) {
        if (gender == null) {
            return ICAODocumentContent.Gender.UNKNOWN;
        }
        switch (gender) {
            case MALE:
                return ICAODocumentContent.Gender.MALE;
            case FEMALE:
                return ICAODocumentContent.Gender.FEMALE;
            case UNSPECIFIED:
                return ICAODocumentContent.Gender.UNSPECIFIED;
            default:
                return ICAODocumentContent.Gender.UNKNOWN;
        }
    }

    private static <T extends Serializable> ConsolidatedValue<T> value(T value, ConsolidatedValue.Source source) {
        return new ConsolidatedValue<>(value, CONFIDENCE, source);
    }
}
