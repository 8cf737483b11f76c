/*
 * Decodes one version entry, a sequence of tagged fields, into its EDL number, first-issued and
 * invalid dates, chip and read-location enums, access control limitations and validity ranges.
 * isValidAt then decides whether the version applies to a given document. All decoding happens in
 * the constructor, and no method of the class reassigns a field afterwards. equals and hashCode
 * let DocumentInfo keep versions in a HashSet.
 */
package app.docmetadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

public class DocumentVersion {
	private static final Logger LOG = Logger.getLogger("nl.galtatia.docmetadata");

	/**
	 * Never null after construction; it becomes an empty set when no ranges are given.
	 */
	private Set<ValidityRange> validity;
    /**
     * -1 when tag 1 is absent.
     */
    private int edlVersionNumber;
	private String firstIssuedDate;
	private String invalidDate;
	/**
	 * This Boolean and each enum field stay null when their tag is absent.
	 */
	private Boolean extendedLengthApduFallback;
	private ChipSupport chipSupport;
	private ReadLocation readLocation;
	private PaceBacStatus accessControlLimitation;
	private PaceBacStatus accessControlLimitationAndroid;
	private PaceBacStatus accessControlLimitationIos;

	/**
	 * First gathers every tagged element into a map keyed by tag number, so field order is free
	 * and a repeated tag keeps its last value; then decodes each known tag and ignores the rest.
	 * An unknown enum code makes fromCode throw NumberFormatException, failing the whole
	 * constructor.
	 */
	DocumentVersion(ASN1Object obj) {
		Iterator<ASN1Encodable> it = ((ASN1Sequence) obj).iterator();
		Map<Integer, ASN1Primitive> map = new HashMap<>();

		while (it.hasNext()) {
			ASN1Encodable encodable = (ASN1Encodable) it.next();
			if (encodable instanceof ASN1TaggedObject) {
				ASN1TaggedObject to = ASN1TaggedObject.getInstance(encodable);
				int code = to.getTagNo();
				// Context tag 8 is read as an implicitly tagged SET, universal tag 17 in ASN.1,
				// because its content has no SET header of its own.
				if ((code == 8) && (to.getTagClass() == BERTags.CONTEXT_SPECIFIC)) {
					ASN1Primitive primitive = ((ASN1Primitive) to.getBaseUniversal(false, 17));
					map.put(code, primitive);
				} else {
					// Every other tag, of any class, is unwrapped to its base object.
					ASN1Primitive o = to.getBaseObject().toASN1Primitive();
					map.put(code, o);
				}
			} else if (encodable instanceof ASN1Set) {
				LOG.warning("Found untagged set in document version");
				this.validity = parseValidity((ASN1Set) encodable);
			} else {
				throw new IllegalArgumentException("Unexpected object " + encodable.getClass().getCanonicalName());
			}
		}

		if (map.get(1) != null) {
			// Only the first octet counts, masked to 0..255, so 0xFF gives 255 rather than -1; an
			// empty octet string throws ArrayIndexOutOfBoundsException.
			edlVersionNumber = ((ASN1OctetString) map.get(1)).getOctets()[0] & 0xff;
		} else {
			edlVersionNumber = -1;
		}

		if (map.get(2) != null) {
			this.firstIssuedDate = Asn1Decoder.decodeUtf8((ASN1Encodable) map.get(2));
		}

		if (map.get(3) != null) {
			this.invalidDate = Asn1Decoder.decodeUtf8((ASN1Encodable) map.get(3));
		}

		if (map.get(4) != null) {
			this.chipSupport = ChipSupport.fromCode(Asn1Decoder.decodeInt((ASN1Encodable) map.get(4)));
		}

		if (map.get(5) != null) {
			this.readLocation = ReadLocation.fromCode(Asn1Decoder.decodeInt((ASN1Encodable) map.get(5)));
		}

		if (map.get(6) != null) {
			this.accessControlLimitation = PaceBacStatus.fromCode(Asn1Decoder.decodeInt((ASN1Encodable) map.get(6)));
		}

		if (map.get(7) != null) {
			this.extendedLengthApduFallback = Asn1Decoder.decodeBoolean((ASN1Encodable) map.get(7));
		}

		// A tagged validity set replaces one read from an untagged set.
		if (map.get(8) != null) {
			if (this.validity != null) {
				LOG.warning("Overwriting validity");
			}
			this.validity = parseValidity((ASN1Object) map.get(8));
		}
		// isValidAt calls isEmpty on this set, so it must not be left null.
		if (this.validity == null) {
			this.validity = Collections.emptySet();
		}

		if (map.get(9) != null) {
			this.accessControlLimitationIos = PaceBacStatus.fromCode(Asn1Decoder.decodeInt((ASN1Encodable) map.get(9)));
		}

		if (map.get(10) != null) {
			this.accessControlLimitationAndroid = PaceBacStatus.fromCode(Asn1Decoder.decodeInt((ASN1Encodable) map.get(10)));
		}
	}

