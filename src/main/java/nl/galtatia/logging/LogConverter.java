/*
 * Converts raw log inputs into logging data objects and does the small parsing, joining and array
 * work they need. It turns throwables and older exception items into exception log items, and it
 * summarises an MRZ text into an MrzOcrResult: parseMrz splits and measures the lines, handles a
 * one-line driving-licence form itself, and passes any other MRZ to MRZInfo and then fillFromMrz.
 * It also describes a string's character makeup through the MrzTextUtils helper given to the
 * constructor. Date work uses UTC calendars. One shared instance is reached through getInstance.
 */
package nl.galtatia.logging;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;

import biometrics.ColorTypes;
import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.ExceptionLogItem2;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.data.StringCharacteristics;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ExceptionLogItem;

import org.jmrtd.lds.icao.MRZInfo;

public class LogConverter {
  /**
   * Keeps the given MrzTextUtils for MRZ text cleaning and code point checks; the shared instance
   * passes MrzTextUtils.getInstance().
   */
  LogConverter(final MrzTextUtils converter) {
    dateConverter = converter;
  }

  /**
   * Returns empty both for null and for a name that Level.parse rejects, so callers such as
   * fillLogItem end up with a null level instead of an exception.
   */
  private OptionalRef<Level> parseLevel(final String levelValue) {
    if (levelValue == null) {
      return OptionalRef.empty();
    }

    Level value;
    try {
      value = Level.parse(levelValue);
    } catch (IllegalArgumentException ex) {
      return OptionalRef.empty();
    }

    return OptionalRef.of(value);
  }

  /**
   * Reads the year in UTC, because newCalendar uses the UTC zone, so a time near midnight on a
   * year boundary gets the UTC year and not the local one.
   */
  private int yearOf(final long epochMilli) {
    final Calendar cal = newCalendar();
    cal.setTimeInMillis(epochMilli);
    return cal.get(Calendar.YEAR);
  }

  public boolean isEmptyList(final List<String> list) {
    return list == null || list.isEmpty();
  }

  public boolean isEmptyBytes(final byte[] bytes) {
    return bytes == null || bytes.length == 0;
  }

  /**
   * Fills the given set, then returns a read-only view of it; used only by the static initialiser,
   * which passes a freshly made set.
   */
  private static <T> Set<T> addAllUnmodifiable(final Set<T> state,
      T[] values) {
    Collections.addAll(state, values);
    return Collections.unmodifiableSet(state);
  }

  /**
   * Returns an ascending TreeSet with duplicates merged, e.g. (3, 1, 3) gives [1, 3]; null and
   * zero-length input give the shared immutable empty set.
   */
  static Set<Integer> toSortedSet(final int... rawInts) {
    if (rawInts == null) {
      return Collections.emptySet();
    }

    if (rawInts.length == 0) {
      return Collections.emptySet();
    }

    final Set<Integer> list = new TreeSet<>();
    for (final int elm : rawInts) {
      list.add(elm);
    }
    return list;
  }

  /**
   * Parses strictly in UTC: both the format and the calendar are non-lenient, so an impossible day
   * such as day 31 of a 30-day month gives empty instead of rolling into the next month. A null
   * value or any ParseException also gives empty.
   */
  OptionalRef<Calendar> parseDate(final String value,
      final String format) {
    if (value == null) {
      return OptionalRef.empty();
    }

    final Calendar result = newCalendar();
    result.setLenient(false);

    final SimpleDateFormat sdf = new SimpleDateFormat(format);
    sdf.setTimeZone(utcTimeZone);
    sdf.setLenient(false);

    Date date;
    try {
      date = sdf.parse(value);
    } catch (ParseException cve) {
      return OptionalRef.empty();
    }

    result.setTime(date);
    return OptionalRef.of(result);
  }

