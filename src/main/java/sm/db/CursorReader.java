package sm.db;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import sm.converter.Converter;
import sm.parser.CursorParser;
import sm.sync.SyncProtocolException;

public abstract class CursorReader<T> implements Serializable, CursorParser<Cursor, T> {
	
	/**
	 * <p>Appends {@code col} to {@code colIndex} and returns its index.</p>
	 */
	public static int addIndexed(List<String> colIndex, String col) {
		// The returned index equals the list size before adding, so it matches the column position
		// when the list is used as a projection.
		int i = colIndex.size();
		colIndex.add(col);
		return i;
	}
	
	/**
	 * <p>Extracts a value with valid type from the specified cursor {@code column}.
	 * 
	 * @param cursor The cursor to read column from.
	 * @param column Index of {@code cursor} column to read.
	 * @param type The type of value to read.
	 * @param parser The converter to use to adapt value.
	 * @throws SyncProtocolException If the converter fails.
	 * @return The value of the specified column, parsed by converter.
	 */
	public static <R, T> T getParsed(Cursor cursor, int column, Class<R> type, Converter<R, T> parser) throws SyncProtocolException {
		// A null column value reaches the converter as null; use getParsedNonNull to reject it
		// first.
		R value = getValue(cursor, column, type);
		return parser.parse(value);
	}
	
	/**
	 * <p>Extracts a value with valid type from the specified cursor {@code column}
	 * if value is not {@code null}.</p>
	 * 
	 * @param cursor The cursor to read column from.
	 * @param column Index of {@code cursor} column to read.
	 * @param type The type of value to read.
	 * @throws SyncProtocolException If the value is {@code null}.
	 * @return The valid value of the specified {@code column}.
	 */
	public static <T> T getNonNull(Cursor cursor, int column, Class<T> type) throws SyncProtocolException {
		T v = getValue(cursor, column, type);
		// A null column is treated as a protocol violation, not a missing optional value.
		if (v == null) throw new SyncProtocolException();
		return v;
	}
	
	/**
	 * <p>Extracts a value with valid type from the specified cursor {@code column}
	 * if value is not {@code null}.</p>
	 * 
	 * @param cursor The cursor to read column from.
	 * @param column Index of {@code cursor} column to read.
	 * @param type The type of value to read.
	 * @param parser The converter to use to adapt value.
	 * @throws SyncProtocolException If the value is {@code null} or the converter fails.
	 * @return The valid value of the specified {@code column}, parsed by converter.
	 */
	public static <R, T> T getParsedNonNull(Cursor cursor, int column, Class<R> type, Converter<R, T> parser) throws SyncProtocolException {

		R v = getNonNull(cursor, column, type);
		return parser.parse(v);
	}
	
	/**
	 * <p>Extracts a value with valid type from the specified cursor {@code column}.</p>
	 * 
	 * @param cursor The cursor to read column from.
	 * @param column Index of {@code cursor} column to read.
	 * @param type The type of value to read.
	 * @throws UnsupportedOperationException If {@code type} is not supported.
	 * @return The value of the specified {@code column}.
	 */
	public static <T> T getValue(Cursor cursor, int column, Class<T> type) {
		// Only String, Integer, Long and byte[] are supported; any other type throws
		// UnsupportedOperationException.
		if (type == String.class) {
			return type.cast(cursor.getString(column));
		}
		if (type == Integer.class) {
			// For Integer and Long a null column comes back from the cursor as a number rather
			// than null, so getNonNull cannot reject it.
			return type.cast(cursor.getInt(column));
		}
		if (type == Long.class) {
			return type.cast(cursor.getLong(column));
		}
		if (type == byte[].class) {
			return type.cast(cursor.getBlob(column));
		}
		throw new UnsupportedOperationException();
	}
	
	@Override
	public T parse(Cursor input) throws SyncProtocolException {
		// Lets a reader be used wherever a cursor parser is expected.
		return parseCursor(input);
	}
	
	public abstract T parseCursor(Cursor cursor) throws SyncProtocolException;
	
}
