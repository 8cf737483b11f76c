package nl.galtatia.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extracts useful information from MRZ text.
 */
public class MrzTextUtils {

    /**
     * Filler is '<'. Every check here works on Unicode code points rather than chars.
     */
    private static final int FILLER_CODE_POINT = "<".codePointAt(0);
    static final int SPACE_CODE_POINT = " ".codePointAt(0);

    /**
     * Set used by allMrzCodePoints: digits, '<' and upper-case A to Z.
     */
    private static final String ACCEPTED_MRZ_CODEPOINTS = "01234567890<" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * ASCII letters only. Digits are not in this set, so allAlphaNumeric rejects "A1".
     */
    private static final String ACCEPTED_ALPHANUMERIC_CODEPOINTS = "ABCDEFGHIJKLMNOPQRSTUVWXYXZ" + "abcdefghijklmnopqrstuvwxyz";

    private final Set<Integer> mrzAcceptedCodePoints;
    private final Set<Integer> alphaNumericCodePoints;
    private final Method unicodeScriptOf;
    private final boolean scriptLookupAvailable;

    /**
     * Constructor.
     */
    MrzTextUtils() {
        // Both constants are non-empty, so get is always present here.
        this.mrzAcceptedCodePoints = toCodePointSet(ACCEPTED_MRZ_CODEPOINTS).get();
        this.alphaNumericCodePoints = toCodePointSet(ACCEPTED_ALPHANUMERIC_CODEPOINTS).get();
        // Script lookup is resolved once. When it is unavailable, unicodeScriptNames always
        // returns empty.
        OptionalRef<Method> scriptOf = findUnicodeScriptOf();
        this.scriptLookupAvailable = scriptOf.isPresent();
        this.unicodeScriptOf = scriptLookupAvailable ? scriptOf.get() : null;
    }

    /**
     * Looks up a method with a known name in <code>Class</code> by exhaustively walking through
     * all methods using reflection.
     * Returns <code>OptionalRef.empty()</code> if the class and method names
     * do not exist.
     * @param clazzName the name of the class
     * @param methodName the name of the method
     * @param searchSpace the classes to search
     * @return the match wrapped in an <code>OptionalRef</code>
     */
    OptionalRef<Method> findClassMethod(String clazzName, String methodName, Class<?>[] searchSpace) {
        if (clazzName == null) {
            return OptionalRef.empty();
        }
        if (clazzName.isEmpty()) {
            return OptionalRef.empty();
        }
        if (methodName == null) {
            return OptionalRef.empty();
        }
        if (methodName.isEmpty()) {
            return OptionalRef.empty();
        }
        if (searchSpace == null) {
            return OptionalRef.empty();
        }
        if (searchSpace.length == 0) {
            return OptionalRef.empty();
        }
        // Matches on the simple name only. The first class with that name wins, and if it lacks
        // the method the search stops there.
        for (Class<?> clazz : searchSpace) {
            if (clazz.getSimpleName().equals(clazzName)) {
                Method[] methods = clazz.getMethods();
                return findMethodByName(methodName, methods);
            }
        }
        return OptionalRef.empty();
    }

    /**
     * Looks up the method identified by <code>name</code> in <code>searchSpace</code> by exhaustively walking through
     * available methods using reflection.
     * Returns <code>OptionalRef.empty()</code> if the method names do not exist.
     *
     * @param name the name of the method
     * @param searchSpace the methods to search
     *
     * @return the match wrapped in an <code>OptionalRef</code>
     */
    OptionalRef<Method> findMethodByName(String name, Method[] searchSpace) {
        if (name == null) {
            return OptionalRef.empty();
        }
        if (name.isEmpty()) {
            return OptionalRef.empty();
        }
        if (searchSpace == null) {
            return OptionalRef.empty();
        }
        if (searchSpace.length == 0) {
            return OptionalRef.empty();
        }
        // The first method with the name is returned and parameter types are ignored, so among
        // overloads the pick depends on getMethods order.
        for (Method method : searchSpace) {
            if (method.getName().equals(name) == false) {
                continue;
            }
            return OptionalRef.of(method);
        }
        return OptionalRef.empty();
    }