  <T> OptionalRef<String> join(final String separator,
      final T[] objects) {
    Objects.requireNonNull(separator, "Separator should not be null");
    if (objects == null) {
      return OptionalRef.empty();
    }

    if (objects.length == 0) {
      return OptionalRef.empty();
    }

    // keep only the non-null, non-empty string values
    final OptionalRef<List<String>> strValues =
        nonEmptyStrings((Object[]) objects);
    if (!strValues.isPresent()) {
      // nothing to work with
      return OptionalRef.empty();
    }
    final List<String> stringValues = strValues.get();

    final int numOfValues = stringValues.size();
    // A single remaining value is returned as it is, with no separator.
    if (numOfValues == 1) {
      return OptionalRef.ofNullable(stringValues.get(0));
    }

    final StringBuilder strb = new StringBuilder();
    strb.append(stringValues.get(0));
    for (int idx = 1; idx < stringValues.size(); idx++) {
      final String str = stringValues.get(idx);

      // separate first
      strb.append(separator);

      strb.append(str);
    }

    final String result = strb.toString();
    return OptionalRef.of(result);
  }

  /**
   * Builds an item stamped with the current time, not the throwable's time; the category, message
   * and level text are sanitised, and the stack trace text uses a limit of 8192. A null level
   * leaves the level unset, and a null throwable gives empty.
   */
  OptionalRef<ExceptionLogItem> buildExceptionItem(
      final Throwable thrown,
      final String category,
      final Level level) {
    if (thrown == null) {
      return OptionalRef.empty();
    }

    final ExceptionLogItem result = new ExceptionLogItem();
    result.setTimestamp(System.currentTimeMillis());
    result.setCategory(LogTextUtils.getInstance().sanitize(category));
    result.setMessage(LogTextUtils.getInstance().sanitize(thrown.getMessage()));
    if (level != null) {
      result.setLevel(LogTextUtils.getInstance().sanitize(level.toString()));
    }
    result.setStackTrace(LogTextUtils.getInstance().stackTraceOf(thrown, 8192));
    return OptionalRef.of(result);
  }

  /**
   * Holds one null element and is used with removeAll, which drops every null from the target
   * collection.
   */
  static final Collection<Long> nullLongList;

  static final Collection<String> nullStringList;

  static final TimeZone utcTimeZone =
      TimeZone.getTimeZone("UTC");

  /**
   * Appends each value to the state in order; a null state, null array or zero-length array leaves
   * the state unchanged.
   */
  void addAllLongs(final Collection<Long> state, long... longs) {
    if (state == null) {
      return;
    }

    if (longs == null) {
      return;
    }

    if (longs.length == 0) {
      return;
    }

    for (final long next : longs) {
      state.add(next);
    }
  }

  /**
   * The message is used as a format string with the number as its only argument, e.g. "bad count
   * %s" and -2 give "bad count -2"; a null message yields just the number.
   */
  void checkNonNegative(int number, final String message) {
    if (number < 0) {
      final String messageUsed = message != null ? message : "%s";
      final String messageValue =
          String.format(messageUsed, Integer.valueOf(number));
      throw new IllegalArgumentException(messageValue);
    }
  }

  /**
   * Removes the nulls from the caller's collection itself before copying, so the collection passed
   * in changes; the array keeps the collection's iteration order.
   */
  long[] toLongArray(final Collection<Long> cLong) {
    if (cLong == null) {
      return new long[0];
    }

    cLong.removeAll(nullLongList);

    final int numLongs = cLong.size();
    if (numLongs == 0) {
      return new long[0];
    }

    long[] array = new long[numLongs];
    int idx = -1;
    for (final Long elm : cLong) {
      idx++;
      array[idx] = elm.longValue();
    }

    return array;
  }

  /**
   * The first value is placed after the rest, e.g. (1, 2, 3) gives [2, 3, 1].
   */
  long[] toLongArrayWith(long first, long... rest) {
    List<Long> nums;
    if (rest == null) {
      nums = new ArrayList<>(1);
    } else {
      // initial size
      nums = new ArrayList<>(rest.length + 1);
    }

    if (rest != null) {
      addAllLongs(nums, rest);
    }
    // add at the end
    nums.add(Long.valueOf(first));
    return toLongArray(nums);
  }

  /**
   * Unlike toLongArray, this drops the nulls from a copy, so the caller's collection is left
   * unchanged.
   */
  String[] toStringArray(final Collection<String> cString) {
    if (cString == null) {
      return new String[0];
    }

    final List<String> list = new ArrayList<>(cString);
    list.removeAll(nullStringList);

    final int numStrings = list.size();
    if (numStrings == 0) {
      return new String[0];
    }

    final String[] array = new String[numStrings];
    for (int idx = 0; idx < list.size(); idx++) {
      array[idx] = list.get(idx);
    }

    return array;
  }

