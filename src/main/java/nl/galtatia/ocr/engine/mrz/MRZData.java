package nl.galtatia.ocr.engine.mrz;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;

/**
 * The parsed text of a machine readable zone. The lines and scores are copied from the zone, so
 * the setters of the subclasses edit this copy and never the zone itself. The zone is kept for the
 * field images and is replaced when merge takes check-digit-protected fields from another frame.
 */
@Keep
public abstract class MRZData {

    /**
     * ICAO 9303 weights, repeated over the input: 7, 3, 1, 7, 3, 1, ...
     */
    private static final int[] CHECK_DIGIT_WEIGHTS = {7, 3, 1};
    private static final char FILLER = '<';

    protected MachineReadableZone machineReadableZone;
    private final char[][] lines;
    /**
     * One score per character. A zone without scores counts as fully confident (1.0), as in
     * OCRResult.
     */
    private final float[][] scores;

    /**
     * @param doAssumptions if true, doAssumptions() coerces each field to its character class.
     */
    protected MRZData(MachineReadableZone mrz, boolean doAssumptions) {
        this.machineReadableZone = mrz;
        String[] zoneLines = mrz.getLines();
        float[][] zoneScores = mrz.getScores();
        lines = new char[zoneLines.length][];
        scores = new float[zoneLines.length][];
        for (int i = 0; i < zoneLines.length; i++) {
            lines[i] = zoneLines[i].toCharArray();
            scores[i] = new float[lines[i].length];
            if (zoneScores != null) {
                System.arraycopy(zoneScores[i], 0, scores[i], 0, Math.min(zoneScores[i].length, scores[i].length));
            } else {
                java.util.Arrays.fill(scores[i], 1.0f);
            }
        }
        if (doAssumptions) {
            doAssumptions();
        }
    }

    /**
     * Takes over the fields of other that are read better than the ones held here.
     *
     * @return true if any field was taken over.
     */
    public abstract boolean merge(MRZData other);

    /**
     * @return true if every field holds only characters of its class (digits, letters, gender).
     */
    public abstract boolean assumptionsCorrect();

    /**
     * Rewrites every field through the interpretAs call of its character class.
     */
    protected abstract void doAssumptions();

