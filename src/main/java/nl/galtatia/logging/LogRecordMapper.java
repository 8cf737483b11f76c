package nl.galtatia.logging;

import java.util.Calendar;
import java.util.Map;

import document.Checks;
import document.CoreData;
import document.ImageData;
import document.MrzData;
import document.PersonalData;
import document.PersonalDetails;
import documentlog.ChecksLog;
import documentlog.CoreDataLog;
import documentlog.ImageDataLog;
import documentlog.MrzLog;
import documentlog.PersonalDataLog;

/**
 * Builds log records from document data, mostly storing whether fields are present rather than
 * their values.
 */
public class LogRecordMapper {

    private final LogConverter logFormatter;
    private final MrzTextUtils mrzUtils;

    /**
     * Hidden constructor.
     */
    LogRecordMapper(LogConverter logFormatter, MrzTextUtils mrzUtils) {
        this.logFormatter = logFormatter;
        this.mrzUtils = mrzUtils;
    }

    /**
     * Fills <code>target</code> with core data from <code>source</code>.
     * @param source the source document
     * @param target the target record
     */
    OptionalRef<CoreDataLog> fillCoreData(CoreData source, CoreDataLog target) {
        if (source == null) {
            return OptionalRef.empty();
        }
        if (target == null) {
            return OptionalRef.empty();
        }
        target.setVersion(source.getVersion());
        String colorsStr = logFormatter.format(source.getColors()).orElseNull();
        target.setColors(colorsStr);
        return OptionalRef.of(target);
    }

    /**
     * Fills <code>target</code> with check results from <code>source</code>.
     * @param source the source checks
     * @param target the target record
     */
    OptionalRef<ChecksLog> fillChecks(Checks source, ChecksLog target) {
        if (source == null) {
            return OptionalRef.empty();
        }
        if (target == null) {
            return OptionalRef.empty();
        }
        Map<Integer, String> checkMap = source.getValues();
        // Each flag records only whether logFormatter.isNullOrEmpty reports the value for that key
        // as absent. The values themselves are not stored, apart from feeding the value under key
        // 128 to the check digit test.
        String valueN = checkMap.get(128);
        boolean isNumber = !logFormatter.isNullOrEmpty(valueN);
        target.setNumberPresent(isNumber);
        target.setValidCheckDigit(logFormatter.isValidCheckDigit(valueN).getValue());
        String valueV = checkMap.get(129);
        boolean isValidation = !logFormatter.isNullOrEmpty(valueV);
        target.setValidationPresent(isValidation);
        String valueH = checkMap.get(135);
        boolean isChecksum = !logFormatter.isNullOrEmpty(valueH);
        target.setChecksumPresent(isChecksum);
        String valueE = checkMap.get(130);
        boolean isBacValid = !logFormatter.isNullOrEmpty(valueE);
        target.setBacValid(isBacValid);
        String valueT = checkMap.get(133);
        boolean isFaceImageValid = !logFormatter.isNullOrEmpty(valueT);
        target.setFaceImageValid(isFaceImageValid);
        String valueR = checkMap.get(134);
        boolean isFaceImageKeyValid = !logFormatter.isNullOrEmpty(valueR);
        target.setFaceImageKeyValid(isFaceImageKeyValid);
        String valueC = checkMap.get(132);
        boolean isCertificateValid = !logFormatter.isNullOrEmpty(valueC);
        target.setCertificateValid(isCertificateValid);
        return OptionalRef.of(target);
    }

    /**
     * Maps <code>source</code> to <code>target</code>.
     * @param source the source MRZ record
     * @param target the target MRZ record
     * @param infoMRZ alternative MRZ record
     */
    OptionalRef<MrzLog> fillMrz(MrzData source, MrzLog target, String infoMRZ) {
        if (source == null) {
            return OptionalRef.empty();
        }
        if (target == null) {
            return OptionalRef.empty();
        }
        target.setResult(source.getResult());
        String dg1 = source.getMrzText();
        fillMrzComparison(target, infoMRZ, dg1);
        return OptionalRef.of(target);
    }

    /**
     * Converts <code>source</code> to, and adds the result to <code>target</code>.
     * @param source the source personal data
     * @param target the target personal data
     */
    OptionalRef<PersonalDataLog> fillPersonalData(PersonalData source, PersonalDataLog target) {
        if (source == null) {
            return OptionalRef.empty();
        }
        if (target == null) {
            return OptionalRef.empty();
        }
        target.setDocumentType(source.getDocumentType());
        PersonalDetails details = source.getDetails();
        // Without details only the document type is set, and the partly filled target is still
        // returned.
        if (details == null) {
            return OptionalRef.of(target);
        }
        target.setDocumentCode(details.getDocumentCode());
        target.setNamePresent(!logFormatter.isNullOrEmpty(details.getName()));
        target.setDocumentNumberPresent(!logFormatter.isNullOrEmpty(details.getDocumentNumber()));
        target.setPersonalNumberPresent(!logFormatter.isNullOrEmpty(details.getPersonalNumber()));
        target.setPlaceOfBirthPresent(!logFormatter.isNullOrEmpty(details.getPlaceOfBirth()));
        int issuingYear = logFormatter.yearFromDate(details.getDateOfIssue()).getValue();
        target.setIssuingYear(issuingYear);
        target.setIssuingCountry(details.getIssuingCountry());
        String dateOfBirth = details.getDateOfBirth();
        // Dates use ddMMyyyy, for example "25121990". A date that fails to parse leaves the field
        // unset, and a parsed one is stored as epoch milliseconds.
        OptionalRef<Calendar> birthDate = parseDate(dateOfBirth);
        if (birthDate.isPresent()) {
            long timestamp = birthDate.get().getTimeInMillis();
            target.setBirthDate(timestamp);
        }
        String dateOfExpiry = details.getDateOfExpiry();
        OptionalRef<Calendar> expiryDate = parseDate(dateOfExpiry);
        if (expiryDate.isPresent()) {
            long timestamp = expiryDate.get().getTimeInMillis();
            target.setExpiryDate(timestamp);
        }
        return OptionalRef.of(target);
    }

