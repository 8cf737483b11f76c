/*
 * A timestamped value object holding five nullable settings: a set of allowed Dimension sizes, a
 * Boolean flag, an Integer diligence and two strings for focus and scale mode. equals and hashCode
 * build on the Timestamped parent's versions and treat a null size set and an empty one as the
 * same value.
 */
package nl.galtatia.mrtd.model;

import java.util.Set;

import nl.galtatia.logging.data.Timestamped;

public class OCRConfiguration extends Timestamped<OCRConfiguration> {

	private static final long serialVersionUID = 1L;

	private Set<Dimension> allowedSizes;
	private Boolean defaultCorrectnessCriterionUsed;
	private Integer diligence;
	private String focusMode;
	private String scaleMode;

	/**
	 * Compares the Timestamped part first through super.equals, then requires the same runtime
	 * class, then checks each field in turn, comparing the remaining fields null-safely with
	 * equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		OCRConfiguration other = (OCRConfiguration) obj;
		// A null set and an empty set count as equal, so a configuration whose sizes were never
		// set equals one given an empty set when everything else matches.
		if (allowedSizes == null || allowedSizes.isEmpty()) {
			if (other.allowedSizes != null && !other.allowedSizes.isEmpty()) {
				return false;
			}
		} else if (other.allowedSizes == null || other.allowedSizes.isEmpty()) {
			// This branch is reached only when this side has at least one size and the other has
			// none, so the test always holds and the method returns false.
			if (allowedSizes != null && !allowedSizes.isEmpty()) {
				return false;
			}
		} else if (!allowedSizes.equals(other.allowedSizes)) {
			return false;
		}
		if (defaultCorrectnessCriterionUsed == null) {
			if (other.defaultCorrectnessCriterionUsed != null) {
				return false;
			}
		} else if (!defaultCorrectnessCriterionUsed.equals(other.defaultCorrectnessCriterionUsed)) {
			return false;
		}
		if (diligence == null) {
			if (other.diligence != null) {
				return false;
			}
		} else if (!diligence.equals(other.diligence)) {
			return false;
		}
		if (focusMode == null) {
			if (other.focusMode != null) {
				return false;
			}
		} else if (!focusMode.equals(other.focusMode)) {
			return false;
		}
		if (scaleMode == null) {
			if (other.scaleMode != null) {
				return false;
			}
		} else if (!scaleMode.equals(other.scaleMode)) {
			return false;
		}
		return true;
	}

	/**
	 * Mixes the parent hash with each field at factor 31; null and empty allowedSizes both add 0,
	 * which keeps the hash consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((allowedSizes == null || allowedSizes.isEmpty()) ? 0 : allowedSizes.hashCode());
		result = prime * result
				+ ((defaultCorrectnessCriterionUsed == null) ? 0 : defaultCorrectnessCriterionUsed.hashCode());
		result = prime * result + ((diligence == null) ? 0 : diligence.hashCode());
		result = prime * result + ((focusMode == null) ? 0 : focusMode.hashCode());
		result = prime * result + ((scaleMode == null) ? 0 : scaleMode.hashCode());
		return result;
	}

	/**
	 * Passes its own class to the Timestamped parent.
	 */
	public OCRConfiguration() {
		super(OCRConfiguration.class);
	}

	public Set<Dimension> getAllowedSizes() {
		return allowedSizes;
	}

	public Boolean getDefaultCorrectnessCriterionUsed() {
		return defaultCorrectnessCriterionUsed;
	}

	public Integer getDiligence() {
		return diligence;
	}

	public String getFocusMode() {
		return focusMode;
	}

	public String getScaleMode() {
		return scaleMode;
	}

	public void setAllowedSizes(Set<Dimension> allowedSizes) {
		this.allowedSizes = allowedSizes;
	}

	public void setDefaultCorrectnessCriterionUsed(Boolean defaultCorrectnessCriterionUsed) {
		this.defaultCorrectnessCriterionUsed = defaultCorrectnessCriterionUsed;
	}

	public void setDiligence(Integer diligence) {
		this.diligence = diligence;
	}

	/**
	 * @param focusMode focus mode
	 */
	public void setFocusMode(String focusMode) {
		this.focusMode = focusMode;
	}

	/**
	 * @param scaleMode scale mode
	 */
	public void setScaleMode(String scaleMode) {
		this.scaleMode = scaleMode;
	}

	@Override
	public String toString() {
		return "OCRConfiguration [allowedSizes=" + allowedSizes + ", defaultCorrectnessCriterionUsed="
				+ defaultCorrectnessCriterionUsed + ", diligence=" + diligence + ", focusMode=" + focusMode
				+ ", scaleMode=" + scaleMode + "]";
	}

}