    /**
     * @return The current lines, with any changes made through the setters or merge.
     */
    public String[] getLines() {
        String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            result[i] = new String(lines[i]);
        }
        return result;
    }

    public MachineReadableZone getMachineReadableZone() {
        return machineReadableZone;
    }

    /**
     * Takes the zone of other, so field images come from the frame the merged fields were read
     * from.
     */
    protected void replaceMachineReadableZone(MRZData other) {
        this.machineReadableZone = other.getMachineReadableZone();
    }

    protected String getField(MRZField field) {
        return new String(lines[field.getLine()], field.getOffset(), field.getLength());
    }

    protected void setField(String value, MRZField field) {
        setField(value, field, false);
    }

    /**
     * @param pad if true, a shorter value is filled up with '<' to the field length.
     * @throws IllegalArgumentException if the value does not have the field's length.
     */
    protected void setField(String value, MRZField field, boolean pad) {
        StringBuilder builder = new StringBuilder(value);
        while (pad && builder.length() < field.getLength()) {
            builder.append(FILLER);
        }
        if (builder.length() != field.getLength()) {
            throw new IllegalArgumentException("Value \"" + value + "\" does not fit a field of length " + field.getLength());
        }
        builder.getChars(0, field.getLength(), lines[field.getLine()], field.getOffset());
    }

    protected Bitmap getBitmapFromField(MRZField field) {
        return machineReadableZone.getCrop(field.getOffset(), field.getLine(), field.getLength(), 1);
    }

    public float[] getScores(MRZField field) {
        float[] result = new float[field.getLength()];
        System.arraycopy(scores[field.getLine()], field.getOffset(), result, 0, field.getLength());
        return result;
    }

    protected void setScores(float[] fieldScores, MRZField field) {
        System.arraycopy(fieldScores, 0, scores[field.getLine()], field.getOffset(), Math.min(fieldScores.length, field.getLength()));
    }

    /**
     * @return true if every character of the field scores at least OCRResult.DEFAULT_MIN_HIGH_SCORE.
     */
    public boolean isScoreHigh(MRZField field) {
        for (float score : getScores(field)) {
            if (score < OCRResult.DEFAULT_MIN_HIGH_SCORE) {
                return false;
            }
        }
        return true;
    }

    private float averageScore(MRZField... fields) {
        float total = 0;
        int n = 0;
        for (MRZField field : fields) {
            for (float score : getScores(field)) {
                total += score;
                n++;
            }
        }
        return n == 0 ? 0 : total / n;
    }

    /**
     * @return true if other read the field with a higher average score.
     */
    protected boolean isNewFieldResultBetter(MRZData other, MRZField field) {
        return other.averageScore(field) > averageScore(field);
    }

    /**
     * A correct check digit on one side only decides; otherwise the scores do.
     *
     * @param correct      whether the check digit covering the field is correct here
     * @param otherCorrect whether it is correct in other
     */
    protected boolean isNewFieldResultBetter(MRZData other, MRZField field, boolean correct, boolean otherCorrect) {
        if (correct != otherCorrect) {
            return otherCorrect;
        }
        return isNewFieldResultBetter(other, field);
    }

    /**
     * For a field and its own check digit, judged as a pair: first the covering (composite) check
     * digit, then the field's own check digit, then the scores of both together.
     */
    protected boolean isNewFieldResultBetter(MRZData other, MRZField field, MRZField checkDigitField, boolean correct, boolean otherCorrect) {
        if (correct != otherCorrect) {
            return otherCorrect;
        }
        boolean fieldCorrect = isCorrectCheckDigit(getField(field), getField(checkDigitField));
        boolean otherFieldCorrect = isCorrectCheckDigit(other.getField(field), other.getField(checkDigitField));
        if (fieldCorrect != otherFieldCorrect) {
            return otherFieldCorrect;
        }
        return other.averageScore(field, checkDigitField) > averageScore(field, checkDigitField);
    }

    /**
     * ICAO 9303 check digit: digits count as their value, A-Z as 10-35 and '<' as 0, weighted 7, 3,
     * 1 in turn; the sum modulo 10 must equal the check digit. Any other character fails.
     */
    public static boolean isCorrectCheckDigit(String input, String checkDigit) {
        if (input == null || checkDigit == null || checkDigit.length() != 1 || !isDigit(checkDigit.charAt(0))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int value;
            if (isDigit(c)) {
                value = c - '0';
            } else if (isLetter(c)) {
                value = c - 'A' + 10;
            } else if (c == FILLER) {
                value = 0;
            } else {
                return false;
            }
            sum += value * CHECK_DIGIT_WEIGHTS[i % CHECK_DIGIT_WEIGHTS.length];
        }
        return sum % 10 == checkDigit.charAt(0) - '0';
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    /**
     * @param allowFiller whether '<' is accepted as well
     */
    protected static boolean isNumeric(String value, boolean allowFiller) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!isDigit(c) && !(allowFiller && c == FILLER)) {
                return false;
            }
        }
        return true;
    }

    protected static boolean isAlpha(String value, boolean allowFiller) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!isLetter(c) && !(allowFiller && c == FILLER)) {
                return false;
            }
        }
        return true;
    }

    /**
     * ICAO 9303 sex field: "M", "F", or "<" (unspecified) when allowFiller.
     */
    protected static boolean isGender(String value, boolean allowFiller) {
        return "M".equals(value) || "F".equals(value) || (allowFiller && "<".equals(value));
    }

    /**
     * Reads letters that OCR confuses with digits as those digits (O to 0, I to 1, ...), and '<'
     * as 0 where no filler is allowed. Other characters are kept.
     */
    protected static String interpretAsNumeric(String value, boolean allowFiller) {
        String numeric = translate(value, "OQDUILZASGTB", "000011245678");
        return allowFiller ? numeric : numeric.replace(FILLER, '0');
    }

    /**
     * Reads digits that OCR confuses with letters as those letters (0 to O, 1 to I, ...). Other
     * characters are kept.
     */
    protected static String interpretAsAlpha(String value, boolean allowFiller) {
        return translate(value, "01245678", "OIZASGTB");
    }

    /**
     * Reads characters that OCR confuses with M or F as M or F. A valid value is kept.
     */
    protected static String interpretAsGender(String value, boolean allowFiller) {
        if (isGender(value, allowFiller)) {
            return value;
        }
        return translate(value, "NHWEP", "MMMFF");
    }

    private static String translate(String value, String from, String to) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int index = from.indexOf(chars[i]);
            if (index >= 0) {
                chars[i] = to.charAt(index);
            }
        }
        return new String(chars);
    }
}
