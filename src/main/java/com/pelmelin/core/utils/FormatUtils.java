/*
 * Turns raw date digits and strings into display or storage forms according to a flow's settings,
 * and masks personal values. formatDate reorders year-first digits into the flow's field order and
 * joins them with its separator, while formatDateToYYMMDD goes the other way, from a
 * format-ordered string back to year-first digits. formatStringToDate parses a day.month.year
 * string. mask is the only method called through the shared instance.
 */
package com.pelmelin.core.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.flows.base.Flow;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Keep
public final class FormatUtils {
    private static final String TAG = "FormatUtils";
    public static final FormatUtils INSTANCE = new FormatUtils();

    private FormatUtils() {}

    /**
     * @param dateString should be in YYMMDD or YYYYMMDD format; any other length is returned unchanged
     */
    public static final String formatDate(Flow flow, String dateString) throws IOException {
        // A null input yields an empty string, while any length other than 6 or 8 comes back
        // unchanged and without a separator.
        if (dateString == null) return "";

        String dateFormat = flow.getDateFormat().toString();
        String dateSeparator = flow.getDateSeparator().toString();

        // Dividing a field letter's first position by two gives its slot in the output, assuming
        // two-letter fields: for a format string DDMMYY, D goes 0→0, M 2→1 and Y 4→2.
        int yearIndex = dateFormat.indexOf('Y') / 2;
        int monthIndex = dateFormat.indexOf('M') / 2;
        int dayIndex = dateFormat.indexOf('D') / 2;

        String resultDateString = dateString;

        String[] dateParts = new String[3];
        // The input is always split as year, month, day; only the output order follows the format.
        // Example: "240315" with DDMMYY and separator "." gives "15.03.24".
        switch (dateString.length()) {
            case 6:
                dateParts[yearIndex] = resultDateString.substring(0, 2);
                dateParts[monthIndex] = resultDateString.substring(2, 4);
                dateParts[dayIndex] = resultDateString.substring(4, 6);
                break;
            case 8:
                dateParts[yearIndex] = resultDateString.substring(0, 4);
                dateParts[monthIndex] = resultDateString.substring(4, 6);
                dateParts[dayIndex] = resultDateString.substring(6, 8);
                break;
            default:
                return resultDateString;
        }

        resultDateString = TextUtils.join(dateSeparator, dateParts);
        return resultDateString;
    }

    public static final String formatDateToYYMMDD(DateFormat dateFormat, String dateString) {
        if (dateString.length() != 6) {
            throw new IllegalArgumentException("Unsupported date format \"" + dateString + "\"!");
        }

        String format = dateFormat.name();
        // Positions come from the enum constant's name, not its toString, and are used directly as
        // offsets into the input: with name DDMMYY, "150324" yields day 15, month 03 and year 24,
        // and the method returns "240315".
        int dayIndex = format.indexOf('D');
        int monthIndex = format.indexOf('M');
        int yearIndex = format.indexOf('Y');
        String day = dateString.substring(dayIndex, dayIndex + 2);
        String month = dateString.substring(monthIndex, monthIndex + 2);
        String year = dateString.substring(yearIndex, yearIndex + 2);

        return year + month + day;
    }

    /**
     * @param dateStr should be in "dd.MM.yyyy" format
     */
    public static final Date formatStringToDate(String dateStr) {
        try {
            // A null input, any length other than 10 and unparseable text all fall through to the
            // error log and a null result.
            if (dateStr != null && dateStr.length() == 10) {
                return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(dateStr);
            }
        } catch (ParseException ignored) {
        }
        LogUtils.e(TAG, "formatStringToDate: Unsupported date format \"" + dateStr + "\"!");
        return null;
    }

    public final String mask(String value, Flow flow) {
        // The regex dot matches each character except line terminators, so "AB12" becomes "****"
        // and keeps its length.
        if (flow.shouldMaskPersonalData())
            return value.replaceAll(".", "*");
        else
            return value;
    }
}
