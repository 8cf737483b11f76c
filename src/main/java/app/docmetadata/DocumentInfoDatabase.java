/*
 * Loads document-info records from one ASN.1 stream at construction and answers lookups by
 * document code and issuing country. Each lookup first narrows the records with matchesName. It
 * then asks each record in load order for a version, either by EDL version number or by two short
 * date strings parsed with MrzFormatUtils, and returns the first hit or null. The creation
 * timestamp is optional in the input and is held as -1 when missing.
 */
package app.docmetadata;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;

import app.passport.MrzFormatUtils;

public class DocumentInfoDatabase {
	private static final Logger LOG = Logger.getLogger("nl.galtatia.docmetadata");

	/**
	 * -1 when the input carries no timestamp element.
	 */
	private long creationTimestamp;
	private final List<DocumentInfo> documentInfos;

	/**
	 * Uses an ASN1InputStream as is and wraps any other stream; in both cases the caller's stream
	 * is closed before the constructor returns or throws.
	 */
	public DocumentInfoDatabase(InputStream is) throws IOException {
		ASN1InputStream asn1Stream;
		if (is instanceof ASN1InputStream) {
			asn1Stream = (ASN1InputStream) is;
		} else {
			asn1Stream = new ASN1InputStream(is);
		}
		try {
			ASN1Sequence seq = (ASN1Sequence) asn1Stream.readObject();

			ASN1Encodable obj0 = seq.getObjectAt(0);
			// The first element's type picks the layout: a sequence means the top-level sequence
			// is itself the list of records; otherwise element 0 is the timestamp and element 1
			// holds the list.
			if (obj0 instanceof ASN1Sequence) {
				this.creationTimestamp = -1L;
				this.documentInfos = parseDocumentInfos(seq);
			} else {
				this.creationTimestamp = Asn1Decoder.decodeTimestamp(obj0);

				ASN1Sequence documentInfosSeq = (ASN1Sequence) seq.getObjectAt(1);
				this.documentInfos = parseDocumentInfos(documentInfosSeq);
			}

		} finally {
			// Close errors are only logged at FINE, so they neither mask a parse exception nor
			// fail a load that succeeded.
			try {
				asn1Stream.close();
			} catch (IOException e) {
				LOG.log(Level.FINE, "Error closing stream", e);
			}
		}
	}

	/**
	 * Returns the newest matching version from the first record, in load order, that has any
	 * match.
	 */
	private static DocumentVersion findVersionInInfos(int edlVersionNumber, List<DocumentInfo> docInfos) {
		for (DocumentInfo docInfo : docInfos) {
			DocumentVersion docVersion = docInfo.findVersionByEdl(edlVersionNumber);
			if (docVersion != null) {
				return docVersion;
			}
		}
		return null;
	}

	private DocumentVersion findVersion(String docCode, String iss, String validityDate, String documentDate,
			int edlVersionNumber) {
		// Any negative number selects the date search, so findVersionByEdl with -1 lands here with
		// null dates and yields null.
		if (edlVersionNumber < 0) {
			return findVersionByDate(validityDate, documentDate, getDocumentInfos(docCode, iss));
		}
		return findVersionInInfos(edlVersionNumber, getDocumentInfos(docCode, iss));
	}

	private static DocumentVersion findVersionByDate(String validityDate, String documentDate,
			List<DocumentInfo> docInfos) {
		// Both date strings are required; a missing one, or a ParseException, gives null rather
		// than an exception.
		if ((validityDate != null) && (documentDate != null)) {
			try {
				Date validityDateObj = MrzFormatUtils.parseShortDate(validityDate, 0);
				Date documentDateObj = MrzFormatUtils.parseShortDate(documentDate, 70);

				for (DocumentInfo docInfo : docInfos) {
					DocumentVersion v = docInfo.findVersionValidAt(validityDateObj, documentDateObj);
					if (v != null) {
						return v;
					}
				}
			} catch (ParseException e) {
				LOG.log(Level.WARNING, "Error parsing date", e);
			}
		}
		return null;
	}

	private static List<DocumentInfo> parseDocumentInfos(ASN1Sequence docInfosSeq) {
		List<DocumentInfo> dis = new ArrayList<>(docInfosSeq.size());
		for (ASN1Encodable obj : docInfosSeq) {
			dis.add(new DocumentInfo((ASN1Object) obj));
		}
		return dis;
	}

	public DocumentVersion findVersionByDates(String docCode, String iss, String validityDate, String documentDate) {
		return findVersion(docCode, iss, validityDate, documentDate, -1);
	}

	public DocumentVersion findVersionByEdl(String docCode, String iss, int edlVersionNumber) {
		return findVersion(docCode, iss, null, null, edlVersionNumber);
	}

	/**
	 * Builds a new list in load order, empty when nothing matches.
	 */
	public List<DocumentInfo> getDocumentInfos(String docCode, String iss) {
		List<DocumentInfo> requestedDocInfos = new ArrayList<>(documentInfos.size());
		for (DocumentInfo docInfo : documentInfos) {
			if ((matchesName(docCode, docInfo.getDocumentCode())) && (matchesName(iss, docInfo.getIssuingCountryCode()))) {
				requestedDocInfos.add(docInfo);
			}
		}
		return requestedDocInfos;
	}

	@Override
	public String toString() {
		return "DocumentInfoDatabase [" + "Creation timestamp: "
				+ (creationTimestamp < 0L ? "-" : Long.valueOf(this.creationTimestamp)) + "Document-infos: "
				+ documentInfos.size() + "]";
	}

	/**
	 * Compares after turning '<' into spaces, trimming and ignoring case, so "nld<<" matches
	 * "NLD"; a null matches only a null, so null is not a wildcard.
	 */
	private static boolean matchesName(String name, String n) {
		if (name == n) {
			return true; // Identical if both are null.
		}
		if ((name == null) || (n == null)) {
			return false;
		}
		name = name.replace("<", " ").trim();
		n = n.replace("<", " ").trim();
		return name.equalsIgnoreCase(n);
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}
}
