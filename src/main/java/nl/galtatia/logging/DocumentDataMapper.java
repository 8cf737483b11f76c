/*
 * Converts biometric color records into log objects. mapRecords walks each ColorRecord, mapRecord
 * maps its documents, mapDocument derives flags plus nested entry and date logs from each
 * ColorTypes, and mapEntry copies single entries. Every method returns an OptionalRef that is
 * empty on null input. The list mappers drop items they cannot map and return empty when nothing
 * remains. Classification sets come from static fields of LogConverter; the mapper holds no state
 * of its own and is reached through a lazily created singleton.
 */
package nl.galtatia.logging;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import biometrics.ColorRecord;
import biometrics.ColorTypes;
import biometricslog.BirthDateLog;
import biometricslog.DocumentLog;
import biometricslog.EntryLog;
import biometricslog.ExpiryDateLog;
import biometricslog.RecordLog;
import net.sf.scuba.data.Gender;

public class DocumentDataMapper {

    /**
     * Constructor.
     */
    DocumentDataMapper() {
        // Disallow direct instantiation.
    }

    /**
     * Maps <code>entry</code> to a new {@link EntryLog}.
     */
    OptionalRef<EntryLog> mapEntry(ColorTypes.Entry entry) {
        // A null entry is skipped by mapEntries rather than failing the whole list.
        if (entry == null) {
            return OptionalRef.empty();
        }
        EntryLog targetEntry = EntryLog.create(
                entry.getCode(),
                entry.getSubCode(),
                entry.getPositionX(),
                entry.getPositionY());
        return OptionalRef.of(targetEntry);
    }

    /**
     * Maps <code>document</code> to a new {@link DocumentLog}.
     */
    OptionalRef<DocumentLog> mapDocument(ColorTypes document) {
        if (document == null) {
            return OptionalRef.empty();
        }
        ColorTypes.EyeColor eyeColorCode = document.getEyeColor();
        int docCode = document.getDocumentCode();
        Gender gender = document.getGender();
        Integer eyeH = document.getEyeHue();
        Integer eyeS = document.getEyeSaturation();
        Integer eyeL = document.getEyeLightness();
        // Boxed Boolean flags from separate checks; a null eye color leaves isUnknownEyeColor and
        // isUnspecifiedEyeColor false because equals is called on the enum constants.
        Boolean isEyeColor = LogConverter.eyeColors.contains(eyeColorCode);
        Boolean isUnknownEyeColor = ColorTypes.EyeColor.UNKNOWN.equals(eyeColorCode);
        Boolean isUnspecifiedEyeColor = ColorTypes.EyeColor.UNSPECIFIED.equals(eyeColorCode);
        Integer facialFeatureCode = document.getFacialFeatureCode();
        Integer skinColorCode = document.getSkinColorCode();
        // A null array, or one whose entries are all null, maps to empty, which orElseNull turns
        // into a null entries list for the log.
        OptionalRef<List<EntryLog>> colors = mapEntries(document.getEntries());
        List<EntryLog> entries = colors.orElseNull();
        Boolean isGender = LogConverter.genders.contains(gender);
        Boolean isUnknownGender = Gender.UNKNOWN.equals(gender);
        Boolean isUnspecifiedGender = Gender.UNSPECIFIED.equals(gender);
        Set<Integer> documentCodes = LogConverter.documentCodes;
        Boolean isDocCode = documentCodes.contains(docCode);
        // isOtherCode excludes set members and the reserved values 0 and 255. So 255 sets
        // isUnspecifiedCode but not isOtherCode, and any code missing from the set other than 0 or
        // 255 sets isOtherCode.
        Boolean isOtherCode = !documentCodes.contains(docCode) && 255 != docCode && docCode != 0;
        Boolean isUnspecifiedCode = 255 == docCode;
        Boolean isEmptyCode = 0 == docCode;
        // Positional arguments: the fifth is always null here, and dates that are null or not
        // three elements long are passed as null.
        DocumentLog targetDoc = DocumentLog.create(
                eyeH,
                eyeS,
                eyeL,
                isEyeColor,
                null,
                isUnknownEyeColor,
                isUnspecifiedEyeColor,
                facialFeatureCode,
                skinColorCode,
                entries,
                isGender,
                isUnknownGender,
                isUnspecifiedGender,
                isDocCode,
                isOtherCode,
                isUnspecifiedCode,
                isEmptyCode,
                document.getGeneratedImageBytes(),
                document.getPrintedImageBytes(),
                document.getCapturedImageBytes(),
                mapBirthDate(document.getBirthDate()).orElseNull(),
                mapExpiryDate(document.getExpiryDate()).orElseNull(),
                document.getFacialFeatureBytes(),
                document.getHeadBytes(),
                document.getSkinColorBytes(),
                document.getEyeColorBytes());
        // Always present for non-null input; missing parts become nulls or false flags inside the
        // log rather than an empty result.
        return OptionalRef.of(targetDoc);
    }

