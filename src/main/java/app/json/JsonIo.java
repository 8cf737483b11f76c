/*
 * Bridges Gson's streaming reader and writer to JsonElement trees through the built-in
 * JSON_ELEMENT adapter, reporting read failures as JsonSyntaxException or JsonIOException.
 * asWriter lets code that needs a Writer target any Appendable through a reusable view rather than
 * a new String per write.
 */
package app.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;

/**
 * Static helpers for reading and writing JSON elements and for adapting an
 * {@code Appendable} to a {@code Writer}.
 */
public final class JsonIo {
	/**
	 * Reads a JSON element from {@code reader}; an empty document yields JSON null.
	 *
	 * @throws JsonIOException if there is an I/O error
	 * @throws JsonSyntaxException if the value is malformed
	 */
	public static JsonElement readElement(JsonReader reader) throws JsonParseException {
		// This flag turns false only after peek succeeds, so an EOFException from peek means no
		// content at all, while one raised during reading means truncated input.
		boolean isEmpty = true;
		try {
			reader.peek();
			isEmpty = false;
			return TypeAdapters.JSON_ELEMENT.read(reader);
		} catch (MalformedJsonException e) {
			// MalformedJsonException and EOFException extend IOException, so they must be caught
			// before the generic IOException catch.
			throw new JsonSyntaxException(e);
		} catch (EOFException e) {
			// Example: an empty input returns JsonNull, while "[1," throws JsonSyntaxException.
			if (isEmpty) {
				return JsonNull.INSTANCE;
			}
			throw new JsonSyntaxException(e);
		} catch (IOException e) {
			throw new JsonIOException(e);
		} catch (NumberFormatException e) {
			// A numeric token that cannot be converted also counts as a syntax error.
			throw new JsonSyntaxException(e);
		}
	}


	/**
	 * IOExceptions from the writer pass through unchanged.
	 */
	public static void writeElement(JsonElement e, JsonWriter writer) throws IOException {
		TypeAdapters.JSON_ELEMENT.write(writer, e);
	}

	public static Writer asWriter(Appendable appendable) {
		return appendable instanceof Writer ? (Writer) appendable
				: new AppendableWriter(appendable);
	}

	private static final class AppendableWriter extends Writer {

		/**
		 * A reusable view over the caller's char array that lets append read from it directly.
		 */
		static class CharArrayView implements CharSequence {

			char[] chars;

			@Override
			public char charAt(int index) {
				return chars[index];
			}

			@Override
			public int length() {
				// Length is the whole array, not just the written slice, so append's start and end
				// indexes point straight into the caller's array.
				return chars.length;
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return new String(chars, start, end - start);
			}
		}

		private final Appendable appendable;
		private final CharArrayView buffer = new CharArrayView();

		AppendableWriter(Appendable appendable) {
			this.appendable = appendable;
		}

		@Override
		public void write(char[] chars, int offset, int length) throws IOException {
			buffer.chars = chars;
			// append takes an end index, not a length; offset 2 with length 3 appends chars 2 to
			// 4.
			appendable.append(buffer, offset, offset + length);
		}

		/**
		 * Nothing is buffered here, and the wrapped Appendable is left open.
		 */
		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}

		@Override
		public void write(int i) throws IOException {
			// The int is narrowed to a char, keeping its low 16 bits, as Writer.write(int)
			// specifies.
			appendable.append((char) i);
		}
	}
}
