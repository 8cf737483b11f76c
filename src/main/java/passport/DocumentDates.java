package passport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * A helper class for parsing date values from MRTD documents.
 */
public class DocumentDates {

    private static final String TAG = "o9.a";

    /**
     * Parses a date of birth value from an MRTD document.
     *
     * @param dateOfBirth date of birth (as a String in <tt>YYMMDD</tt> of <tt>YYYYMMDD</tt> format)
     * @return date of birth (as a <tt>Date</tt> instance)
     */
    private static Date parseBirthDate(String dateOfBirth) {
        if (dateOfBirth != null) {
            try {
                // SimpleDateFormat is lenient by default, so out-of-range month or day digits roll
                // over rather than throw.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                if (dateOfBirth.length() == 6) {
                    Calendar calendar = Calendar.getInstance();
                    String currentYear = calendar.get(Calendar.YEAR) + "";
                    // This is the first two digits of the current year, used as the century prefix
                    // for a six-digit value.
                    int bigGap = Integer.parseInt(currentYear.substring(0, 2));
                    Date smallGapDate = dateFormat.parse(bigGap + dateOfBirth);
                    // A birth date cannot lie in the future, so a result after now moves back one
                    // century.
                    if (smallGapDate.after(calendar.getTime())) {
                        --bigGap;
                    }
                    return dateFormat.parse(bigGap + dateOfBirth);
                } else if (dateOfBirth.length() == 8) {
                    return dateFormat.parse(dateOfBirth);
                }
            } catch (ParseException e) {
                /* unparseable input falls through to the log message below */
            }
        }
        // Reached for null input, a length other than 6 or 8, or a parse failure.
        AppLogger.logDebug(TAG, "Unknown date of birth format \"" + dateOfBirth + "\"!");
        return null;
    }

    private static Date parseExpiryDate(String dateOfExpiry, String dateOfBirth) {
        if (dateOfExpiry != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                if (dateOfExpiry.length() == 6) {
                    Calendar calendar = Calendar.getInstance();
                    String currentYear = calendar.get(Calendar.YEAR) + "";
                    int year = Integer.parseInt(currentYear.substring(0, 2));
                    // Try the previous, current and next century for a six-digit expiry.
                    Date smallGapDate = dateFormat.parse((year - 1) + dateOfExpiry);
                    Date mediumGapDate = dateFormat.parse((year) + dateOfExpiry);
                    Date bigGapDate = dateFormat.parse((year + 1) + dateOfExpiry);
                    // This is null when the birth date is absent or unparseable, and then it
                    // places no constraint.
                    Date birth = parseBirthDate(dateOfBirth);
                    long day = calendar.getTimeInMillis();
                    // Absolute distance from the device clock's current time.
                    long smallGap = day > smallGapDate.getTime() ? day - smallGapDate.getTime() : smallGapDate.getTime() - day;
                    long mediumGap = day > mediumGapDate.getTime() ? day - mediumGapDate.getTime() : mediumGapDate.getTime() - day;
                    long bigGap = day > bigGapDate.getTime() ? day - bigGapDate.getTime() : bigGapDate.getTime() - day;
                    // Prefer the candidate closest to now that falls after birth. The next-century
                    // date is the fallback and has no birth check.
                    if (smallGap < mediumGap && smallGap < bigGap && (birth == null || birth.before(smallGapDate))) {
                        return smallGapDate;
                    } else if (mediumGap < bigGap && (birth == null || birth.before(mediumGapDate))) {
                        return mediumGapDate;
                    } else {
                        return bigGapDate;
                    }
                } else if (dateOfExpiry.length() == 8) {
                    return dateFormat.parse(dateOfExpiry);
                }
            } catch (ParseException e) {
                /* unparseable input falls through to the log message below */
            }
        }
        AppLogger.logDebug(TAG, "Unknown date of expiry format \"" + dateOfExpiry + "\"!");
        return null;
    }

    /**
     * Parses a date of expiry value from an MRTD document - and checks wether the document has expired.
     *
     * @param dateOfExpiry date of expiry (a String in <tt>YYMMDD</tt> of <tt>YYYYMMDD</tt> format, as present on the MRTD)
     * @param dateOfBirth date of birth (a String in <tt>YYMMDD</tt> of <tt>YYYYMMDD</tt> format, may be <tt>null</tt>)
     * @param readidSession an optional reference to "now"
     * @return <tt>true</tt> if document has expired, <tt>false</tt> if not
     */
    public static boolean isExpired(String dateOfExpiry, String dateOfBirth, ReadIDSession readidSession) {
        // A missing or all-zero expiry counts as not expired.
        if (dateOfExpiry == null || dateOfExpiry.equals("000000") || dateOfExpiry.equals("00000000")) {
            return false;
        }
        // An all-zero birth date is discarded so it does not constrain the century choice.
        if (dateOfBirth == null || dateOfBirth.equals("000000") || dateOfBirth.equals("00000000")) {
            dateOfBirth = null;
        }
        Date expiryDate = parseExpiryDate(dateOfExpiry, dateOfBirth);
        // Only this comparison uses the session date. The century choice above uses the device
        // clock.
        Date now = readidSession == null ? new Date() : readidSession.getCreationDate();
        // An unparseable expiry yields false, not expired.
        return expiryDate != null && expiryDate.before(now);
    }
}