    /**
     * Fills images in <code>target</code>.
     * @param source the source image data
     * @param target the target image data
     */
    OptionalRef<ImageDataLog> fillImageData(ImageData source, ImageDataLog target) {
        if (source == null) {
            return OptionalRef.empty();
        }
        if (target == null) {
            return OptionalRef.empty();
        }
        byte[] imageData = source.getImageBytes();
        // Null image bytes leave the size unset, but the format is still copied.
        if (imageData != null) {
            int imageSize = imageData.length;
            target.setImageSize(imageSize);
        }
        target.setImageFormat(source.getImageFormat());
        return OptionalRef.of(target);
    }

    /**
     * Fills <code>target</code> with aggregate MRZ diagnostics.
     *
     * @param target the target MRZ record
     * @param infoMRZ alternative MRZ record
     * @param dg1 MRZ as string
     */
    void fillMrzComparison(MrzLog target, String infoMRZ, String dg1) {
        if (dg1 == null) {
            return;
        }
        if (target == null) {
            return;
        }
        // Line breaks are removed before trimming, so a multi-line MRZ counts as one string. The
        // length is recorded even when no alternative MRZ is given.
        String dg1Trimmed1 = dg1.replace("\n", "");
        String dg1Trimmed = dg1Trimmed1.trim();
        int dg1Length = dg1Trimmed.length();
        target.setMrzLength(dg1Length);
        if (infoMRZ == null) {
            return;
        }
        String infoMRZ1 = infoMRZ.replace("\n", "");
        String infoMRZTrimmed = infoMRZ1.trim();
        int infoMRZLength = infoMRZTrimmed.length();
        // The comparison is made only when both trimmed strings have the same length. Otherwise
        // only the length is set.
        if (infoMRZLength != dg1Length) {
            return;
        }
        OptionalRef<int[]> mbTrimmedCodepoints = mrzUtils.toCodePoints(infoMRZTrimmed);
        int[] trimmedCodepoints = mbTrimmedCodepoints.get();
        OptionalRef<int[]> mbDg1Codepoints = mrzUtils.toCodePoints(dg1Trimmed);
        int[] dg1Codepoints = mbDg1Codepoints.get();
        StringBuilder diffMrzInfo = new StringBuilder(trimmedCodepoints.length);
        // One digit per position, 1 for equal and 0 for different. For example "AB<" against "AC<"
        // gives "101".
        for(int index = 0; index < dg1Codepoints.length; index += 1) {
            if(trimmedCodepoints[index] == dg1Codepoints[index]) {
                diffMrzInfo.append(1);
            } else {
                diffMrzInfo.append(0);
            }
        }
        target.setMrzComparison(diffMrzInfo.toString()); /* diffMRZ with same length as dg1Codepoints.length */
    }

    /**
     * Gets the instance.
     * @return the instance
     */
    public static LogRecordMapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Converts <code>source</code> to a {@link CoreDataLog}.
     * @param source the source document
     */
    OptionalRef<CoreDataLog> toCoreData(CoreData source) {
        CoreDataLog target = new CoreDataLog();
        OptionalRef<CoreDataLog> filledCoreData = fillCoreData(source, target);
        return filledCoreData;
    }

    /**
     * Converts <code>source</code> to a {@link ChecksLog}.
     * @param source the source checks
     */
    OptionalRef<ChecksLog> toChecks(Checks source) {
        ChecksLog target = new ChecksLog();
        OptionalRef<ChecksLog> filledChecks = fillChecks(source, target);
        return filledChecks;
    }

    /**
     * Converts <code>source</code> to a {@link MrzLog}.
     * @param source the source MRZ record
     * @param infoMRZ alternative MRZ record
     */
    OptionalRef<MrzLog> toMrz(MrzData source, String infoMRZ) {
        MrzLog target = new MrzLog();
        OptionalRef<MrzLog> filledMrz = fillMrz(source, target, infoMRZ);
        return filledMrz;
    }

    /**
     * Converts <code>source</code> to a {@link PersonalDataLog}.
     * @param source the source personal details
     */
    OptionalRef<PersonalDataLog> toPersonalData(PersonalData source) {
        PersonalDataLog target = new PersonalDataLog();
        OptionalRef<PersonalDataLog> filledPersonalData = fillPersonalData(source, target);
        return filledPersonalData;
    }

    /**
     * Converts <code>source</code> to a {@link ImageDataLog}.
     * @param source the source image data
     */
    OptionalRef<ImageDataLog> toImage(ImageData source) {
        ImageDataLog target = new ImageDataLog();
        OptionalRef<ImageDataLog> filledImageData = fillImageData(source, target);
        return filledImageData;
    }

    /**
     * Parses <code>dateStr</code> into a wrapped <code>Calendar</code>.
     *
     * @param dateStr date source in format <code>ddMMyyyy</code>
     *
     * @return the parsed date
     */
    OptionalRef<Calendar> parseDate(String dateStr) {
        OptionalRef<Calendar> date = logFormatter.parseDate(dateStr, "ddMMyyyy");
        return date;
    }

    /**
     * Holds the lazily created instance.
     */
    private static class InstanceHolder {
        static final LogRecordMapper INSTANCE = new LogRecordMapper(LogConverter.getInstance(), MrzTextUtils.getInstance());
    }

}