    /**
     * Converts <code>codePoints</code> to an array of <code>int</code>s.
     *
     * @param codePoints the code points
     *
     * @return the array as an OptionalRef
     */
    OptionalRef<int[]> toIntArray(List<Integer> codePoints) {
        if (codePoints == null) {
            return OptionalRef.empty();
        }
        if (codePoints.isEmpty()) {
            return OptionalRef.empty();
        }
        int length = codePoints.size();
        int[] codePointArray = new int[length];
        Iterator<Integer> iterator = codePoints.iterator();
        // Walks with the iterator so that a LinkedList is not indexed one element at a time. A
        // null element would fail on unboxing.
        for (int i = 0; i < length; i += 1) {
            Integer element = iterator.next();
            codePointArray[i] = element;
        }
        return OptionalRef.of(codePointArray);
    }

    /**
     * Removes whitespace and, optionally, filler characters from <code>text</code>.
     *
     * @param stripFiller whether or not to strip filler (only applicable to MRZ text)
     * @param text the text to clean
     *
     * @return the cleaned MRZ string as an optional
     */
    OptionalRef<String> cleanMrzText(boolean stripFiller, String text) {
        // Null or empty text, or text that is only whitespace and removed filler, gives empty.
        OptionalRef<int[]> codePoints = toCodePoints(text);
        if (codePoints.isPresent() == false) {
            return OptionalRef.empty();
        }
        OptionalRef<int[]> filteredCodePoints = filterCodePoints(stripFiller, codePoints.get());
        if (filteredCodePoints.isPresent() == false) {
            return OptionalRef.empty();
        }
        OptionalRef<String> textStr = toText(filteredCodePoints.get());
        return textStr;
    }

    /**
     * Filters out whitespace from <code>originalCodePoints</code> towards <code>resultCodePoints</code>.
     *
     * @param stripFiller whether or not to remove filler characters
     * @param originalCodePoints the original code points
     *
     * @return the whitespace-free array
     */
    OptionalRef<int[]> filterCodePoints(boolean stripFiller, int... originalCodePoints) {
        if (originalCodePoints == null) {
            return OptionalRef.empty();
        }
        if (originalCodePoints.length == 0) {
            return OptionalRef.empty();
        }
        int numCodePoints = originalCodePoints.length;
        List<Integer> codePointsList = new ArrayList<Integer>();
        for (int i = 0; i < numCodePoints; i += 1) {
            int originalCodePoint = originalCodePoints[i];
            // Filler is removed only on request; whitespace is always removed. For example "A< B"
            // with stripFiller gives "AB", and without it gives "A<B".
            boolean isFiller = (originalCodePoint == FILLER_CODE_POINT);
            if (stripFiller == true && isFiller) {
                continue;
            }
            boolean isWhitespace = Character.isWhitespace(originalCodePoint);
            if (isWhitespace) {
                continue;
            }
            codePointsList.add(originalCodePoint);
        }
        // If every code point was removed, toIntArray returns empty rather than an empty array.
        OptionalRef<int[]> result = toIntArray(codePointsList);
        return result;
    }

    /**
     * Checks whether or not <code>text</code> has diacritics.
     *
     * @param nonEmptyText the non-empty text
     *
     * @return whether or not the text has diacritics
     */
    OptionalBoolean hasDiacritics(String nonEmptyText) {
        if (nonEmptyText == null) {
            return OptionalBoolean.empty();
        }
        // NFD splits precomposed letters into base plus combining mark; for example "é" becomes
        // "e" followed by U+0301, which the pattern then finds. (?s) lets .* cross line breaks.
        String normalized = Normalizer.normalize(nonEmptyText, Normalizer.Form.NFD);
        String pattern = "(?s).*\\p{InCombiningDiacriticalMarks}.*";
        boolean match = normalized.matches(pattern);
        return OptionalBoolean.of(match);
    }

    /**
     * Checks whether fillers are present in the code points.
     *
     * @param nonEmptyPoints the non-empty code point array to check
     *
     * @return whether or not fillers are present
     */
    OptionalBoolean containsFiller(int[] nonEmptyPoints) {
        if (nonEmptyPoints == null) {
            return OptionalBoolean.empty();
        }
        if (nonEmptyPoints.length == 0) {
            return OptionalBoolean.empty();
        }
        for (int i = 0; i < nonEmptyPoints.length; i += 1) {
            int codePoint = nonEmptyPoints[i];
            if (codePoint == FILLER_CODE_POINT) {
                return OptionalBoolean.of(true);
            }
        }
        return OptionalBoolean.of(false);
    }

