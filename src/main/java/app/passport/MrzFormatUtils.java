package app.passport;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Gender;

import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.Image;

import net.sf.scuba.data.Country;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.lds.icao.ICAOCountry;

/**
 * Stateless helpers that turn MRZ and LDS fields into display values, returning the input or a
 * default instead of throwing where noted.
 */
public final class MrzFormatUtils {

	private static final Logger LOG = Logger.getLogger("nl.galtatia");

	/**
	 * Adds 100 years until the date is no longer before the model date; 15.01.1930 against a model
	 * of 12.03.1985 ends at 15.01.2030. A date already on or after the model is returned
	 * unchanged.
	 */
	private static Date advanceCenturyUntil(Date date,
			Date modelBirthDate) {
		Calendar cal = Calendar.getInstance();

		while (date.before(modelBirthDate)) {
			cal.setTime(date);
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 100);
			date = cal.getTime();
		}

		return date;
	}

	/**
	 * Re-formats the input date in the requested date format. If the date
	 * cannot be formatted then the default value will be returned instead.
	 * 
	 * @param date
	 *            the date to be re-formatted
	 * @param dateFormat
	 *            the date format
	 * @param defaultValue
	 *            value to return on error
	 * @return String with the date in the requested format
	 */
	public static String formatDate(final Date date,
			final DateFormat dateFormat, final String defaultValue) {
		// Any exception, such as from a null date, yields defaultValue.
		String result;
		try {
			result = dateFormat.format(date);
		} catch (final Exception ex) {
			LOG.log(Level.WARNING, "Exception", ex);
			LOG.warning("Returning input date, probably wrong format");
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Interprets a face image.
	 * 
	 * @param faceImageInfo
	 *            the face image info
	 * @param decodeImage
	 *            do decode the image if true
	 * @return the FaceImage
	 * @throws IOException
	 *             on error
	 */
	public static FaceImage readFaceImage(
			final FaceImageInfo faceImageInfo,
			final boolean decodeImage) throws IOException {
		DataInputStream inputStream = null;
		try {
			// Exactly getDataLength() bytes are read; a shorter stream makes readFully throw
			// EOFException.
			final byte[] imageData = new byte[faceImageInfo.getImageLength()];
			inputStream = new DataInputStream(faceImageInfo.getImageInputStream());
			inputStream.readFully(imageData);

			// An index outside an enum's values throws ArrayIndexOutOfBoundsException, which
			// readFaceImages does not catch.
			return new FaceImage(faceImageInfo.getWidth(),
					faceImageInfo.getHeight(),
					Image.ImageDataType.values()[faceImageInfo
							.getImageDataType()],
					Image.ImageColorSpace.values()[faceImageInfo
							.getColorSpace()],
					FaceImage.SourceType.values()[faceImageInfo
							.getSourceType()],
					new ByteArrayInputStream(imageData), decodeImage);
		} finally {
			// The data was copied into an array, so closing the stream does not affect the
			// returned image.
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Interprets the input face info object and converts it to a list of
	 * FaceImage objects.
	 * 
	 * @param faceInfo
	 *            the FaceInfo object
	 * @param decodeImages
	 *            do decode images if true
	 * @return a non-null list of FaceImage
	 */
	public static List<FaceImage> readFaceImages(
			final FaceInfo faceInfo, final boolean decodeImages) {

        List<FaceImageInfo> faceImageInfos = faceInfo.getFaceImageInfos();
		final List<FaceImage> result = new ArrayList<>(
				faceImageInfos == null ? 0 : faceImageInfos.size());

		if (faceImageInfos == null || faceImageInfos.isEmpty()) {
			LOG.info("No face image infos in face info");
			return result;
		}

		if (faceImageInfos.size() != 1) {
			LOG.info("Found " + faceImageInfos.size()
					+ " face image infos in face info");
		}

        for (FaceImageInfo faceImageInfo : faceImageInfos) {
			try {
				// An IOException skips only that image; the others are still returned.
				result.add(readFaceImage(faceImageInfo, decodeImages));
			} catch (final IOException ex) {
				LOG.log(Level.WARNING, "Error interpreting face image info", ex);
			}
		}

		return result;
	}

    public static ICAODocumentContent.Gender toIcaoGender(net.sf.scuba.data.Gender gender) {
		// A null gender throws NullPointerException; any value not listed maps to UNKNOWN.
		switch (gender) {
			case MALE:
				return ICAODocumentContent.Gender.MALE;
			case FEMALE:
				return ICAODocumentContent.Gender.FEMALE;
			case UNSPECIFIED:
				return ICAODocumentContent.Gender.UNSPECIFIED;

			default:
				return ICAODocumentContent.Gender.UNKNOWN;
		}
	}

	/**
	 * Formats an incomplete yyMMdd date in which only the year, or only the
	 * year and month, are given and the rest is filled with '&lt;'. Unknown
	 * parts are written as "00", giving "00.00.yyyy" or "00.MM.yyyy".
	 *
	 * @param compositeDate
	 *            the incomplete date
	 * @param referenceDate
	 *            the reference date
	 * @param parsePattern
	 *            the yyMMdd format used to parse the known parts
	 * @param outputPattern
	 *            the output format
	 * @return the formatted date, or the input on a parse error
	 */
	public static String formatPartialDate(final String compositeDate,
			final Date referenceDate, final SimpleDateFormat parsePattern,
			final SimpleDateFormat outputPattern) {
		String result;
		try {
			// Only "YY<<<<" and "YYMM<<" are accepted; the day is always written "00", and for a
			// year alone the month too, so "85<<<<" gives "00.00.1985" when the window places 85
			// in that century.
			if (compositeDate != null
					&& (compositeDate.matches("[0-9]{2}<<<<") || compositeDate
							.matches("[0-9]{4}<<"))) {
				// Case: only year, or year and month
				String decadeDigits = compositeDate.substring(0, 2);
				Calendar cal = Calendar.getInstance();
				if (compositeDate.matches("[0-9]{2}<<<<")) {
					// Case: only year

					Date dar = parsePattern.parse(decadeDigits + "0101");
					cal.setTime(dar);
					String hour = "00";
					String month = "00";
					String year = String.format("%04d", cal.get(Calendar.YEAR));
					result = hour + "." + month + "." + year;
				} else if (compositeDate.matches("[0-9]{4}<<")) {
					// Case: year and month

					Date dar = parsePattern.parse(decadeDigits
							+ compositeDate.substring(2, 4) + "01");
					cal.setTime(dar);
					String month = String.format("%02d",
							1 + cal.get(Calendar.MONTH));
					String year = String.format("%04d", cal.get(Calendar.YEAR));
					result = "00" + "." + month + "." + year;
				} else {
					throw new IllegalArgumentException(
							"Unsupported incomplete date format");
				}
			} else {
				// This IllegalArgumentException is not a ParseException, so it is not caught here
				// and reaches the caller.
				throw new IllegalArgumentException(
						"Unsupported incomplete date format");
			}
		} catch (ParseException ex) {
			result = compositeDate;
			LOG.log(Level.WARNING, "Returning input date, probably wrong format", ex);
		}
		return result;
	}

	/**
	 * Interprets the ICAO 3-letter country code and returns the country name if
	 * known. If the interpretation fails then the input value will be returned
	 * instead.
	 *
	 * @param code the 3-letter ICAO country code
	 * @return the country name, an empty string if the input value is null or the original input
	 */
	public static String getCountryName(final String code) {
		// Null gives an empty string; an unknown code or a failed lookup gives the code back.
		if (code == null) {
			return "";
		}

		final Country entry;
		try {
			entry = ICAOCountry.getInstance(code);
		} catch (final Exception ex) {
			LOG.log(Level.WARNING, "Unexpected exception", ex);
			return code;
		}

		if (entry == null) {
			return code;
		}

		final String country = entry.getName();
		return country != null ? country : code;
	}

	/**
	 * Parses six digit dates of the form yyMMdd, with the century window
	 * starting (100 - modelYear % 100) years before now.
	 *
	 * @param dateString the date string to parse
	 * @param modelYear the year that moves the century window
	 * @return date
	 * @throws ParseException if the length is not 6 or the date cannot be parsed
	 */
	public static Date parseShortDate(final String dateString, int modelYear)
			throws ParseException {
		// A null string throws NullPointerException here; the length check runs before any
		// parsing.
		if (dateString.length() != 6) {
			throw new ParseException("Unexpected length", 0);
		}
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dob = new SimpleDateFormat("yyMMdd");
		// The window starts (modelYear % 100) - 100 years from now: a modelYear of 2020 starts it
		// 80 years back, 2000 starts it 100 years back.
		cal.add(Calendar.YEAR, (modelYear % 100) - 100);
		dob.set2DigitYearStart(cal.getTime());

		return dob.parse(dateString);

	}

	/**
	 * Interprets the input date string in yyMMdd as a date and re-formats it in
	 * the desired date format, with the century window starting 100 years
	 * before the given date. Incomplete dates are handed to
	 * formatPartialDate. If the date cannot be interpreted and re-formatted
	 * then the input date will be returned with no change.
	 *
	 * @param date date to be reinterpreted
	 * @param modelBirthDate end of the 100 year century window
	 * @param outputPattern format to stringify the date
	 * @return the reformatted date
	 */
	public static String formatYymmdd(final String date, final Date modelBirthDate,
			final String outputPattern) {

		try {
			// The two-digit year window covers the 100 years ending at modelBirthDate; with a
			// model date in 2024, "991231" gives 1999 and "000101" gives 2000.
			Calendar cal = Calendar.getInstance();
			cal.setTime(modelBirthDate);
			cal.add(Calendar.YEAR, -100);
			Date dob = cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			sdf.set2DigitYearStart(dob);
			SimpleDateFormat formatter = new SimpleDateFormat(outputPattern);

			try {
				Date parseDate = sdf.parse(date);
				return formatter.format(parseDate);

			} catch (final ParseException parsexception) {
				LOG.log(Level.FINEST, "Parse exception in date",
						parsexception);

				// Strings such as "85<<<<" fail the full parse and are handed to the partial-date
				// form.
				return formatPartialDate(date, modelBirthDate, sdf, formatter);
			}
		} catch (final Exception ex) {
			// Null input and unsupported partial dates end here, returning the input as given.
			LOG.log(Level.WARNING, "Exception", ex);
			LOG.warning("Returning input date, probably wrong format");
			return date;
		}
	}

	/**
	 * Interprets a yyMMdd date and moves it forward in steps of 100 years
	 * until it is no longer before the model date. If the model date cannot
	 * be parsed with the output pattern, 1 January 2000 is used instead.
	 * 
	 * @param dateOfBirthShortDate
	 *            MRZ format date yymmdd
	 * @param referenceDate
	 *            reference date
	 * @param modelBirthDate
	 *            lower bound date in the output pattern
	 * @param outputPattern
	 *            date pattern such as "dd.MM.yyyy"
	 * @return the reformatted date, or the input on error
	 */
	public static String formatDateOfBirth(String dateOfBirthShortDate,
			final Date referenceDate,
			final String modelBirthDate, final String outputPattern) {
		String result = dateOfBirthShortDate;
		try {
			Calendar cal = Calendar.getInstance();

			SimpleDateFormat mrzDate = new SimpleDateFormat("yyMMdd");
			// This parser uses the default window, 80 years before to 20 years after its creation;
			// the century is then corrected by advanceCenturyUntil.
			Date dateOfBirth = mrzDate.parse(dateOfBirthShortDate);

			SimpleDateFormat formatter = new SimpleDateFormat(outputPattern);
			// Skip back 100 years for a 6-digit year date, based on time of
			// reference

			cal.setTime(referenceDate);
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 100);

			formatter.set2DigitYearStart(referenceDate);

			// Derive the century from model of the birthdate
			// Take the two digits, then advance date in steps of +100 years
			// until after the model birthdate

			Date readDoB = formatter.parse(formatter.format(dateOfBirth));
			Date modelBirthDateDate = (new GregorianCalendar(2000, 0, 1))
					.getTime();
			try {
				// modelBirthDate must be in the output pattern, such as "12.03.1985"; if it does
				// not parse, 1 January 2000 stays the lower bound.
				modelBirthDateDate = formatter.parse(modelBirthDate);
			} catch (ParseException ex) {
				LOG.log(Level.FINEST, "Failed to parse date of birth, falling back to lower bound date " + modelBirthDateDate,
						ex);
			}
			return formatter.format(advanceCenturyUntil(readDoB,
					modelBirthDateDate));
		} catch (final Exception ex) {
			LOG.log(Level.WARNING, "Exception", ex);
			LOG.warning("Returning input date, probably wrong format");
			return result;
		}
	}

	/**
	 * Interprets the ICAO 3-letter nationality code and returns the nationality
	 * if known. If the interpretation fails then the input value will be
	 * returned instead.
	 * 
	 * @param code
	 *            the 3-letter ICAO nationality
	 * @return the nationality, an empty string if the input value is null or
	 *         the original input
	 */
	public static String getNationalityName(final String code) {
		if (code == null) {
			return "";
		}

		final Country entry;
		try {
			entry = ICAOCountry.getInstance(code);
		} catch (final Exception ex) {
			LOG.log(Level.WARNING, "Unexpected exception", ex);
			return code;
		}

		if (entry == null) {
			return code;
		}

		// The nationality is preferred, then the country name, then the code itself.
		final String nationality = entry.getNationality();
		if (nationality != null) {
			return nationality;
		}

		final String country = entry.getName();
		return country != null ? country : code;
	}

	/**
	 * Reorders a DDMMYYYY date to YYYYMMDD.
	 * 
	 * @param date
	 *            in ddMMyyyy.
	 * @return date in yyyyMMdd
	 */
	public static String reorderDateDmyToYmd(final String date) {
		String result;
		// Only the length is checked, so any 8 characters are reordered: "31122024" becomes
		// "20241231".
		if (date != null && date.length() == 8) {
			String day = date.substring(0, 2);
			String month = date.substring(2, 4);
			String year = date.substring(4, 8);
			result = year + month + day;
		} else {
			result = date;
			LOG.warning("Unexpected date format");
		}
		return result;
	}

	/**
	 * Converts a map of encoded values to a map of raw bytes.
	 * 
	 * @param mapping
	 *            the mapping
	 * @return the mapping of raw bytes or null if the input was null
	 */
	public static Map<Integer, byte[]> toByteArrayMap(
			final Map<Integer, EncodedValue<Object>> mapping) {
		if (mapping == null) {
			return null;
		}

		// TreeMap keeps the tags in ascending order; null values are dropped and the byte arrays
		// are not copied.
		final Map<Integer, byte[]> result = new TreeMap<>();
		for (final Map.Entry<Integer, EncodedValue<Object>> entry : mapping
				.entrySet()) {
			final int tag = entry.getKey();
			final EncodedValue<Object> value = entry.getValue();
			if (value != null) {
				result.put(tag, value.getBytes());
			}
		}

		return result;
	}

	public static String formatName(String nameLine, boolean spaceSeparated) {
		if (nameLine == null) {
			return null;
		}
		// '<' fillers become spaces and "  " (a former "<<") becomes the separator:
		// "SMITH<<JOHN<<<<" gives "SMITH, JOHN" or "SMITH JOHN". The loop then collapses leftover
		// runs of spaces.
		String trim = nameLine.replace("<", " ").trim();
		String result = trim.replace("  ", spaceSeparated ? " " : ", ");

		while (result.contains("  ")) {
			result = result.replaceAll(" +", " ").trim();
		}
		return result;
	}

	public static String joinWithComma(String a, String b) {
		return a + ", " + b;
	}

	public static String formatFullName(String primary,
			String secondary) {
        return formatName(primary, true) + ", " + formatName(secondary, true);
	}

	public static String toMrzName(String s) {
		if (s == null) {
			return null;
		}
		// Reverse of formatName: "Van Der, Berg" becomes "VAN<DER<<BERG".
		return s.toUpperCase().replace(", ", "  ").trim().replace(" ", "<");
	}

}