  /**
   * Empty for null or an empty string; otherwise true only if every character can be encoded as
   * US-ASCII.
   */
  OptionalBoolean checkAscii(final String value) {
    if (value == null) {
      return OptionalBoolean.empty();
    }
    if (value.isEmpty()) {
      return OptionalBoolean.empty();
    }
    return OptionalBoolean.of(StandardCharsets.US_ASCII.newEncoder().canEncode(value));
  }

  /**
   * Fills the given result, or a new one if it is null, from the MRZ text. A null or blank text
   * returns the given result untouched, which may be empty when that is null.
   */
  public OptionalRef<MrzOcrResult> parseMrz(final String mrzText,
      final MrzOcrResult ocrResult) {
    if (mrzText == null) {
      return OptionalRef.ofNullable(ocrResult);
    }

    final String trimmedMrz = mrzText.trim();
    if (trimmedMrz.isEmpty()) {
      return OptionalRef.ofNullable(ocrResult);
    }

    MrzOcrResult result = ocrResult;
    if (result == null) {
      // create a new one for us to work
      result = new MrzOcrResult();
    }

    // The line count is always set; the line length is set only when every line has the same
    // length as the first, e.g. three lines of 30 give count 3 and length 30.
    final String[] mrzLines = trimmedMrz.split("\n");
    result.setMrzLineCount(mrzLines.length);

    // check if all MRZ lines has same length
    boolean equalLength = true;
    int lineLength = mrzLines[0].length();
    for (final String subMrz : mrzLines) {
      equalLength = subMrz.length() == lineLength;
      if (!equalLength) {
        break;
      }
    }
    if (equalLength) {
      result.setMrzLineLength(lineLength);
    }

    String mrz1Str = mrzLines[0];
    mrz1Str = mrz1Str.trim();

    // A single 30-character line starting "D1" or "D<" is handled here without MRZInfo: characters
    // 0-1 are the document code, 2-4 the issuing state and 5 the version.
    if (mrzLines.length == 1 && mrz1Str.length() == 30 && (mrz1Str.startsWith(
        "D1") || mrz1Str.startsWith("D<"))) {
      result.setDocumentType(DocumentType.EU_EDL.name());
      result.setDocumentCode(mrz1Str.substring(0, 2));
      result.setIssuingStateOrOrganization(mrz1Str.substring(2, 5));
      result.setDocumentVersion(mrz1Str.substring(5, 6));
      return OptionalRef.of(result);
    }

    // The original text is used with its line breaks removed, so MRZInfo gets all lines as one
    // string.
    final String docStr = mrzText.replace("\n", "");
    try {
      return fillFromMrz(new MRZInfo(docStr), result);
    } catch (IllegalArgumentException ex) {
      // incomplete or incomprehensible MRZ
      return OptionalRef.of(result);
    }
  }

  /**
   * True only for a strict yyyyMMdd date whose year is after 1880; anything unparseable is false.
   */
  boolean isPlausibleBirthDate(final String date_yyyyMMdd) {
    final OptionalRef<Calendar> result = parseDateYyyyMMdd(date_yyyyMMdd);
    if (!result.isPresent()) {
      return false;
    }

    final Calendar validDate = result.get();
    final int year = validDate.get(Calendar.YEAR);
    return year > 1880;
  }

  public OptionalInt yearFromDate(final Date date) {
    if (date == null) {
      return OptionalInt.empty();
    }

    return OptionalInt.of(yearOf(date.getTime()));
  }

  /**
   * Read-only sets filled in the static initialiser: seven listed eye colours, the two genders,
   * and the integers 1 to 9 in ascending order.
   */
  static final Set<ColorTypes.EyeColor> eyeColors;

  static final Set<Gender> genders;

  static final Set<Integer> documentCodes;

  public <E extends Enum<E>> String enumName(final E value) {
    if (value == null) {
      return null;
    }
    return value.name();
  }

  /**
   * Empty for any text Integer.parseInt rejects, including null and values beyond the int range.
   */
  OptionalInt parseIntValue(final String value) {
    try {
      int parsed = Integer.parseInt(value);
      return OptionalInt.of(parsed);
    } catch (NumberFormatException ex) {
      return OptionalInt.empty();
    }
  }