    /**
     * Checks whether the code point array consists of at least one alphanumerical Unicode character.
     * Whitespace is ignored.
     *
     * @param nonEmptyCodePoints the code points to check
     * @param filterFiller whether or not to filter fillers before the check
     *
     * @return whether the code point array consist of alphanumerical characters
     */
    OptionalBoolean isAlphanumeric(int[] nonEmptyCodePoints, boolean filterFiller) {
        if (nonEmptyCodePoints == null) {
            return OptionalBoolean.empty();
        }
        if (nonEmptyCodePoints.length == 0) {
            return OptionalBoolean.empty();
        }
        // True only if at least one counted code point exists and every one is a Unicode letter or
        // digit. Text that is all whitespace or all filler gives false. Non-ASCII letters such as
        // 'é' count.
        boolean seenAlphaNumeric = false;
        for (int i = 0; i < nonEmptyCodePoints.length; i += 1) {
            int codePoint = nonEmptyCodePoints[i];
            boolean isWhitespace = Character.isWhitespace(codePoint);
            if (isWhitespace) {
                continue;
            }
            if (filterFiller == true && codePoint == FILLER_CODE_POINT) {
                continue;
            }
            boolean isAlphaNumeric = Character.isLetterOrDigit(codePoint);
            if (isAlphaNumeric == false) {
                return OptionalBoolean.of(false);
            }
            seenAlphaNumeric = true;
        }
        return OptionalBoolean.of(seenAlphaNumeric);
    }

    /**
     * Checks whether all <code>Integer</code>s from <code>inputCodePoints</code> are present in <code>acceptedCodePoints</code>.
     *
     * @param inputCodePoints the input code points
     * @param filterFiller whether or not to filter fillers
     * @param acceptedCodePoints the accepted code points
     *
     * @return whether only accepted code points are encountered
     *
     * @throws NullPointerException if the accepted code points is null
     * @throws IllegalArgumentException if the accepted code points is empty
     */
    OptionalBoolean allAccepted(int[] inputCodePoints, boolean filterFiller, Set<Integer> acceptedCodePoints) {
        if (inputCodePoints == null) {
            return OptionalBoolean.empty();
        }
        if (inputCodePoints.length == 0) {
            return OptionalBoolean.empty();
        }
        // A null or empty accepted set is a caller error and throws, unlike empty input, which
        // returns empty.
        Objects.requireNonNull(acceptedCodePoints, "AcceptedCodePoints should not be null");
        if (acceptedCodePoints.isEmpty()) {
            throw new IllegalArgumentException("AcceptedCodePoints should not be empty");
        }
        // With filterFiller, input made only of filler gives false because nothing was checked.
        boolean seenAcceptedCodePoints = false;
        for (int i = 0; i < inputCodePoints.length; i += 1) {
            int inputCodePoint = inputCodePoints[i];
            if (filterFiller == true) {
                if (inputCodePoint == FILLER_CODE_POINT) {
                    continue;
                }
            }
            boolean accepted = acceptedCodePoints.contains(inputCodePoint);
            if (accepted == false) {
                return OptionalBoolean.of(false);
            }
            seenAcceptedCodePoints = true;
        }
        return OptionalBoolean.of(seenAcceptedCodePoints);
    }

    /**
     * Returns <code>text</code> trimmed from filler characters.
     *
     * @param text the text to trim
     *
     * @return the trimmed <code>text</code>
     */
    OptionalRef<String> trimFiller(String text) {
        if (text == null) {
            return OptionalRef.empty();
        }
        // Inner fillers become spaces and outer ones are trimmed. For example "DOE<<JOHN<<<" gives
        // "DOE  JOHN". The cast is exact because '<' is a single char.
        String filtered = text.replace((char)FILLER_CODE_POINT, ' ');
        String trimmed = filtered.trim();
        // Text that is only filler or whitespace gives empty.
        if (trimmed.isEmpty()) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(trimmed);
    }