	/**
	 * Equal ValidityRange objects collapse into a single entry.
	 */
	private static Set<ValidityRange> parseValidity(ASN1Object o) {
		List<ASN1Encodable> encodables = Asn1Decoder.toList(o);
		Set<ValidityRange> validitySet = new HashSet<>();
		for (ASN1Encodable obj : encodables) {
			validitySet.add(new ValidityRange((ASN1Object) obj));
		}
		return validitySet;
	}

	/**
	 * Compares all ten fields, the same ones hashCode mixes, so DocumentInfo's HashSet treats
	 * versions consistently.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DocumentVersion other = (DocumentVersion) obj;
		if (accessControlLimitation != other.accessControlLimitation)
			return false;
		if (chipSupport != other.chipSupport)
			return false;
		if (edlVersionNumber != other.edlVersionNumber)
			return false;
		if (firstIssuedDate == null) {
			if (other.firstIssuedDate != null)
				return false;
		} else if (!firstIssuedDate.equals(other.firstIssuedDate))
			return false;
		if (invalidDate == null) {
			if (other.invalidDate != null)
				return false;
		} else if (!invalidDate.equals(other.invalidDate))
			return false;
		if (extendedLengthApduFallback == null) {
			if (other.extendedLengthApduFallback != null)
				return false;
		} else if (!extendedLengthApduFallback.equals(other.extendedLengthApduFallback))
			return false;
		if (readLocation != other.readLocation)
			return false;
		if (validity == null) {
			if (other.validity != null)
				return false;
		} else if (!validity.equals(other.validity))
			return false;
		if (accessControlLimitationIos != other.accessControlLimitationIos)
			return false;
		if (accessControlLimitationAndroid != other.accessControlLimitationAndroid)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accessControlLimitation == null) ? 0 : accessControlLimitation.hashCode());
		result = prime * result + ((chipSupport == null) ? 0 : chipSupport.hashCode());
		result = prime * result + (int) (edlVersionNumber);
		result = prime * result + ((firstIssuedDate == null) ? 0 : firstIssuedDate.hashCode());
		result = prime * result + ((invalidDate == null) ? 0 : invalidDate.hashCode());
		result = prime * result + ((extendedLengthApduFallback == null) ? 0 : extendedLengthApduFallback.hashCode());
		result = prime * result + ((readLocation == null) ? 0 : readLocation.hashCode());
		result = prime * result + ((validity == null) ? 0 : validity.hashCode());
		result = prime * result + ((accessControlLimitationIos == null) ? 0 : accessControlLimitationIos.hashCode());
		result = prime * result + ((accessControlLimitationAndroid == null) ? 0 : accessControlLimitationAndroid.hashCode());
		return result;
	}

	/**
	 * Decides whether this version applies given a reference date and a document date; an
	 * unparseable first-issued or invalid date is logged and treated as absent.
	 */
	public boolean isValidAt(Date referenceDate, Date documentDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		Set<ValidityRange> dv_validity = getValidity();

		Date issuedDate = null;
		if (firstIssuedDate != null) {
			try {
				issuedDate = sdf.parse(firstIssuedDate);
			} catch (ParseException e) {
				LOG.warning("Unable to parse first issued date: " + firstIssuedDate);
			}
		}

		// If there are no requirements regarding validity, then simply check whether the
		// document version was first issued before the document date.
		if (dv_validity.isEmpty()) {
			// With no ranges, a missing document date or first-issued date accepts the version,
			// and the reference date plays no part.
			if ((documentDate == null) || (issuedDate == null)) {
				return true;
			}
			// Strictly after: a document date equal to the first-issued date is rejected.
			return documentDate.after(issuedDate);
		}

		// With ranges present, both dates are required.
		if ((referenceDate == null) || (documentDate == null)) {
			return false;
		}

		Calendar referenceDateCal = Calendar.getInstance();
		referenceDateCal.setTime(referenceDate);

		Date invalidDate = null;
		if (this.invalidDate != null) {
			try {
				invalidDate = sdf.parse(this.invalidDate);
			} catch (ParseException e) {
				LOG.warning("Unable to parse invalid date: " + this.invalidDate);
			}
		}

		// Ranges are tried in set iteration order, and the first whose age range contains the
		// computed age decides the result, so overlapping ranges are not combined.
		for (ValidityRange vr : dv_validity) {
			ValidityDuration duration = vr.getMaxValidity();
			int durationInMonths = (duration != null) ? duration.totalMonths() : 0;

			Calendar documentDateCal = Calendar.getInstance();

			documentDateCal.setTime(documentDate);
			// Shifts the document date back by the range's maximum validity, 0 months when none is
			// given; the shifted date is both validUntil and the base for the age.
			documentDateCal.add(Calendar.MONTH, -durationInMonths);
			Date validUntil = documentDateCal.getTime();

			// Full years from the reference date to the shifted date: the year difference, minus
			// one when the reference month and day fall later in the year. Example: document date
			// 2030-06-15 with 120 months gives 2020-06-15, and a reference date of 2000-08-01
			// gives 20, then 19 because August is after June.
			int age = documentDateCal.get(Calendar.YEAR) - referenceDateCal.get(Calendar.YEAR);
			if (referenceDateCal.get(Calendar.MONTH) > documentDateCal.get(Calendar.MONTH) || //
					(referenceDateCal.get(Calendar.MONTH) == documentDateCal.get(Calendar.MONTH)
							&& referenceDateCal.get(Calendar.DATE) > documentDateCal.get(Calendar.DATE))) {
				age--;
			}
			if (vr.isAgeInRange(age)) {
				// validUntil must not be before issuedDate, and must be before invalidDate
				// if one is defined.
				if ((issuedDate == null) || validUntil.after(issuedDate) || validUntil.equals(issuedDate)) {
					if ((invalidDate == null)
							|| !(invalidDate.before(validUntil) || invalidDate.equals(validUntil))) {
						return true;
					}
				}
				// A matching age with a failed date check rejects at once, even if a later range
				// would also cover the age.
				return false;
			}
		}
		// No range covers the age.
		return false;
	}