    /**
     * Maps <code>record</code> to a new {@link RecordLog}.
     */
    OptionalRef<RecordLog> mapRecord(ColorRecord record) {
        if (record == null) {
            return OptionalRef.empty();
        }
        List<ColorTypes> documents = record.getDocuments();
        OptionalRef<List<DocumentLog>> targetDocuments = mapDocuments(documents);
        // A record whose documents all fail to map is dropped entirely rather than logged with an
        // empty list.
        if (!targetDocuments.isPresent()) {
            return OptionalRef.empty();
        }
        List<DocumentLog> docs = targetDocuments.get();
        RecordLog targetRecord = RecordLog.create(docs);
        return OptionalRef.of(targetRecord);
    }

    /**
     * Maps <code>documents</code> to a new list of {@link DocumentLog}s.
     */
    OptionalRef<List<DocumentLog>> mapDocuments(List<ColorTypes> documents) {
        if (documents == null) {
            return OptionalRef.empty();
        }
        // An empty list returns empty rather than an empty list, matching the case where every
        // document is null.
        if (documents.isEmpty()) {
            return OptionalRef.empty();
        }
        List<DocumentLog> targetDocuments = new LinkedList<DocumentLog>();
        for (ColorTypes document2 : documents) {
            OptionalRef<DocumentLog> targetDocument = mapDocument(document2);
            if (!targetDocument.isPresent()) {
                continue;
            }
            targetDocuments.add(targetDocument.get());
        }
        if (targetDocuments.isEmpty()) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(targetDocuments);
    }

    /**
     * Maps <code>date</code> to a new {@link BirthDateLog}.
     */
    OptionalRef<BirthDateLog> mapBirthDate(int[] date) {
        if (date == null) {
            return OptionalRef.empty();
        }
        if (date.length != 3) {
            return OptionalRef.empty();
        }
        // Only three-element arrays reach here, laid out as year, day, month; for example, {1990,
        // 15, 6} becomes day 15, month 6, year 1990.
        int day = date[1];
        int month = date[2];
        int year = date[0];
        BirthDateLog targetDate = BirthDateLog.create(day, month, year);
        return OptionalRef.of(targetDate);
    }

    /**
     * Maps <code>entries</code> to a new list of {@link EntryLog}s.
     */
    OptionalRef<List<EntryLog>> mapEntries(ColorTypes.Entry[] entries) {
        // A null array returns empty; null elements inside it are skipped via mapEntry.
        if (entries == null) {
            return OptionalRef.empty();
        }
        List<EntryLog> targetEntries = new LinkedList<EntryLog>();
        for (ColorTypes.Entry entry : entries) {
            OptionalRef<EntryLog> entry2 = mapEntry(entry);
            if (!entry2.isPresent()) {
                continue;
            }
            targetEntries.add(entry2.get());
        }
        // Unlike mapDocuments, an empty array is not rejected up front, but it still returns empty
        // here because no entries were added.
        if (targetEntries.isEmpty()) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(targetEntries);
    }

    /**
     * Maps <code>records</code> to a new list of {@link RecordLog}s.
     */
    OptionalRef<List<RecordLog>> mapRecords(List<ColorRecord> records) {
        List<RecordLog> targetRecords = new LinkedList<RecordLog>();
        if (records == null) {
            return OptionalRef.empty();
        }
        for (ColorRecord record2 : records) {
            // mapRecord is called once to test presence and again to obtain the value, so each
            // kept record is mapped twice.
            if (mapRecord(record2).isPresent() == false) {
                continue;
            }
            targetRecords.add(mapRecord(record2).get());
        }
        if (targetRecords.isEmpty()) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(targetRecords);
    }

    /**
     * Maps <code>date</code> to a new {@link ExpiryDateLog}.
     */
    OptionalRef<ExpiryDateLog> mapExpiryDate(int[] date) {
        if (date == null) {
            return OptionalRef.empty();
        }
        if (date.length != 3) {
            return OptionalRef.empty();
        }
        // Same year, day, month layout as mapBirthDate, with the year at index 0.
        int day = date[1];
        int month = date[2];
        int year = date[0];
        ExpiryDateLog targetDate = ExpiryDateLog.create(day, month, year);
        return OptionalRef.of(targetDate);
    }

    /**
     * Gets the instance.
     * @return the instance
     */
    public static DocumentDataMapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holds the lazily created instance.
     */
    private static class InstanceHolder {
        /**
         * Created by JVM class initialization on the first getInstance call.
         */
        static final DocumentDataMapper INSTANCE = new DocumentDataMapper();
    }
}
