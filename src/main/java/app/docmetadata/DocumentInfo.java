/*
 * Holds one document type for one issuing country, decoded from an ASN.1 sequence, together with
 * its set of versions. Both finders filter the versions, either through DocumentVersion.isValidAt
 * or by exact EDL number. They then sort the matches with DATE_ORDER so the latest first-issued
 * date comes first, and return that one or null. The HashSet, equals and hashCode all rely on
 * DocumentVersion's own equality.
 */
package app.docmetadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;

public class DocumentInfo {
	private static final Logger LOG = Logger.getLogger("nl.galtatia.docmetadata");

	private final String issuingCountryCode;
	private final String documentCode;
	/**
	 * Equal versions collapse into one entry here, and iteration order is unspecified, which is
	 * why both finders sort their matches before picking one.
	 */
	private final Set<DocumentVersion> versions;

	/**
	 * Reads the three elements strictly in order: country code string, document code string, then
	 * the version set; an element of another type fails with ClassCastException.
	 */
	DocumentInfo(ASN1Object object) {
		Iterator<ASN1Encodable> iterator = ((ASN1Sequence) object).iterator();

		issuingCountryCode = ((ASN1String) iterator.next().toASN1Primitive()).getString();
		documentCode = ((ASN1String) iterator.next().toASN1Primitive()).getString();

		ASN1Set versionSet = (ASN1Set) iterator.next();

		versions = new HashSet<>(versionSet.size());

		for (ASN1Encodable obj : versionSet) {
			versions.add(new DocumentVersion((ASN1Object) obj));
		}
	}

    /**
     * Keeps every version that isValidAt accepts for both dates and returns the one with the
     * latest first-issued date, or null when none qualifies.
     */
    public DocumentVersion findVersionValidAt(Date validityDate, Date documentDate) {
        List<DocumentVersion> requestedVersions = new ArrayList<>(versions.size());

        for (DocumentVersion dv : versions) {
            if (dv.isValidAt(validityDate, documentDate)) {
                requestedVersions.add(dv);
            }
        }

        if (requestedVersions.isEmpty()) {
            return null;
        }

        Collections.sort(requestedVersions, DATE_ORDER);

        return (DocumentVersion) requestedVersions.get(0);
    }

    /**
     * Same selection as findVersionValidAt but on the exact EDL number; passing -1 matches
     * versions decoded without an EDL tag.
     */
    public DocumentVersion findVersionByEdl(int edlVersion) {
        List<DocumentVersion> requestedVersions = new ArrayList<>(versions.size());

        for (DocumentVersion dv : versions) {
            if (dv.getEdlVersionNumber() == edlVersion) {
                requestedVersions.add(dv);
            }
        }

        if (requestedVersions.isEmpty()) {
            return null;
        }
        Collections.sort(requestedVersions, DATE_ORDER);

        return (DocumentVersion) requestedVersions.get(0);
    }


	/**
	 * Sorts newest first: it subtracts dv1's date from dv2's and divides by the milliseconds in a
	 * day. For dv1 "20200102" and dv2 "20200101" the result is -1, so dv1 comes first. Dates less
	 * than a day apart give 0, and an unparseable date logs a warning and compares as equal.
	 */
	private final static Comparator<DocumentVersion> DATE_ORDER = new Comparator<DocumentVersion>() {
		@Override
		public int compare(DocumentVersion dv1, DocumentVersion dv2) {
			// A new formatter per call keeps this shared static comparator from sharing one
			// SimpleDateFormat, which is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				Date d1 = sdf.parse(dv2.getFirstIssuedDate());
				Date d2 = sdf.parse(dv1.getFirstIssuedDate());
				return (int) ((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000));
			} catch (ParseException e) {
				LOG.log(Level.WARNING, "Error parsing date", e);
			}
			return 0;
		}
	};

    /**
     * Equality covers both codes and the whole version set, the same fields hashCode mixes.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DocumentInfo other = (DocumentInfo) obj;
        if (documentCode == null) {
            if (other.documentCode != null)
                return false;
        } else if (!documentCode.equals(other.documentCode))
            return false;
        if (issuingCountryCode == null) {
            if (other.issuingCountryCode != null)
                return false;
        } else if (!issuingCountryCode.equals(other.issuingCountryCode))
            return false;
        if (versions == null) {
            if (other.versions != null)
                return false;
        } else if (!versions.equals(other.versions))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((documentCode == null) ? 0 : documentCode.hashCode());
        result = prime * result + ((issuingCountryCode == null) ? 0 : issuingCountryCode.hashCode());
        result = prime * result + ((versions == null) ? 0 : versions.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DocumentInfo [" +
                "issuingCountryCode: " + issuingCountryCode + ", " +
                "documentCode: " + documentCode + ", " +
                "versions: " + versions + "]";
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public String getIssuingCountryCode() {
        return issuingCountryCode;
    }
}
