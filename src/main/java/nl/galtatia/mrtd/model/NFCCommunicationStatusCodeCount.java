package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * This object is used for counting the occurrences of a given status code during the NFC process.
 * 
 */
public class NFCCommunicationStatusCodeCount implements Serializable {

	/**
	 * The serial version ID
	 */
	private static final long serialVersionUID = 564965L;

	/**
	 * Factory method for creating NFCCommunicationStatusCodeCount instances.
	 * 
	 * @param statusCode the status code to count
	 * @param count the number of occurrences
	 * @return a new NFCCommunicationStatusCodeCount instance, or null if the 
	 * statusCode is null or blank or count is less than 1
	 */
	public static NFCCommunicationStatusCodeCount of(String statusCode, int count) {
		// Bad input returns null instead of throwing, so callers must check the result. For
		// example, of(" 6982 ", 2) keeps "6982" with count 2, of("   ", 1) returns null, and
		// of("6982", 0) returns null.
		if(statusCode == null) {
			return null;
		}
		if(count < 1) {
			return null;
		}
		String trimmedStatusCode = statusCode.trim();
		if(trimmedStatusCode.isEmpty()) {
			return null;
		}
		return new NFCCommunicationStatusCodeCount(trimmedStatusCode, count);
	}
	
	/**
	 * Protected constructor
	 */
	protected NFCCommunicationStatusCodeCount(String statusCode, int count) {
		this.statusCode = statusCode;
		this.count = count;
	}
	
	/**
	 * Default constructor
	 */
	public NFCCommunicationStatusCodeCount() {
		// Leaves statusCode as "" and count as 0, a state that of refuses to create. The setters
		// do not check their values either.
		this.statusCode = "";
	}

	private String statusCode;
	private int count;

	/**
	 * @return the number of occurrences for the status code by this object
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the status code counted by this object
	 */
	public String getStatusCode() {
		return statusCode;
	}

	/**
	 * @param count the number of occurrences
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param statusCode the status code to count 
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