  /**
   * Trims, then right-aligns within the given width and replaces every space, including any inside
   * the trimmed text, with c, e.g. ("42", 5, '0') gives "00042". Longer text is not cut. Null,
   * blank or a width below 1 gives null.
   */
  String padLeft(final String str, final int length, final char c) {
    if (str == null) {
      return null;
    }
    final String trimmed = str.trim();
    if (trimmed.isEmpty()) {
      return null;
    }

    if (length < 1) {
      return null;
    }
    // The doubled percent sign gives a literal %, so a length of 5 builds the format "%5s".
    final String padFormat = String.format("%%%ds", length);
    return String.format(padFormat, trimmed).replace(' ', c);
  }

  Calendar newCalendar() {
    return Calendar.getInstance(utcTimeZone);
  }

  /**
   * Formats in UTC, so the zone part of each timestamp names UTC.
   */
  SimpleDateFormat createTimestampFormat() {
    final SimpleDateFormat format = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS zzz");
    format.setTimeZone(utcTimeZone);
    return format;
  }

  <T> OptionalRef<String> joinCollection(final String separator,
      final Collection<T> items) {
    Objects.requireNonNull(separator, "Separator should not be null");
    if (items == null) {
      return OptionalRef.empty();
    }
    if (items.isEmpty()) {
      return OptionalRef.empty();
    }

    return joinObjects(separator, items.toArray());
  }

  OptionalRef<String> joinObjects(final String separator,
      final Object... objects) {
    return join(separator, objects);
  }

  OptionalRef<String> joinStrings(final String separator,
      final String... strings) {
    return join(separator, strings);
  }

  /**
   * The instance is created once, when getInstance first loads this holder class, through JVM
   * class initialisation.
   */
  private static class LogConverterHolder {
    static final LogConverter INSTANCE =
        new LogConverter(MrzTextUtils.getInstance());
  }

  public static LogConverter getInstance() {
    return LogConverterHolder.INSTANCE;
  }

  <T> String nullSafeToString(final T item) {
    return Objects.toString(item, "<<NULL>>");
  }

  boolean isNullOrEmpty(final String text) {
    return text == null || text.length() == 0;
  }

  OptionalRef<String> joinIntsWithComma(int... values) {
    return joinInts(", ", values);
  }

  /**
   * Same steps as buildExceptionItem, but the Level object is stored as it is (possibly null)
   * instead of as sanitised text.
   */
  OptionalRef<ExceptionLogItem2> toLogItem(final Throwable thrown,
      final String category,
      final Level level) {
    if (thrown == null) {
      return OptionalRef.empty();
    }

    final ExceptionLogItem2 result = new ExceptionLogItem2();
    result.setTimestamp(System.currentTimeMillis());
    result.setCategory(LogTextUtils.getInstance().sanitize(category));
    result.setMessage(LogTextUtils.getInstance().sanitize(thrown.getMessage()));
    result.setLevel(level);
    result.setStackTrace(LogTextUtils.getInstance().stackTraceOf(thrown, 8192));
    return OptionalRef.of(result);
  }

  <T> OptionalRef<String> joinWithComma(final Collection<T> items) {
    if (items == null) {
      return OptionalRef.empty();
    }

    return joinObjects(", ", items.toArray());
  }

  /**
   * Appends the non-null values to the caller's list and sorts the whole list ascending;
   * duplicates stay. It is empty when any argument is null or empty, or when the list is still
   * empty after adding.
   */
  OptionalRef<List<Integer>> addSortedIntegers(final Collection<Integer> values,
      final List<Integer> state) {
    if (values == null) {
      return OptionalRef.empty();
    }

    if (values.isEmpty()) {
      return OptionalRef.empty();
    }

    if (state == null) {
      return OptionalRef.empty();
    }

    for (final Integer value : values) {
      if (value != null) {
        state.add(value);
      }
    }
    if (state.isEmpty()) {
      return OptionalRef.empty();
    }

    Collections.sort(state);
    return OptionalRef.of(state);
  }

  /**
   * Drops nulls and duplicates, then returns the rest sorted ascending, e.g. [3, null, 1, 3] gives
   * [1, 3]; empty when nothing non-null is left.
   */
  OptionalRef<int[]> shortListToInts(final List<Short> listBlocks) {
    if (listBlocks == null) {
      return OptionalRef.empty();
    }

    if (listBlocks.isEmpty()) {
      return OptionalRef.empty();
    }

    final Set<Short> uniqueEmptyState = new HashSet<>(listBlocks.size());
    for (final Short elm : listBlocks) {
      if (elm != null) {
        uniqueEmptyState.add(elm);
      }
    }

    if (uniqueEmptyState.isEmpty()) {
      return OptionalRef.empty();
    }

    return shortSetToInts(uniqueEmptyState);
  }

