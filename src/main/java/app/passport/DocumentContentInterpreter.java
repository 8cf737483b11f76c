/*
 * Fills an ICAODocumentContent from the data group files of an ICAO travel document. Callers hand
 * in the files through the chaining setters, each one optional, and then call interpret().
 * interpret() runs one step per file in a fixed order against a single builder field, which every
 * step reads and replaces. A step whose file is unset does nothing. A step that throws logs a
 * warning and stops, keeping what it already wrote. Because later steps overwrite earlier ones,
 * EF.DG11 values for the name and personal number take precedence over those from the MRZ in
 * EF.DG1.
 */
package app.passport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;
import nl.galtatia.mrtd.model.Image;

import org.jmrtd.lds.icao.MRZInfo;

import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.DisplayedImageInfo;

public final class DocumentContentInterpreter {

	private static final Logger log = Logger.getLogger("nl.galtatia.mrtd");
	private COMFile ldsSource;
	private DG1File mrzSource;
	private DG2File faceSource;
	private DG11File personalDetailsSource;
	private DG12File issuanceSource;
	private SODFile ldsVersionInfo;
	/**
	 * Parses the yyyyMMdd dates of EF.DG11 and EF.DG12. SimpleDateFormat keeps parse state between
	 * calls, so one interpreter must not run interpret() from several threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Accumulates all results. Each builder call's return value is stored back here, so every step
	 * sees the previous steps' output.
	 */
	private ICAODocumentContentBuilder builder;
	/**
	 * Passed on to MrzFormatUtils.readFaceImages to decide whether face image data is decoded.
	 */
	private boolean decodeImages;

	/**
	 * Constructs an interpreter for DocumentContent objects.
	 */
	public DocumentContentInterpreter() {
		// Seeds the builder from a new ICAODocumentContent and keeps image decoding on.
		this(new ICAODocumentContent());
	}

	/**
	 * Interprets LDS Info.
	 */
	private void interpretLdsInfo() {
		// Either COM or SOD is enough to proceed; each value below falls back from the SOD to the
		// COM.
		if (ldsSource == null && ldsVersionInfo == null) {
			return;
		}
		{ // DG numbers
            List<Integer> dataGroupNumbers = DocumentFiles.dataGroupNumbers(
                            DocumentType.ICAO_MRTD, ldsSource);
            List<Integer> sodDataGroupNumbers = DocumentFiles
                            .sodDataGroupNumbers(ldsVersionInfo);
            // The SOD list wins when it is non-null and non-empty; otherwise the list derived from
            // EF.COM is used. For example, SOD [1, 2, 11] is chosen over COM [1, 2].
            builder = builder
                            .withDataGroupNumbers((sodDataGroupNumbers != null && !sodDataGroupNumbers
                                            .isEmpty()) ? sodDataGroupNumbers : dataGroupNumbers);
		}
		{ // LDS version
            String ldsFromSource = (ldsSource != null) ? ldsSource
                            .getLDSVersion() : null;
            String ldsFromFile = (ldsVersionInfo != null) ? ldsVersionInfo
                            .getLDSVersion() : null;
            // The same rule applies to the LDS version: a non-empty SOD value, else the COM value,
            // which is itself null when no COM file is set.
            builder = builder
                            .withLDSVersion((ldsFromFile != null && !ldsFromFile
                                            .isEmpty()) ? ldsFromFile : ldsFromSource);
		}
		{ // Unicode version
            String unicodeFromSource = (ldsSource != null) ? ldsSource
                            .getUnicodeVersion() : null;
            String unicodeFromFile = (ldsVersionInfo != null) ? ldsVersionInfo
                            .getUnicodeVersion() : null;
            builder = builder
                            .withUnicodeVersion((unicodeFromFile != null && !unicodeFromFile
                                            .isEmpty()) ? unicodeFromFile : unicodeFromSource);
		}
	}


