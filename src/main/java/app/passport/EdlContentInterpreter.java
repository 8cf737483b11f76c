/*
 * Turns parsed driving-licence data groups into an EDLDocumentContent. Callers set any subset of
 * sources through chained setters. build() then applies each source that is set to a single
 * builder in a fixed order, so later steps override fields written by earlier ones. The builder
 * can start from existing content, so fields of groups that are not given keep their earlier
 * values. Each step catches and logs its own exceptions, so one malformed group does not stop the
 * others.
 */
package app.passport;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import licence.CategoryEntry;
import licence.EdlComFile;
import licence.MrzData;
import licence.EdlDG1File;
import licence.EdlDG11File;
import licence.EdlDG12File;
import licence.EdlDG5File;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.lds.icao.DG2File;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;

public final class EdlContentInterpreter {

    private static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");
    /**
     * Reassigned after each with-call, because each call returns the builder to carry on from.
     */
    private EDLDocumentContentBuilder builder;
    private EdlDG1File mrzSource;
    private DG2File faceSource;
    /**
     * Passed to MrzFormatUtils.readFaceImages for every face info.
     */
    private boolean verifyFaces;
    private EdlDG5File signatureSource;
    private EdlDG11File personalDataSource;
    private EdlDG12File securityDataSource;
    private EdlComFile ldsInfo;

    public EdlContentInterpreter() {
        this(new EDLDocumentContent());
    }

    public EdlContentInterpreter(EDLDocumentContent initialContent) {
        this(initialContent, true);
    }

    public EdlContentInterpreter(EDLDocumentContent initialContent, boolean verifyFaces) {
        // A null initial content starts an empty builder instead of copying one.
        if (initialContent == null) {
            this.builder = new EDLDocumentContentBuilder();
        } else {
            this.builder = new EDLDocumentContentBuilder(initialContent);
        }
        this.verifyFaces = verifyFaces;
    }

    public EdlContentInterpreter setLdsInfo(EdlComFile value) {
        ldsInfo = value;
        return this;
    }

    public EdlContentInterpreter setMrzSource(EdlDG1File source) {
        this.mrzSource = source;
        return this;
    }

    public EdlContentInterpreter setPersonalDataSource(EdlDG11File source) {
        this.personalDataSource = source;
        return this;
    }

    public EdlContentInterpreter setSecurityDataSource(EdlDG12File source) {
        this.securityDataSource = source;
        return this;
    }

    public EdlContentInterpreter setSignatureSource(EdlDG5File source) {
        this.signatureSource = source;
        return this;
    }

    public EdlContentInterpreter setFaceSource(DG2File source) {
        this.faceSource = source;
        return this;
    }

    /**
     * Only the data group numbers and the LDS version come from the COM file.
     */
    private void applyLdsInfo() {
        if (ldsInfo == null) {
            return;
        }
        builder = builder.withDataGroupNumbers(ldsInfo.getDataGroupNumbers());
        builder = builder.withLDSVersion(ldsInfo.getLdsVersion());
    }