  /**
   * The set and its elements must not be null, since each element is unboxed; the result is sorted
   * ascending.
   */
  OptionalRef<int[]> shortSetToInts(final Set<Short> codes) {
    int[] state = new int[codes.size()];
    int idx = -1;
    for (final Short elm : codes) {
      idx++;
      state[idx] = elm.intValue();
    }
    Arrays.sort(state);
    return OptionalRef.of(state);
  }

  /**
   * The category is copied without sanitising, while the message is sanitised and the stack trace
   * is cut to 8192. A level name that Level.parse rejects becomes null, and the timestamp keeps
   * the old item's time.
   */
  OptionalRef<ExceptionLogItem2> fillLogItem(final ExceptionLogItem old,
      final ExceptionLogItem2 state) {
    if (old == null) {
      return OptionalRef.empty();
    }
    if (state == null) {
      return OptionalRef.empty();
    }

    state.setCategory(old.getCategory());
    Level level = parseLevel(old.getLevel()).orElseNull();
    state.setLevel(level);
    state.setMessage(LogTextUtils.getInstance().sanitize(
        old.getMessage()));
    state.setStackTrace(LogTextUtils.getInstance().truncate(
        old.getStackTrace(), 8192));
    state.setTimestamp(old.getTimestamp());

    return OptionalRef.of(state);
  }

  OptionalRef<ExceptionLogItem2> toLogItemFrom(final ExceptionLogItem old) {
    final ExceptionLogItem2 state = new ExceptionLogItem2();
    return fillLogItem(old, state);
  }

  OptionalRef<MrzOcrResult> fillFromMrz(MRZInfo mrz,
      final MrzOcrResult result) {
    result.setDocumentCode(mrz.getDocumentCode());

    boolean dateOfBirthPresent;
    // The MRZ stores the birth date as YYMMDD, so the first two characters of the cleaned text are
    // the two-digit year of birth.
    String dateOfBirth = dateConverter.cleanMrzText(false,
        mrz.getDateOfBirth()).orElseNull();
    dateOfBirthPresent = !isNullOrEmpty(dateOfBirth);
    // set if date of birth text is present in MRZ
    result.setDateOfBirthPresent(Boolean.valueOf(dateOfBirthPresent));
    if (dateOfBirthPresent && dateOfBirth.length() >= 2) {
      // capture year of birth
      String yearStr = dateOfBirth.substring(0, 2);
      result.setYearOfBirth(yearStr);
    }

    // set if gender is present
    boolean genderPresent = mrz.getGender() != null;
    result.setGenderPresent(Boolean.valueOf(genderPresent));

    // issuingStateOrOrganization and Nationality codes are equal
    result.setIssuingStateOrOrganizationEqualsNationality(checkMatch(mrz)
        .getValue());

    final String issuingState = mrz.getIssuingState();
    result.setIssuingStateOrOrganization(issuingState);

    // set date of expiry string
    result.setDateOfExpiry(mrz.getDateOfExpiry());

    // set if nationality is present
    String nationalityCode = dateConverter.cleanMrzText(true,
        mrz.getNationality()).orElseNull();
    result.setNationalityPresent(Boolean.valueOf(
        !isNullOrEmpty(nationalityCode)));

    // set if OptionalData1 is present
    String opt1 = dateConverter.cleanMrzText(true, mrz.getOptionalData1()).orElseNull();
    result.setOptionalData1Present(Boolean.valueOf(!isNullOrEmpty(opt1)));

    // set if OptionalData2 is present
    String opt2 = dateConverter.cleanMrzText(true, mrz.getOptionalData2()).orElseNull();
    result.setOptionalData2Present(Boolean.valueOf(!isNullOrEmpty(opt2)));

    // The primary and secondary identifier counts are set only when the cleaned text is present;
    // otherwise only the false flag is written.
    String primary = dateConverter.cleanMrzText(true,
        mrz.getPrimaryIdentifier()).orElseNull();

    if (!isNullOrEmpty(primary)) {
      Boolean primaryIdentifierPresent = Boolean.TRUE;
      result.setPrimaryIdentifierPresent(primaryIdentifierPresent);
      final int primaryCount = primary.length();
      result.setPrimaryIdentifierCount(primaryCount);
    } else {
      Boolean primaryIdentifierPresent = Boolean.FALSE;
      result.setPrimaryIdentifierPresent(primaryIdentifierPresent);
    }

    String secondary = dateConverter.cleanMrzText(true,
        mrz.getSecondaryIdentifier()).orElseNull();

    if (!isNullOrEmpty(secondary)) {
      Boolean secondaryIdentifierPresent = Boolean.TRUE;
      result.setSecondaryIdentifierPresent(secondaryIdentifierPresent);
      final int secondaryCount = secondary.length();
      result.setSecondaryIdentifierCount(secondaryCount);
    } else {
      Boolean secondaryIdentifierPresent = Boolean.FALSE;
      result.setSecondaryIdentifierPresent(secondaryIdentifierPresent);
    }

    // NOT QR
    Boolean qrUsed = Boolean.FALSE;
    result.setQrUsed(qrUsed);
    // NOT MANUALKEY
    Boolean manualkeyUsed = Boolean.FALSE;
    result.setManualkeyUsed(manualkeyUsed);

    // IS OCR
    Boolean ocrUsed = Boolean.TRUE;
    result.setOcrUsed(ocrUsed);

    // Always records the ICAO form here; the one-line licence form never reaches this method.
    final String docType = DocumentType.ICAO_MRTD.name();
    result.setDocumentType(docType);

    return OptionalRef.of(result);
  }