    /**
     * Sets the name of the holder from the full name and, when the full name
     * starts with the MRZ primary identifier, also the primary and secondary
     * identifiers.
     */
    private void interpretHolderName(final String primary,
                    final String secondary, final String fullName) {
             // fullName must be non-null, and both callers check this. A name without '<' fillers
             // is taken as already readable, and the identifiers are left as they were.
             if (!fullName.contains("<")) {
		        builder = builder.withNameOfHolder(fullName);
             } else {
                // Rebuilds the MRZ form of the primary identifier (upper case, spaces as '<') to
                // test whether the full name starts with it. A null primary gives "", which every
                // name starts with.
                final String primaryMRZ = MrzFormatUtils.toMrzName((primary != null ? primary
                                : ""));
                // formatName with false turns the "<<" separator into ", ", so "DOE<<JOHN<PAUL"
                // becomes "DOE, JOHN PAUL".
                builder = builder.withNameOfHolder(MrzFormatUtils.formatName(
                                fullName, false));
                if (secondary == null
                                || (!secondary.endsWith("<")
                                && fullName.startsWith(primaryMRZ))) {
                    // Splits at the first "<<". For "DOE<<JOHN<PAUL" the primary is "DOE", and the
                    // remainder from index 3, "<<JOHN<PAUL", formats to "JOHN PAUL".
                    final String primaryIdentifier = MrzFormatUtils.formatName(fullName.split("<<")[0],
                                    true);
                    final String secondaryIdentifier = MrzFormatUtils.formatName(
                                    fullName.substring(primaryIdentifier.length()), true);
                    builder = builder.withPrimaryIdentifier(primaryIdentifier)
                                    .withSecondaryIdentifier(secondaryIdentifier);
                }
             }
        }
        

	/**
	 * Interprets MRZ.
	 */
	private void interpretMrz() {
		if (mrzSource == null) {
			return;
		}

		try {
			final MRZInfo mrz = mrzSource.getMRZInfo();
			// The century window starts 100 years before now, so two-digit years resolve into the
			// last hundred years, e.g. 85 to 1985. A partial date such as "85<<<<" fails the full
			// parse and goes to formatPartialDate, giving "00.00.1985".
			final String interpretedDateOfBirth = MrzFormatUtils.formatYymmdd(mrz.getDateOfBirth(), new Date(), "dd.MM.yyyy");
			final String primaryMRZ = MrzFormatUtils.formatName(mrz.getPrimaryIdentifier(), true);
			final String secondaryMRZ = MrzFormatUtils.formatName(mrz.getSecondaryIdentifier(), true);
			// MRZ identifiers fill both the MRZ-specific fields and the general ones, which
			// EF.DG11 may later replace. The expiry date is moved forward in 100-year steps until
			// it is no longer before the interpreted birth date. Newlines are removed so the MRZ
			// lines are joined into one string.
			this.builder =
					builder
							.withMRZPrimaryIdentifier(primaryMRZ)
							.withMRZSecondaryIdentifier(secondaryMRZ)
							.withPrimaryIdentifier(primaryMRZ)
							.withSecondaryIdentifier(secondaryMRZ)
							.withNameOfHolder(MrzFormatUtils.formatFullName(mrz.getPrimaryIdentifier(), mrz.getSecondaryIdentifier()))
							.withDateOfBirth(mrz.getDateOfBirth())
							.withInterpretedDateOfBirth(interpretedDateOfBirth)
							.withInterpretedNationality(MrzFormatUtils.getNationalityName(mrz.getNationality()))
							.withGender(MrzFormatUtils.toIcaoGender(mrz.getGender()))
							.withDocumentCode(mrz.getDocumentCode())
							.withPersonalNumber(mrz.getPersonalNumber())
							.withDocumentNumber(mrz.getDocumentNumber())
							.withIssuingCountry(mrz.getIssuingState())
							.withInterpretedIssuingCountry(MrzFormatUtils.getCountryName(mrz.getIssuingState()))
							.withDateOfExpiry(mrz.getDateOfExpiry())
							.withInterpretedDateOfExpiry(MrzFormatUtils.formatDateOfBirth(mrz.getDateOfExpiry(), new Date(), interpretedDateOfBirth, "dd.MM.yyyy"))
							.withNationality(mrz.getNationality())
							.withInterpretedNationality(MrzFormatUtils.getNationalityName(mrz.getNationality()))
							.withMRZString(mrz.toString().replaceAll("\n", ""))
			;
		} catch (Exception ex) {
			// Any failure, such as a null MRZInfo, ends the step before the chain's result is
			// assigned to this.builder.
			log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", ex);
		}
	}