    private void interpretMrz() {
        if (mrzSource == null) {
            return;
        }

        try {
            // New formatters on each call: day-first input, compact output and a dotted display.
            // For example, "15032021" parses to 15 March 2021 and displays as "15.03.2021".
            SimpleDateFormat sdfIn = new SimpleDateFormat("ddMMyyyy");
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdfView = new SimpleDateFormat("dd.MM.yyyy");
            MrzData mrz = mrzSource.getMrzData();

            Date issuingDate = null;
            // A date that fails to parse only leaves the Date null; the reordered raw string below
            // is still stored.
            try {
                issuingDate = sdfIn.parse(mrz.getDateOfIssue());
            } catch (ParseException ex) {
                LOG.log(Level.WARNING, "Parse error in date of issue", ex);
            }
            String rawIssuingDate = MrzFormatUtils.reorderDateDmyToYmd(mrz.getDateOfIssue());

            Date expiryDate = null;
            try {
                expiryDate = sdfIn.parse(mrz.getDateOfExpiry());
            } catch (ParseException ex) {
                LOG.log(Level.WARNING, "Parse error in date of expiry", ex);
            }
            String rawExpiryDate = MrzFormatUtils.reorderDateDmyToYmd(mrz.getDateOfExpiry());

            // The '<' filler becomes a space before trimming, so "ANNA<MARIE<<" gives "ANNA
            // MARIE". The holder name is joined from the identifiers as they were read.
            builder = builder.withPrimaryIdentifier(mrz.getPrimaryIdentifier().replace("<", " ").trim())
                    .withSecondaryIdentifier(mrz.getSecondaryIdentifier().replace("<", " ").trim())
                    .withNameOfHolder(MrzFormatUtils.joinWithComma(mrz.getPrimaryIdentifier(), mrz.getSecondaryIdentifier()))
                    .withDateOfBirth(MrzFormatUtils.formatDate(mrz.getDateOfBirth(), sdfOut, ""))
                    .withFullDateOfBirth(mrz.getDateOfBirth())
                    .withInterpretedDateOfBirth(MrzFormatUtils.formatDate(mrz.getDateOfBirth(), sdfView, ""))
                    .withDocumentNumber(mrz.getDocumentNumber())
                    .withIssuingCountry(mrz.getIssuingCountry())
                    .withInterpretedIssuingCountry(MrzFormatUtils.getCountryName(mrz.getIssuingCountry()))
                    .withDateOfIssue(rawIssuingDate)
                    .withFullDateOfIssue(issuingDate)
                    .withInterpretedDateOfIssue(MrzFormatUtils.formatDate(issuingDate, sdfView, ""))
                    .withDateOfExpiry(rawExpiryDate)
                    .withFullDateOfExpiry(expiryDate)
                    .withInterpretedDateOfExpiry(MrzFormatUtils.formatDate(expiryDate, sdfView, ""))
                    .withIssuingAuthority(mrz.getIssuingAuthority())
                    .withPlaceOfBirth(mrz.getPlaceOfBirth())
                    .withPlaceOfBirthAlt(mrz.getPlaceOfBirth());

            List<CategoryEntry> categories = mrzSource.getCategories();
            // Cleared first so that categories from the initial content, or from an earlier build,
            // are replaced rather than duplicated.
            builder = builder.clearCategories();
            for (CategoryEntry entry : categories) {
                String categoryCode = entry.getCategory().toString();

                Date categoryDateOfIssue = null;
                // Category dates are optional: a null or empty date is not parsed and leaves both
                // the Date and its display string empty.
                if (entry.getDateOfIssue() != null && !entry.getDateOfIssue().isEmpty()) {
                    try {
                        categoryDateOfIssue = sdfIn.parse(entry.getDateOfIssue());
                    } catch (ParseException ex) {
                        LOG.log(Level.WARNING, "Parse error in date of issue", ex);
                    }
                }
                String rawCategoryDateOfIssue = MrzFormatUtils.reorderDateDmyToYmd(entry.getDateOfIssue());

                Date categoryDateOfExpiry = null;
                if (entry.getDateOfExpiry() != null && !entry.getDateOfExpiry().isEmpty()) {
                    try {
                        categoryDateOfExpiry = sdfIn.parse(entry.getDateOfExpiry());
                    } catch (ParseException ex) {
                        LOG.log(Level.WARNING, "Parse error in date of expiry", ex);
                    }
                }
                String rawCategoryDateOfExpiry = MrzFormatUtils.reorderDateDmyToYmd(entry.getDateOfExpiry());

                String fullCategoryDateOfIssue = categoryDateOfIssue == null ? "" : MrzFormatUtils.formatDate(categoryDateOfIssue, sdfView, "");
                String fullCategoryDateOfExpiry = categoryDateOfExpiry == null ? "" : MrzFormatUtils.formatDate(categoryDateOfExpiry, sdfView, "");

                CategoryInfo categoryInfo = new CategoryInfo(categoryCode,
                        rawCategoryDateOfIssue,
                        categoryDateOfIssue,
                        fullCategoryDateOfIssue,
                        rawCategoryDateOfExpiry,
                        categoryDateOfExpiry,
                        fullCategoryDateOfExpiry);

                builder = builder.withCategory(categoryInfo);
            }

        } catch (Exception e) {
            // Any other failure abandons the rest of this step; fields and categories already
            // applied stay.
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e);
        }
    }

    private void interpretPersonalData() {
        if (personalDataSource == null) {
            return;
        }
        try {
            // DG11 fields are looked up by their tag number
            String personalNumber = personalDataSource.getField(128);
            // A null field leaves the builder's current value in place, such as a place of birth
            // taken from the MRZ.
            if (personalNumber != null) {
                builder = builder.withPersonalNumber(personalNumber);
            }
            String placeOfBirth = personalDataSource.getField(135);
            if (placeOfBirth != null) {
                builder = builder.withPlaceOfBirth(placeOfBirth);
            }
            String countryOfBirth = personalDataSource.getField(136);
            if (countryOfBirth != null) {
                builder.withCountryOfBirth(countryOfBirth);
            }
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", ex);
        }
    }

    private void interpretSecurityData() {
        if (securityDataSource == null) {
            return;
        }
        try {
            // Both security values come from the group and are set in one chain.
            builder = builder.withSAIString(securityDataSource.getSaiString())
                    .withSAIType(securityDataSource.getSaiType());

        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", ex);
        }
    }

    private void interpretSignature() {
        if (signatureSource == null) {
            return;
        }
        try {
            // Width and height are given as 0; the image bytes are wrapped in a stream together
            // with the group's MIME type.
            Image image = new Image(0, 0, signatureSource.getMimeType(), new ByteArrayInputStream(signatureSource.getImageData()));
            // Earlier signature images are removed, so the content holds only this one.
            builder = builder.clearSignatureImages().withSignatureImage(image);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG5", ex);
        }
    }

    private void interpretFaces() {
        if (faceSource == null) {
            return;
        }
        try {
            List<FaceInfo> faceInfos = faceSource.getFaceInfos();
            // With no face infos the method returns before clearing, so faces from the initial
            // content survive.
            if (faceInfos == null || faceInfos.isEmpty()) {
                LOG.info("No face infos in EF.DG6");
                return;
            }
            if (faceInfos.size() != 1) {
                LOG.info("Found " + faceInfos.size() + " face infos in EF.DG6");
            }

            // Cleared only once there are infos to replace them. Every image of every face info is
            // then added; more than one info is only logged.
            this.builder = this.builder.clearFaceImages();
            for (FaceInfo fi : faceInfos) {
                for (FaceImage image : MrzFormatUtils.readFaceImages(fi, verifyFaces)) {
                    builder = builder.withFaceImage(image);
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG6", ex);
        }
    }

    /**
     * Can be called more than once. Each call applies every step again to the same builder, where
     * clearing categories, signatures and faces keeps them from doubling.
     */
    public EDLDocumentContent build() {
        applyLdsInfo();
        interpretMrz();
        interpretSignature();
        interpretFaces();
        // Runs after interpretMrz, so a DG11 place of birth replaces the MRZ value in
        // withPlaceOfBirth, while the Alt field keeps the MRZ value.
        interpretPersonalData();
        interpretSecurityData();

        return builder.build();
    }

}