  /**
   * Converts each non-null item with toString and keeps only non-empty strings in input order;
   * empty when nothing is kept.
   */
  OptionalRef<List<String>> nonEmptyStrings(final Object... items) {
    if (items == null) {
      return OptionalRef.empty();
    }

    if (items.length == 0) {
      return OptionalRef.empty();
    }

    final List<String> state = new ArrayList<>();
    for (final Object next : items) {
      if (next != null) {
        String str = next.toString();
        if (str != null && !str.isEmpty()) {
          state.add(str);
        }
      }
    }

    if (state.isEmpty()) {
      return OptionalRef.empty();
    }

    return OptionalRef.of(state);
  }

  /**
   * Accepts 8 or 9 characters after trimming and pads 8 to 9 with a leading zero. The first eight
   * digits are weighted 9 down to 2, and the check passes when the sum minus the ninth digit
   * divides by 11, e.g. "123456782": the sum is 156, and 156 - 2 = 154 = 14 * 11, so it is valid.
   */
  OptionalBoolean isValidCheckDigit(final String text) {
    if (text == null) {
      return OptionalBoolean.empty();
    }

    String trimmed = text.trim();
    final int length = trimmed.length();
    if (length < 8 || length > 9) {
      // must be 8 or 9 characters
      return OptionalBoolean.empty();
    }

    if (length == 8) {
      // need to pad left
      trimmed = "0" + trimmed;
    }

    // must be parseable as int
    final OptionalInt parsed = parseIntValue(trimmed);
    if (!parsed.isPresent()) {
      return OptionalBoolean.empty();
    }

    int result = 0;
    for (int idx = 0; idx < 8; idx++) {
      char chr = trimmed.charAt(idx);
      int value = Character.getNumericValue(chr);
      int multiplier = 9 - idx;
      result += value * multiplier;
    }

    // last number
    char lastChr = trimmed.charAt(8);
    int lastNum = Character.getNumericValue(lastChr);

    boolean validCkDigit = (result - lastNum) % 11 == 0;
    return OptionalBoolean.of(validCkDigit);
  }

  OptionalBoolean checkEquals(final String text, final String other) {
    if (text == null) {
      return OptionalBoolean.empty();
    }
    if (other == null) {
      return OptionalBoolean.empty();
    }
    boolean result = text.equals(other);
    return OptionalBoolean.of(result);
  }

  /**
   * Compares the nationality with the issuing state; empty when either is null.
   */
  OptionalBoolean checkMatch(final MRZInfo mrz) {
    if (mrz == null) {
      return OptionalBoolean.empty();
    }
    return checkEquals(mrz.getNationality(), mrz.getIssuingState());
  }