	@Override
	public String toString() {
		return "DocumentVersion [" +
				"edlVersionNumber: " + edlVersionNumber + ", " +
				"firstIssuedDate: " + (firstIssuedDate == null ? "null" : firstIssuedDate) + ", "
				+ "invalidDate: " + (invalidDate == null ? "null" : invalidDate) + ", "
				+ "chipSupport: " + chipSupport + ", "
				+ "readLocation: " + readLocation + ", "
				+ "accessControlLimitation: " + accessControlLimitation + ", "
				+ "isExtendedLengthAPDUFallbackSupported: " + extendedLengthApduFallback + ", "
				+ "validity: " + validity + ", "
				+ "accessControlLimitationIOS: " + accessControlLimitationIos + ", "
				+ "accessControlLimitationAndroid: " + accessControlLimitationAndroid + "]";
	}

	/**
	 * Returns the tag 6 value, null when that tag is absent.
	 */
	@Deprecated
	public PaceBacStatus getAccessControlLimitation() {
		return accessControlLimitation;
	}

	public PaceBacStatus getAccessControlLimitationAndroid() {
		return accessControlLimitationAndroid;
	}

	public ChipSupport getChipSupport() {
		return chipSupport;
	}

	public int getEdlVersionNumber() {
		return edlVersionNumber;
	}

	public String getFirstIssuedDate() {
		return firstIssuedDate;
	}

	public ReadLocation getReadLocation() {
		return readLocation;
	}

	public Set<ValidityRange> getValidity() {
		return validity;
	}

	public Boolean getExtendedLengthApduFallback() {
		return extendedLengthApduFallback;
	}
}
