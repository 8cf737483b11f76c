package nl.galtatia.ocr.engine.mrz.icao;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Shared field logic for the icao MRZ layouts. Subclasses supply each field's getters, setters and
 * bitmaps.
 */
@Keep
public abstract class TDData extends MRZData {

	/**
	 * Each field is tested with the same flag that doAssumptions uses for it. The two date check
	 * digits pass false and every other field passes true, so keep both methods in step.
	 */
	@Override public boolean assumptionsCorrect() {
		return isNumeric(getDateOfBirth(), true) && isNumeric(getDateOfExpiry(), true) && isGender(getGender(), true)
				&& isAlpha(getIssuingCountry(), true) && isAlpha(getNationality(), true) && isAlpha(getName(), true)
				&& isNumeric(getDocumentNumberCheckDigit(), true)
				&& isNumeric(getDateOfBirthCheckDigit(), false) && isNumeric(getDateOfExpiryCheckDigit(), false);
	}

	/**
	 * Every field is rewritten through the interpretAs call that matches its test in
	 * assumptionsCorrect. A field added or dropped here must be added or dropped there too.
	 */
	@Override protected void doAssumptions() {
		setDateOfBirth(interpretAsNumeric(getDateOfBirth(), true));
		setDateOfExpiry(interpretAsNumeric(getDateOfExpiry(), true));
		setGender(interpretAsGender(getGender(), true));

		setIssuingCountry(interpretAsAlpha(getIssuingCountry(), true));
		setNationality(interpretAsAlpha(getNationality(), true));
		setName(interpretAsAlpha(getName(), true));
		setDocumentNumberCheckDigit(interpretAsNumeric(getDocumentNumberCheckDigit(), true));

		setDateOfBirthCheckDigit(interpretAsNumeric(getDateOfBirthCheckDigit(), false));
		setDateOfExpiryCheckDigit(interpretAsNumeric(getDateOfExpiryCheckDigit(), false));
	}

	@Deprecated protected boolean documentNumberCheckDigitScoreHigh(MRZField documentNumberCheckDigitField, MRZField optionalInfoField) {
		String number = getField(documentNumberCheckDigitField);
		String optionalData = getField(optionalInfoField);

		// Lands on the last non-'<' character before the final run of filler. For "78905<<<" that
		// is index 4 ('5'). With no '<' at all lr is -2, so no overflow is assumed.
		int lr = optionalData.lastIndexOf("<") - 1;
		while (lr > -1 && optionalData.charAt(lr) == '<') {
			lr--;
		}

		// A '<' check digit plus a character found above means the document number runs on into
		// the optional data, and that character is the real check digit.
		if (number.equals("<") && lr > -1) {
			MRZField secondCheckDigitScore = new MRZField(optionalInfoField.getLine(), optionalInfoField.getOffset() + lr, 1);
			return isScoreHigh(secondCheckDigitScore);
		} else {
			return isScoreHigh(documentNumberCheckDigitField);
		}
	}

	/**
	 * Uses the same overflow test as documentNumberCheckDigitScoreHigh, but here the overflowing
	 * digits are scored as well.
	 */
	@Deprecated protected boolean documentNumberScoreHigh(MRZField documentNumberScore, MRZField documentNumberCheckDigitField, MRZField optionalInfoField) {
		String number = getField(documentNumberCheckDigitField);
		String optionalData = getField(optionalInfoField);

		int rl = optionalData.lastIndexOf("<") - 1;
		while (rl > -1 && optionalData.charAt(rl) == '<') {
			rl--;
		}

		if (number.equals("<") && rl > -1) {
			// Covers the optional data from its start up to, but not including, the check digit at
			// rl.
			MRZField secondDocumentNumberCharScore = new MRZField(optionalInfoField.getLine(), optionalInfoField.getOffset(), rl);
			return isScoreHigh(documentNumberScore) && isScoreHigh(secondDocumentNumberCharScore);
		} else {
			return isScoreHigh(documentNumberScore);
		}
	}