    /**
     * Copies EF.DG11 fields one by one. The personal number, the three list fields and the full
     * date of birth are set only when non-empty; the other strings are set whenever non-null. This
     * step runs after interpretMrz, so its values replace the MRZ-derived ones.
     */
    private void interpretPersonalDetails() {
	if (personalDetailsSource == null) {
	    return;
	}

	try {
	    {
		String pn = personalDetailsSource.getPersonalNumber();
		if (pn != null && !pn.isEmpty()) {
		    this.builder = builder.withPersonalNumber(pn);
		}
	    }
	    {
		String custodianInformation = personalDetailsSource.getCustodyInformation();
		if (custodianInformation != null) {
		    this.builder = builder.withCustodianInformation(custodianInformation);
		}
	    }
	    {
		String nameOfHolder = personalDetailsSource.getNameOfHolder();
		if (nameOfHolder != null) {
		    // Without EF.DG1 no primary identifier is known, so interpretHolderName splits the
		    // full name at its first "<<". With EF.DG1, the secondary argument is the MRZ name
		    // rebuilt as primary<<secondary.
		    if (mrzSource == null) {
			interpretHolderName(null, null, nameOfHolder);
		    } else {
			String primary = mrzSource.getMRZInfo().getPrimaryIdentifier();
			String secondary = mrzSource.getMRZInfo().getSecondaryIdentifier();
			interpretHolderName(primary, primary + (secondary != null ? "<<" + secondary : ""), nameOfHolder);
		    }
		}
	    }
	    {
		String fullDateOfBirth = personalDetailsSource.getFullDateOfBirth();
		if (fullDateOfBirth != null && !fullDateOfBirth.isEmpty()) {
		    // A bad date drops only this field; this inner catch lets the remaining fields still
		    // be read.
		    try {
			Date d = dateFormat.parse(fullDateOfBirth);
			if (d != null) {
			    this.builder = builder.withFullDateOfBirth(d);
			}
		    } catch (Exception e) {
			log.log(Level.WARNING, "Unable to parse full date of birth " + fullDateOfBirth, e);
		    }
		}
	    }
	    {
		List<String> otherNames = personalDetailsSource.getOtherNames();
		if (otherNames != null && !otherNames.isEmpty()) {
		    this.builder = builder.withOtherNames(otherNames);
		}
	    }
	    {
		List<String> permanentAddress = personalDetailsSource.getPermanentAddress();
		if (permanentAddress != null && !permanentAddress.isEmpty()) {
		    this.builder = builder.withPermanentAddress(permanentAddress);
		}
	    }
	    {
		List<String> placeOfBirth = personalDetailsSource.getPlaceOfBirth();
		if (placeOfBirth != null && !placeOfBirth.isEmpty()) {
		    this.builder = builder.withPlaceOfBirth(placeOfBirth);
		}
	    }
	    {
		String profession = personalDetailsSource.getProfession();
		if (profession != null) {
		    this.builder = builder.withProfession(profession);
		}
	    }
	    {
		String telephone = personalDetailsSource.getTelephone();
		if (telephone != null) {
		    this.builder = builder.withTelephone(telephone);
		}
	    }
	    {
		String title = personalDetailsSource.getTitle();
		if (title != null) {
		    this.builder = builder.withTitle(title);
		}
	    }
	} catch (Exception ex) {
	    log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", ex);
	}
    }

    /**
     * Copies the EF.DG12 date of issue and issuing authority, with the same skip-on-null and
     * log-on-failure pattern.
     */
    private void interpretIssuance() {
	if (issuanceSource == null) {
	    return;
	}

	try {
	    {
		String dateOfIssue = issuanceSource.getDateOfIssue();
		if (dateOfIssue != null) {
		    // The raw value is stored before parsing, so it survives a parse failure.
		    this.builder = builder.withDateOfIssue(dateOfIssue);
		    try {
			Date d = dateFormat.parse(dateOfIssue);
			if (d != null) {
			    // Reformats as dd.MM.yyyy; formatDate returns the null default instead of throwing
			    // if formatting fails.
			    String interpretedDateOfIssue = MrzFormatUtils.formatDate(d, new SimpleDateFormat("dd.MM.yyyy"), null);
			    this.builder = builder.withDateOfIssue(dateOfIssue)
					    .withInterpretedDateOfIssue(interpretedDateOfIssue);
			}
		    } catch (Exception e) {
			log.log(Level.WARNING, "Unable to parse full date of issue " + dateOfIssue, e);
		    }
		}
	    }

	    {
		String issuingAuthority = issuanceSource.getIssuingAuthority();
		if (issuingAuthority != null) {
		    this.builder = builder.withIssuingAuthority(issuingAuthority);
		}
	    }
	} catch (Exception ex) {
	    log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", ex);
	}
    }

