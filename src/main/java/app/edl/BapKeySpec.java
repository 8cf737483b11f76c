/*
 * Carries an MRZ string as a JMRTD access key named BAP, and equality and hash depend only on that
 * string.
 */
package app.edl;

import java.io.UnsupportedEncodingException;

public class BapKeySpec implements org.jmrtd.AccessKeySpec {

	private String mrz;

	/**
	 * Leaves mrz null, so getKey returns null.
	 */
	protected BapKeySpec() {
		mrz = null;
	}

	@Override
	public byte[] getKey() {
		try {
			if (mrz == null) {
				return null;
			}
			// Drops the first and last characters, so "<ABC>" gives the UTF-8 bytes of "ABC"; a
			// string shorter than two characters makes substring throw.
			return mrz.substring(1, mrz.length() - 1).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported characters in MRZ string", e);
		}
	}

	public BapKeySpec(String mrz) {
		this.mrz = mrz;
	}

	public String getMrz() {
		return mrz;
	}

	@Override
	public String getAlgorithm() {
		return "BAP";
	}

	/** Two keys for the same MRZ are the same key (MRTDManager compares access keys by hash). */
	@Override
	public boolean equals(Object other) {
		return other instanceof BapKeySpec && java.util.Objects.equals(mrz, ((BapKeySpec) other).mrz);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(mrz);
	}
}
