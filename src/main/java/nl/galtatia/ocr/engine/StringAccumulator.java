package nl.galtatia.ocr.engine;

import android.util.Log;

/**
 * A string-based accumulator that tries to reject output that is not stable.
 */
final class StringAccumulator {
	private static final int HISTORY_LEN = 10;
	final private int height;
	final private int width;
	/**
	 * Ring buffer of the last 10 frames. Each slot holds lines x width characters.
	 */
	final private char[][][] history = new char[HISTORY_LEN][][];
	final private float[][] confidence;
	/**
	 * Counts every frame accepted since the last reset and keeps growing past 10. Only min(10,
	 * count) slots are treated as filled.
	 */
	int count;
	private int writeIndex;

	/**
	 * @param lines Nr of lines
	 * @param width Nr of characters per line
	 */
	StringAccumulator(final int lines, final int width) {
		this.width = width;
		height = lines;
		for (int i = 0; i < history.length; ++i) {
			history[i] = new char[lines][width];
		}
		confidence = new float[lines][width];
		reset();
	}

	/**
	 * @param line             Line index
	 * @param row              Position in line
	 * @param includeUncertain Whether '_' and '?' may be chosen as majority
	 * @return Majority character in the history, otherwise '_'
	 */
	@SuppressWarnings("WeakerAccess")
	private char majorityChar(final int line, final int row, final boolean includeUncertain) {
		// With count 0 the loop does not run. The result is then '_' and confidence keeps its old
		// value.
		final int current = Math.min(history.length, count);
		char majority_char = '_';
		int majority_count = 0;
		for (int i = 0; i < current; i++) {
			// Starting at writeIndex walks the slots from oldest to newest, both before and after
			// the buffer wraps. Because of the ">=" test, later frames win ties, so a tie goes to
			// the most recent reading.
			final int itd = (writeIndex + i) % current;
			final char c0 = history[itd][line][row];
			if (includeUncertain || !((c0 == '_') || (c0 == '?'))) {
				int count = 0;
				for (int j = 0; j < current; ++j) {
					if (c0 == history[j][line][row]) count++;
				}
				if (count >= majority_count) {
					majority_count = count;
					majority_char = c0;
					// For example, a character seen in 6 of 10 frames gives 0.6. This is only
					// updated when a candidate is taken, so a position where every frame is
					// uncertain keeps its previous confidence.
					confidence[line][row] = (float) majority_count / current;
				}
			}
		}
		return majority_char;
	}

	/**
	 * Compare a line with history, returning sum of total of matching and non-null characters.
	 *
	 * @param str string to compare
	 * @param sum Start value
	 * @param row Character row
	 * @return sum + Number of match characters in line
	 */
	@SuppressWarnings("WeakerAccess")
	private int countMatches(final String str, int sum, final int row) {
		for (int i = 0; i < width; ++i) {
			final char current_char;
			if ((str != null) && (str.length() >= i) && (i < str.length())) {
				// Get the current most probable character.
				current_char = majorityChar(row, i, false);
				// Now compare with the character in the given line
				final char str_char = str.charAt(i);
				// Uncertain characters never score, even when the history agrees with them.
				if ((current_char == str_char) && (str_char != '_') && (str_char != '?')) {
					sum++;
				}
			}
		}
		return sum;
	}

	/**
	 * Compare string array with history, returning the total number of characters that match.
	 *
	 * @param str Array of strings to compare
	 * @return Total number of non-null matches
	 */
	private int scoreLines(final String[] str) {
		int sum = 0;
		for (int line = 0; line < Math.min(height, str.length); ++line) {
			sum = countMatches(str[line], sum, line);
		}
		return sum;
	}

	/**
	 * Store one line of an array of strings in the current history slot, expanding the amount
	 * of characters to match the width required.
	 *
	 * @param str  Array of strings to store
	 * @param line Index of the line to store
	 */
	@SuppressWarnings("WeakerAccess")
	private void storeLine(final String[] str, final int line) {
		for (int i = 0; i < width; ++i) {
			// Short or missing lines are padded with '_' so the slot is fully overwritten.
			if ((line < str.length) && (i < str[line].length())) {
				history[writeIndex][line][i] = str[line].charAt(i);
			} else {
				history[writeIndex][line][i] = '_';
			}
		}
	}

	/**
	 * Add an array of strings to the history list.
	 *
	 * @param str Array of strings to store
	 */
	private void addLines(final String[] str) {
		for (int i = 0; i < height; ++i) {
			storeLine(str, i);
		}
		count++;
		// writeIndex cycles through 0..9 and always points at the next slot to overwrite, which is
		// the oldest slot once the buffer is full.
		if (++writeIndex == history.length) {
			writeIndex = 0;
		}
	}

	/**
	 * Empty the entire history list.
	 */
	public void reset() {
		for (int h = 0; h < height; ++h) {
			for (int w = 0; w < width; ++w) for (int i = 0; i < history.length; i++) {
				history[i][h][w] = '_';
			}
		}
		count = 0;
		writeIndex = 0;
	}

	/**
	 * Add a string to the accumulator. The string is split into lines, whose length
	 * must match the parameters given in the constructor. The lines are checked against
	 * previous ones in the history list.
	 *
	 * @param str String to add
	 */
	public void accept(final String str) {
		// A frame with the wrong number of lines, or with any line not exactly width long, is
		// dropped without changing the history.
		final String[] lines = str.split("\n");
		if (lines.length != height) return;
		int max_len = 0;
		for (final String line : lines) {
			max_len = Math.max(max_len, line.length());
			if (line.length() != width) return;
		}
		final int maxMatch = scoreLines(lines);
		// Fewer than 20 certain matches means the frame disagrees with the history, or the history
		// is empty, as it is for the first frame. In that case the history is cleared and
		// restarted with this frame alone.
		if (maxMatch < 20) {
			Log.d("StringAccumulator", String.format("Restarting accumulation, maxMatch=%s", maxMatch));
			count = 0;
			reset();
			addLines(lines);
		} else {
			addLines(lines);
		}
	}

	/**
	 * Returns a copy. The values are those left by the last majorityChar calls, such as from
	 * toString or hasUncertainty, and are not recomputed here.
	 */
	public float[][] getConfidence() {
		final float[][] result = new float[height][width];
		for (int i = 0; i < height; i++) {
			System.arraycopy(confidence[i], 0, result[i], 0, confidence[0].length);
		}
		return result;
	}

	/**
	 * @return True if there was uncertain information in the accumulator during string construction,
	 * false if each string from width and height have been accumulated successfully.
	 */
	public boolean hasUncertainty() {
		for (int l = 0; l < height; l++) {
			for (int r = 0; r < width; r++) {
				// With includeUncertain false only '_' can come back, meaning no frame had a
				// certain character at this position. This call also refreshes confidence.
				final char c0 = majorityChar(l, r, false);
				if ((c0 == '?') || (c0 == '_')) return true;
			}
		}
		return false;
	}

	/**
	 * Return the accumulated string
	 *
	 * @return the accumulated string
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		for (int l = 0; l < height; l++) {
			for (int r = 0; r < width; r++) {
				final char c0 = majorityChar(l, r, false);
				builder.append(c0);
			}
			if (l != height - 1) {
				builder.append(System.lineSeparator());
			}
		}
		return builder.toString();
	}
}