	/**
	 * Interprets the face images.
	 */
	private void interpretFaces() {
		if (faceSource == null) {
			return;
		}

		try {
            List<FaceInfo> faceInfos = faceSource.getFaceInfos();

			// Returning before clearFaceImages keeps any faces from the constructor's content when
			// DG2 has none.
			if (faceInfos == null || faceInfos.isEmpty()) {
				log.info("No face infos in EF.DG2");
				return;
			}
			if (faceInfos.size() != 1) {
				log.info("Found " + faceInfos.size() + " face infos in EF.DG2");
			}

			// Cleared so that faces are not duplicated when the seeded content already has some or
			// interpret() runs again.
			this.builder = builder.clearFaceImages();
            for (final FaceInfo faceInfo : faceInfos) {
				// Each FaceInfo can hold several images. readFaceImages returns a non-null list
				// and skips images that fail to read.
				List<FaceImage> faceImages = MrzFormatUtils.readFaceImages(faceInfo, decodeImages);
				for (FaceImage faceImage : faceImages) {
					this.builder = builder.withFaceImage(faceImage);
				}
			}
		} catch (Exception ex) {
			// An exception partway through the loop leaves the faces added so far in the builder.
			log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG2", ex);
		}
	}

	/**
	 * Follows the same pattern as interpretFaces, for the displayed signature images of EF.DG7.
	 */
	private void interpretSignatures() {
		if (signatureSource == null) {
			return;
		}

		try {
            List<DisplayedImageInfo> signatureImages = signatureSource.getImages();
			if (signatureImages == null || signatureImages.isEmpty()) {
				log.info("No images in EF.DG7");
				return;
			}

			this.builder = builder.clearSignatureImages();
			for (DisplayedImageInfo signatureImage : signatureImages) {
				// Reads the whole image stream into memory and copies the width, height and MIME
				// type.
				Image image = new Image(signatureImage.getImageInputStream().readAllBytes(), signatureImage.getWidth(),
						signatureImage.getHeight(), signatureImage.getMimeType());
				this.builder = builder.withSignatureImage(image);
			}
		} catch (Exception ex) {
			log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG7", ex);
		}
	}

	/**
	 * Personal details and issuance must follow the MRZ step so their values win. The builder is
	 * never reset, so a second call builds on the first call's state.
	 */
	public ICAODocumentContent interpret() {
		interpretLdsInfo();
		interpretMrz();
		interpretFaces();
		interpretSignatures();
		interpretPersonalDetails();
		interpretIssuance();
		return builder.build();
	}

	public DocumentContentInterpreter(ICAODocumentContent content) {
		this(content, true);
	}

	public DocumentContentInterpreter(ICAODocumentContent content, boolean decodeImages) {
		// A null content starts from an empty builder. Otherwise the builder is seeded from the
		// content, so fields that no step touches keep its values.
		if (content == null) {
			this.builder = new ICAODocumentContentBuilder();
		} else {
			this.builder = new ICAODocumentContentBuilder(content);
		}
		this.decodeImages = decodeImages;
	}

	/**
	 * Each setter returns this for chaining. A source left unset or set to null makes its step a
	 * no-op.
	 */
	public DocumentContentInterpreter setLdsSource(COMFile ldsSource) {
		this.ldsSource = ldsSource;
		return this;
	}

	public DocumentContentInterpreter setMrzSource(DG1File mrzSource) {
		this.mrzSource = mrzSource;
		return this;
	}

    public DocumentContentInterpreter setPersonalDetailsSource(
		    DG11File personalDetailsSource) {
	this.personalDetailsSource = personalDetailsSource;
	return this;
    }

    public DocumentContentInterpreter setIssuanceSource(
		    DG12File issuanceSource) {
	this.issuanceSource = issuanceSource;
	return this;
    }

	public DocumentContentInterpreter setFaceSource(DG2File faceSource) {
		this.faceSource = faceSource;
		return this;
	}

	public DocumentContentInterpreter setSignatureSource(DG7File signatureSource) {
		this.signatureSource = signatureSource;
		return this;
	}

	/**
	 * Read by interpretSignatures; it is set through setSignatureSource.
	 */
	private DG7File signatureSource;
}