	protected Bitmap getExtendedDocumentNumberBitmap(MRZField documentNumberCheckDigitField, MRZField optionalInfoField) {
		// The overflow length is the full document number length minus the first field's length.
		// For example 12 - 9 gives 3 characters from the start of the optional data.
		MRZField secondDocumentNumberCharScore = new MRZField(optionalInfoField.getLine(), optionalInfoField.getOffset(), this.getDocumentNumber().length()-documentNumberCheckDigitField.getLength());

		// Combine values together with separator and draw to bitmap
		Bitmap bitmapOne = getBitmapFromField(documentNumberCheckDigitField);
		Bitmap bitmapTwo = getBitmapFromField(secondDocumentNumberCharScore);

		// If either part fails to render, the result is null instead of a partial image.
		if (bitmapOne != null && bitmapTwo != null) {
			final float DISPLAY_DENSITY = Resources.getSystem().getDisplayMetrics().density;
			// The gap between the two parts is 3 dp, scaled by the system display density.
			int spaceBetween = Math.round(3 * DISPLAY_DENSITY);

			int totalWidth = bitmapOne.getWidth() + bitmapTwo.getWidth() + spaceBetween;
			int maxHeight = Math.max(bitmapOne.getHeight(), bitmapTwo.getHeight());
			// The canvas takes the first bitmap's config and is filled white, so the area beside
			// the shorter part is not left transparent.
			Bitmap bitmap = Bitmap.createBitmap(totalWidth, maxHeight, bitmapOne.getConfig());

			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);

			// Each part is centred vertically within the taller height.
			int topOne = Math.round(bitmap.getHeight() / 2f - bitmapOne.getHeight() / 2f);
			canvas.drawBitmap(bitmapOne, 0, topOne, null);

			int topTwo = Math.round((bitmap.getHeight() / 2f) - (bitmapTwo.getHeight() / 2f));
			canvas.drawBitmap(bitmapTwo, bitmapOne.getWidth() + spaceBetween, topTwo, null);

			return bitmap;
		}
		return null;
	}

	/**
	 * The offset skips the overflowing digits: optional offset + document number length - field
	 * length. The width comes from documentNumberCDScore.
	 */
	protected Bitmap getExtendedDocumentNumberCheckDigitBitmap(MRZField documentNumberCheckDigitField, MRZField documentNumberCDScore, MRZField optionalInfoField) {
		// The check digit follows the overflowing part of the document number in the optional data
		MRZField secondDocumentNumberCheckDigitField = new MRZField(optionalInfoField.getLine(), optionalInfoField.getOffset() + getDocumentNumber().length()-documentNumberCheckDigitField.getLength(), documentNumberCDScore.getLength());
		return getBitmapFromField(secondDocumentNumberCheckDigitField);
	}

	/**
	 * Returns the name part at index, with '<' turned into spaces and trimmed.
	 * "SMITH<<JOHN<PAUL<<<" gives "SMITH" for 0 and "JOHN PAUL" for 1, because the trailing "<<<"
	 * has no word character after it and is not split.
	 */
	protected String getName(String rawName, int index) {
		// Split on the "<<" separator between name parts
		String[] nameParts = rawName.split("\\b[<]{2}\\b");

		if (nameParts.length == 0) {
			return "";
		} else if (nameParts[0].startsWith("<<")) {
			// Name starts with the separator
			if (index == 0) {
				// The \b anchors never match a "<<" at the very start, so here the name is one
				// piece beginning with "<<" and has no first part.
				return "";
			} else {
				// Index 1 maps to part 0, which is the text after the leading "<<".
				String secondName = nameParts[index - 1];
				return secondName.replace("<", " ").trim();
			}
		} else {
			// A single part means there is no second name.
			if (nameParts.length == 1 && index > 0) {
				return "";
			} else if (index >= 0 && nameParts.length > index) {
				// Choose part
				String secondName = nameParts[index];
				return secondName.replace("<", " ").trim();
			} else {
				// A negative or out-of-range index returns the raw name with its '<' fillers kept.
				return rawName;
			}
		}
	}

	/**
	 * This is the bitmap counterpart of getName(String, int) applied to getName(). An empty part
	 * gets a 1-pixel-wide placeholder as tall as the whole name bitmap, so getNameBitmap() must
	 * not be null here.
	 */
	protected Bitmap getNameBitmap(int index, MRZField rawNameScore) {
		// Split on the "<<" separator between name parts
		String[] nameParts = getName().split("\\b[<]{2}\\b");
		if (nameParts.length == 0) {
			return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
		} else if (nameParts[0].startsWith("<<")) {
			// Name starts with the separator
			if (index == 0) {
				// no firstname
				return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
			} else {
				String secondName = nameParts[index - 1];
				String secondNameTrimmed = secondName.replace("<", " ").trim();
				int length = secondNameTrimmed.length();
				if (length == 0) {
					return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
				}
				// The field starts 2 characters in to skip the leading "<<". Its length is the
				// trimmed part, so inner fillers count and trailing ones do not.
				MRZField secondNameCharScores = new MRZField(rawNameScore.getLine(), rawNameScore.getOffset()+2, length);
				return getBitmapFromField(secondNameCharScores);
			}
		} else {
			if (nameParts.length == 1 && index > 0) {
				return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
			} else if (index >= 0 && nameParts.length > index) {
				// Choose part
				String secondName = nameParts[index];
				String secondnameTrimmed = secondName.replace("<", " ").trim();
				int length = secondnameTrimmed.length();
				if (index == 0) {
					MRZField secondNameCharScores = new MRZField(rawNameScore.getLine(), rawNameScore.getOffset(), length);
					return getBitmapFromField(secondNameCharScores);
				} else if (index > 0) {
					// Skips the first part and the "<<" after it. For "SMITH<<JOHN" that is offset
					// + 5 + 2.
					MRZField firstName = new MRZField(rawNameScore.getLine(), rawNameScore.getOffset()+nameParts[0].length()+2, length);
					return getBitmapFromField(firstName);
				}
			}
		}
		// Any index not handled above falls back to the whole name bitmap.
		return getNameBitmap();
	}

	@Deprecated protected boolean isNameScoreHigh(MRZField rawNameScore, int index) {
		String rawNameWithSortedSpaces = getField(rawNameScore);
		String namePart = getName(rawNameWithSortedSpaces, index);
		int length = namePart.length();
		int offset = (index == 0) ? 0 : rawNameWithSortedSpaces.indexOf("<<")+2;
		// Rejects a part that would run past the line width instead of scoring outside the line.
		if (rawNameScore.getOffset()+offset+length > machineReadableZone.getLineWidth()) {
			return false;
		}
		MRZField extractedNamePartScore = new MRZField(rawNameScore.getLine(), rawNameScore.getOffset()+offset, length);
		return isScoreHigh(extractedNamePartScore);
	}

	/**
	 * Rejoins a number that overflows into the optional data. Field "ABC123456", check digit "<"
	 * and optional "78905<<<" give "ABC1234567890". The trailing '5' is the check digit and is
	 * left out.
	 */
	protected String parseDocumentNumber(MRZField documentNumberField, MRZField documentNumberCDField, MRZField optionalInfoField) {
		String number = getField(documentNumberField);
		String number2 = getField(documentNumberCDField);
		String optionalInfo = getField(optionalInfoField);

		// If the optional data holds no '<', lr stays below 0 and the plain field is returned.
		int lr = optionalInfo.lastIndexOf("<") - 1;
		while (lr > -1 && optionalInfo.charAt(lr) == '<') {
			lr--;
		}

		if (number2.equals("<") && lr > -1) {
			return number + optionalInfo.substring(0, lr);
		}

		return number;
	}

	/**
	 * Companion to parseDocumentNumber: for "78905<<<" it returns "5".
	 */
	protected String parseDocumentNumberCheckDigit(MRZField documentNumberCDField, MRZField optionalInfoField) {
		String number = getField(documentNumberCDField);
		String optionalInfo = getField(optionalInfoField);

		int lr = optionalInfo.lastIndexOf("<") - 1;
		while (lr > -1 && optionalInfo.charAt(lr) == '<') {
			lr--;
		}

		if (number.equals("<") && lr > -1) {
			return optionalInfo.substring(lr, lr + 1);
		}

		return number;
	}

	/**
	 * Spills any part of the number beyond the field into the optional data, followed by the check
	 * digit, so the parse methods can rejoin it. For a field of 9, "ABC1234567890" with digit 5
	 * writes "ABC123456", then "<" in the check-digit field, then "78905".
	 */
	protected void setDocumentNumberAndCheckDigit(MRZField documentNumberField, MRZField checkDigitField, MRZField optionalInfoField, String documentNumber, String checkDigit) {
		// The else-if test below calls getDocumentNumber() before any setField in this call, so it
		// still sees the previous number.
		if (documentNumber.length() > documentNumberField.getLength()) {
			setField(documentNumber.substring(documentNumberField.getLength()) + checkDigit, optionalInfoField, true);
			setField(documentNumber.substring(0, documentNumberField.getLength()), documentNumberField);
			// This '<' is the marker that parseDocumentNumber and parseDocumentNumberCheckDigit
			// look for.
			setField("<", checkDigitField);
		} else if (getDocumentNumber().length() > documentNumberField.getLength()) {
			// Clear the overflow of the previous document number from the optional data
			setField("<", optionalInfoField, true);
			setField(documentNumber, documentNumberField, true);
			setField(checkDigit, checkDigitField);
		} else {
			setField(documentNumber, documentNumberField, true);
			setField(checkDigit, checkDigitField);
		}
	}

	/**
	 * The constructor is package-private, so only classes in this package can extend this class.
	 */
	TDData(MachineReadableZone mrz, boolean parse) {
		super(mrz, parse);
	}

	/**
	 * @return The date of birth check digit.
	 */
	public abstract Bitmap getDateOfBirthCheckDigitBitmap();

	public abstract String getDateOfBirthCheckDigit();

	public abstract void setDateOfBirthCheckDigit(String dateOfBirthCheckDigit);

	/**
	 * @return The date of birth.
	 */
	public abstract Bitmap getDateOfBirthBitmap();

	public abstract String getDateOfBirth();

	public abstract void setDateOfBirth(String dateOfBirth);

	/**
	 * @return The date of expiry check digit.
	 */
	public abstract Bitmap getDateOfExpiryCheckDigitBitmap();

	public abstract String getDateOfExpiryCheckDigit();

	public abstract void setDateOfExpiryCheckDigit(String dateOfExpiryCheckDigit);

	/**
	 * @return The date of expiry.
	 */
	public abstract Bitmap getDateOfExpiryBitmap();

	public abstract String getDateOfExpiry();

	public abstract void setDateOfExpiry(String dateOfExpiry);

	/**
	 * @return The document number.
	 */
	public abstract Bitmap getDocumentNumberBitmap();

	public abstract String getDocumentNumber();

	abstract void setDocumentNumber(String number);

	/**
	 * @return The document number check digit.
	 */
	public abstract Bitmap getDocumentNumberCheckDigitBitmap();

	public abstract String getDocumentNumberCheckDigit();

	abstract void setDocumentNumberCheckDigit(String digit);

	/**
	 * @return The issuing country or organization.
	 */
	public abstract Bitmap getIssuingCountryBitmap();

	public abstract String getIssuingCountry();

	public abstract void setIssuingCountry(String issuingCountry);

	/**
	 * @return The composite check digit.
	 */
	@Deprecated public abstract Bitmap getCompositeCheckDigitBitmap();

	@Deprecated public abstract String getCompositeCheckDigit();

	/**
	 * @return The gender.
	 */
	public abstract Bitmap getGenderBitmap();

	public abstract String getGender();

	public abstract void setGender(String gender);

	/**
	 * @return The document code.
	 */
	public abstract Bitmap getDocumentCodeBitmap();

	public abstract String getDocumentCode();

	public abstract void setDocumentCode(String code);

	/**
	 * @return The last name.
	 */
	public abstract Bitmap getLastNameBitmap();

	public abstract String getLastName();

	public abstract void setLastName(String lastName);

	/**
	 * @return The first name.
	 */
	public abstract Bitmap getFirstNameBitmap();

	public abstract String getFirstName();

	public abstract void setFirstName(String firstName);

	/**
	 * Builds the MRZ name as last name, "<<", first name, with spaces turned into '<'. ("ANNA
	 * MARIA", "DE VRIES") gives "DE<VRIES<<ANNA<MARIA".
	 */
	protected String toName(String firstName, String lastName) {
		return lastName.replaceAll(" ", "<")
				+ "<<"
				+ firstName.replaceAll(" ", "<");
	}

	public abstract Bitmap getNameBitmap();

	public abstract String getName();

	public abstract void setName(String name);

	/**
	 * @return The optional data.
	 */
	public abstract Bitmap getOptionalDataBitmap();

	public abstract String getOptionalData();

	public abstract void setOptionalData(String optionalData);

	/**
	 * @return The nationality.
	 */
	public abstract Bitmap getNationalityBitmap();

	public abstract String getNationality();

	public abstract void setNationality(String nationality);

	@Deprecated protected abstract String getCompositeInput();

	/**
	 * Checks if the field for the date of birth has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	public abstract boolean isDateOfBirthScoreHigh();

	/**
	 * Checks if the field for the date of expiry has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isDateOfExpiryScoreHigh();

	/**
	 * Checks if the field for the date of birth check digit has sufficient reading
	 * confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	public abstract boolean isDateOfBirthCheckDigitScoreHigh();

	/**
	 * Checks if the field for the date of expiry check digit has sufficient reading
	 * confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isDateOfExpiryCheckDigitScoreHigh();

	/**
	 * Checks if the field for the gender has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isGenderScoreHigh();

	/**
	 * Checks if the field for the document code has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isDocumentCodeScoreHigh();

	/**
	 * Checks if the field for the nationality has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isNationalityScoreHigh();

	/**
	 * Checks if the field for the issuing country or organisation has sufficient reading
	 * confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isIssuingCountryScoreHigh();

	/**
	 * Checks if the field for the first name has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isFirstNameScoreHigh();

	/**
	 * Checks if the field for the last name has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isLastNameScoreHigh();

	/**
	 * Checks if the field for the full name has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isNameScoreHigh();

	/**
	 * Checks if the field for the document number has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isDocumentNumberScoreHigh();

	/**
	 * Checks if the field for the document number check digit has sufficient reading
	 * confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isDocumentNumberCheckDigitScoreHigh();

	/**
	 * Checks if the field for the optional information has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isOptionalDataScoreHigh();

	/**
	 * Checks if the field for the composite check digit has sufficient reading confidence.
	 * @return True if field is read with high reading confidence, otherwise false.
	 */
	@Deprecated public abstract boolean isCompositeCheckDigitScoreHigh();

	/**
	 * Checks if the read date of birth is valid.
	 * @return True if read date of birth is valid, otherwise false.
	 */
	public abstract boolean isDateOfBirthCheckDigitCorrect();

	/**
	 * Checks if the read date of expiry is valid.
	 * @return True if read date of expiry is valid, otherwise false.
	 */
	public abstract boolean isDateOfExpiryCheckDigitCorrect();

	/**
	 * Checks if the read document number is valid.
	 * @return True if read document number is valid, otherwise false.
	 */
	public abstract boolean isDocumentNumberCheckDigitCorrect();

	/**
	 * Checks if the read composite is valid.
	 * @return True if the composite is valid, otherwise false.
	 */
	@Deprecated public abstract boolean isCompositeCheckDigitCorrect();

}