  /**
   * Fills the given state with facts about the string, and its flags come from the MrzTextUtils
   * checks on its code points. Present is false for null and empty. A null string stops after
   * that, and so does a string that cannot be turned into code points. An empty string continues
   * and gets a count of 0.
   */
  StringCharacteristics fillCharacteristics(final String str,
      final StringCharacteristics state) {
    Objects.requireNonNull(state, "Provided StringCharacteristics should not be null");

    boolean present = !isNullOrEmpty(str);
    state.setPresent(Boolean.valueOf(present));

    if (str == null) {
      // cannot fill in some fields
      return state;
    }

    // convert to code points
    final OptionalRef<int[]> byPoints = dateConverter.toCodePoints(str);
    if (!byPoints.isPresent()) {
      // can't fill further
      return state;
    }
    int[] codePoints = byPoints.get();

    state.setAllAlphaNummeric(dateConverter.isAlphanumeric(
        codePoints, true).getValue());

    state.setAllLetterCharactersAreUpperCase(
        dateConverter.isUpperCase(codePoints).getValue());

    state.setAllMRZ(dateConverter.allMrzCodePoints(codePoints).getValue());

    state.setAllUpperLowerCaseAZ(dateConverter.allAlphaNumeric(
        codePoints, true).getValue());

    state.setAllDefinedCodePoints(
        dateConverter.allDefined(codePoints).getValue());

    state.setContainsMRZFiller(dateConverter.containsFiller(
        codePoints).getValue());

    state.setContainsWhitespace(dateConverter.containsWhitespace(
        codePoints).getValue());

    state.setCount(str.length());

    // unicode block names
    String joinedBlocks = joinStrings(",", dateConverter.unicodeBlockNames(
        codePoints).orElseNull()).orElseNull();
    state.setUnicodeBlocks(joinedBlocks);

    // unicode script names
    String joinedScripts = joinStrings(",", dateConverter.unicodeScriptNames(
        codePoints).orElseNull()).orElseNull();
    state.setUnicodeScripts(joinedScripts);

    state.setContainsAllASCII(checkAscii(str).getValue());

    state.setContainsDiacritics(dateConverter.hasDiacritics(str).getValue());

    return state;
  }

  /**
   * Keeps the input order with no sorting, e.g. ", " with (3, 1) gives "3, 1".
   */
  OptionalRef<String> joinInts(final String separator, int... objects) {
    if (objects == null) {
      return OptionalRef.empty();
    }

    if (objects.length == 0) {
      return OptionalRef.empty();
    }

    final List<String> values = new ArrayList<>(objects.length);
    for (final int elm : objects) {
      final String str = Integer.toString(elm);
      values.add(str);
    }
    return joinCollection(separator, values);
  }

  StringCharacteristics characteristicsOf(final String str) {
    return fillCharacteristics(str, new StringCharacteristics());
  }

  OptionalRef<Calendar> parseDateYyyyMMdd(final String value) {
    return parseDate(value, "yyyyMMdd");
  }

  OptionalRef<Calendar> parseDateTime(final String value) {
    return parseDate(value, "yyyyMMddHHmmss");
  }

  static {
    final List<Long> nullLongs = new ArrayList<>(1);
    nullLongs.add(null);
    nullLongList = Collections.unmodifiableList(nullLongs);

    final List<String> nullStrings = new ArrayList<>(1);
    nullStrings.add(null);
    nullStringList = Collections.unmodifiableList(nullStrings);

    eyeColors = addAllUnmodifiable(
        new HashSet<ColorTypes.EyeColor>(ColorTypes.EyeColor.values().length - 3),
        new ColorTypes.EyeColor[]{ColorTypes.EyeColor.BLACK, ColorTypes.EyeColor.BLUE, ColorTypes.EyeColor.BROWN, ColorTypes.EyeColor.GRAY, ColorTypes.EyeColor.GREEN, ColorTypes.EyeColor.MULTI_COLORED, ColorTypes.EyeColor.PINK});

    genders = addAllUnmodifiable(new HashSet<Gender>(2), new Gender[]{
        Gender.MALE, Gender.FEMALE
    });

    documentCodes =
        Collections.unmodifiableSet(toSortedSet(1, 2, 3, 9, 4, 5, 8, 7, 6));
  }

  private final MrzTextUtils dateConverter;
}