    /**
     * Checks whether code points contain whitespace characters.
     *
     * @param codePoints non-null array of code points
     *
     * @return whether code points contain whitespace
     */
    OptionalBoolean containsWhitespace(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBoolean.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBoolean.empty();
        }
        for (int i = 0; i < codePoints.length; i += 1) {
            int codePoint = codePoints[i];
            if (Character.isWhitespace(codePoint)) {
                return OptionalBoolean.of(true);
            }
        }
        return OptionalBoolean.of(false);
    }

    /**
     * Converts <code>characterText</code> to a set of <code>Integer</code>s.
     *
     * @param characterText a non-empty string
     *
     * @return the code points in an unmodifiable set
     */
    OptionalRef<Set<Integer>> toCodePointSet(String characterText) {
        if (characterText == null) {
            return OptionalRef.empty();
        }
        if (characterText.isEmpty()) {
            return OptionalRef.empty();
        }
        // TreeSet drops duplicates and keeps the set sorted. The returned view cannot be modified.
        Set<Integer> set = new TreeSet<Integer>();
        OptionalRef<List<Integer>> codePointList = codePointList(characterText);
        // Non-empty text always yields a list, so get is present.
        List<Integer> codePoints = codePointList.get();
        set.addAll(codePoints);
        Set<Integer> unmodifiable = Collections.unmodifiableSet(set);
        return OptionalRef.of(unmodifiable);
    }

    /**
     * Checks if all <code>codePoints</code> represent defined Unicode characters by invoking <code>Character.isDefined</code>.
     * @param codePoints the non-empty code points array
     */
    OptionalBoolean allDefined(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBoolean.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBoolean.empty();
        }
        for (int i = 0; i < codePoints.length; i += 1) {
            int codePoint = codePoints[i];
            boolean defined = Character.isDefined(codePoint);
            if (defined == false) {
                return OptionalBoolean.of(false);
            }
        }
        return OptionalBoolean.of(true);
    }

    /**
     * Returns the code points of <code>text</code> as an array.
     *
     * @param text the text to convert
     *
     * @return the code points
     */
    OptionalRef<int[]> toCodePoints(String text) {
        OptionalRef<List<Integer>> codePoints = codePointList(text);
        if (codePoints.isPresent() == false) {
            return OptionalRef.empty();
        }
        OptionalRef<int[]> intArray = toIntArray(codePoints.get());
        return intArray;
    }

    /**
     * Returns whether the last letter in <code>codePoints</code> is upper case.
     * @param codePoints the code points to check
     */
    OptionalBoolean isUpperCase(int[] codePoints) {
        if (codePoints == null) {
            return OptionalBoolean.empty();
        }
        if (codePoints.length == 0) {
            return OptionalBoolean.empty();
        }
        // Only the last letter decides: "abC1" gives true, "ABc" gives false. Without any letter
        // the result is false.
        boolean definingIsUpperCase = false;
        for (int i = 0; i < codePoints.length; i += 1) {
            int codePoint = codePoints[i];
            boolean isLetter = Character.isLetter(codePoint);
            if (isLetter == false) {
                continue;
            }
            boolean isUpperCase = Character.isUpperCase(codePoint);
            definingIsUpperCase = isUpperCase;
        }
        return OptionalBoolean.of(definingIsUpperCase);
    }

    /**
     * Returns the code points of <code>text</code>.
     *
     * @param text the text to convert
     *
     * @return the code points
     */
    OptionalRef<List<Integer>> codePointList(String text) {
        if (text == null) {
            return OptionalRef.empty();
        }
        if (text.isEmpty()) {
            return OptionalRef.empty();
        }
        int numChars = text.length();
        List<Integer> result = new ArrayList<Integer>();
        // Advances by charCount so a surrogate pair gives one entry. For example "a" followed by
        // U+1F600 is 3 chars but 2 code points.
        for (int i = 0; i < numChars; ) {
            int c = text.codePointAt(i);
            result.add(c);
            int count = Character.charCount(c);
            i += count;
        }
        return OptionalRef.of(result);
    }

    /**
     * Converts a list of code points to a text.
     *
     * @param codePoints the code points
     *
     * @return the code points in the form of a text
     */
    OptionalRef<String> toText(int... codePoints) {
        if (codePoints == null) {
            return OptionalRef.empty();
        }
        if (codePoints.length == 0) {
            return OptionalRef.empty();
        }
        StringBuilder buf = new StringBuilder();
        for (int codePoint : codePoints) {
            // Undefined code points are dropped silently. If none remain, the result is empty.
            if (Character.isDefined(codePoint) == false) {
                continue;
            }
            buf.append(Character.toChars(codePoint));
        }
        String result = buf.toString();
        boolean empty = result.isEmpty();
        if (empty) {
            return OptionalRef.empty();
        }
        return OptionalRef.of(result);
    }

    /**
     * List of unique names of Unicode blocks that contain at least one of the code points provided as input.
     * @param codePoints the Unicode code points
     */
    OptionalRef<String[]> unicodeBlockNames(int... codePoints) {
        if (codePoints == null) {
            return OptionalRef.empty();
        }
        if (codePoints.length == 0) {
            return OptionalRef.empty();
        }
        // TreeSet gives sorted, unique names. Undefined code points are skipped.
        Set<String> blockNameSet = new TreeSet<String>();
        for (int codePoint : codePoints) {
            if (Character.isDefined(codePoint) == false) {
                continue;
            }
            Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
            if (block == null) {
                continue;
            }
            blockNameSet.add(block.toString());
        }
        if (blockNameSet.isEmpty()) {
            return OptionalRef.empty();
        }
        String[] blockNameArray = blockNameSet.toArray(new String[blockNameSet.size()]);
        return OptionalRef.of(blockNameArray);
    }

    /**
     * List of unique names of Unicode scripts that contain at least one of the code points provided as input.
     * @param codePoints the Unicode code points
     */
    OptionalRef<String[]> unicodeScriptNames(int... codePoints) {
        if (codePoints == null) {
            return OptionalRef.empty();
        }
        if (codePoints.length == 0) {
            return OptionalRef.empty();
        }
        // Stays empty when Character.UnicodeScript.of could not be found at construction.
        if (scriptLookupAvailable == false) {
            return OptionalRef.empty();
        }
        Set<String> scriptNameSet = new TreeSet<String>();
        for (int codePoint : codePoints) {
            if (Character.isDefined(codePoint) == false) {
                continue;
            }
            try {
                // Static method, so the receiver is null. The int is boxed to match the parameter.
                Object script = unicodeScriptOf.invoke(null, codePoint);
                if (script == null) {
                    continue;
                }
                scriptNameSet.add(script.toString());
            } catch (IllegalAccessException e) {
                // Any reflection failure stops the loop and returns the names collected so far.
                break;
            } catch (IllegalArgumentException e) {
                break;
            } catch (InvocationTargetException e) {
                break;
            }
        }
        if (scriptNameSet.isEmpty()) {
            return OptionalRef.empty();
        }
        String[] scriptNameArray = scriptNameSet.toArray(new String[scriptNameSet.size()]);
        return OptionalRef.of(scriptNameArray);
    }

    /**
     * Gets the instance.
     * @return the instance
     */
    public static MrzTextUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Looks up <code>Character.UnicodeScript.of</code> by reflection.
     * @return the method <code>Character.UnicodeScript.of</code>, or empty if it is not available
     */
    OptionalRef<Method> findUnicodeScriptOf() {
        // Searches the public nested classes of Character for UnicodeScript.
        Class<?>[] classes = Character.class.getClasses();
        OptionalRef<Method> mayHaveMethod = findClassMethod("UnicodeScript", "of", classes);
        return mayHaveMethod;
    }

    /**
     * Checks whether the code points are in the accepted set of alphanumeric code points.
     *
     * @param inputCodePoints the input code points to check
     * @param filterFiller whether or not to filter fillers
     *
     * @return whether all code points are alpha numeric
     */
    OptionalBoolean allAlphaNumeric(int[] inputCodePoints, boolean filterFiller) {
        return allAccepted(inputCodePoints, filterFiller, alphaNumericCodePoints);
    }

    /**
     * Checks whether the code points are in the accepted set of code points for MRZ.
     *
     * @param inputCodePoints the non-empty array of code points
     *
     * @return whether all code points are MRZ
     */
    OptionalBoolean allMrzCodePoints(int[] inputCodePoints) {
        return allAccepted(inputCodePoints, false, mrzAcceptedCodePoints);
    }

    /**
     * Holds the lazily created instance.
     */
    private static class InstanceHolder {
        static final MrzTextUtils INSTANCE = new MrzTextUtils();
    }

}
