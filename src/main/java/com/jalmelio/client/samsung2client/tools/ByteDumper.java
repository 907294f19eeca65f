package com.jalmelio.client.samsung2client.tools;

import java.io.PrintWriter;

/**
 * dumps bytes to various destinations.
 * 
 * <pre>
 * <paramref name="m_dest"></paramref> Specifies the destination of the output stream.
 * <paramref name="m_logLevel"></paramref> Specifies the log level to output to.
 * <paramref name="m_bytesPerLine"></paramref> Defines the number of bytes to show in each line of the output stream. 
 * Note that this number should be a multiple of 2.
 * <paramref name="m_offsetInHex"></paramref> Defines wether the byte offset should be presented in hex. else, decimal is used.
 * <paramref name="m_showAsciiValues"></paramref> Defines wether ASCII values of the bytes should be appended at the end of each line.
 * <paramref name="m_stream"></paramref> Specifies the text writer used to write the data to.
 * </pre>
 * 
 */
public class ByteDumper {

	// destinations
	protected static final int STREAM = 0;
	protected static final int LOG = 1;

	// spaces (for formatting only)
	private static String m_spaces = new String(
			"                                                         ");
	// zeroes (for formatting only)
	private static String m_zeroes = new String(
			"000000000000000000000000000000000");

	// global on/off switch, enabled by default
	private static boolean m_dump = true;
	// used as a destination stream
	private static PrintWriter m_stream = null;

	private int m_logLevel = LOG;
	private boolean m_offsetInHex;
	private boolean m_showAsciiValues;
	private int m_dest;
	private int m_bytesPerLine;

	/**
	 * constructor, use the default parameter values (respectively).
	 */
	public ByteDumper() {
		// Default layout is 16 bytes per line, hex offsets, and the ASCII column shown.
		this(16, true, true);
	}

	/**
	 * constructor.
	 * 
	 * @param bytesPerLine
	 *            the number of bytes to show in each line of the output stream.
	 *            Note that this number should be a multiple of 2.
	 * @param offsetInHex
	 *            defines wether the byte offset should be presented in hex.
	 *            else, decimal is used.
	 * @param showAsciiValues
	 *            defines wether ASCII values of the bytes should be appended
	 *            at the end of each line.
	 */
	public ByteDumper(int bytesPerLine, boolean offsetInHex,
			boolean showAsciiValues) {
		super();

		m_offsetInHex = offsetInHex;
		m_showAsciiValues = showAsciiValues;

		// default destination: stream
		m_dest = STREAM;

		m_bytesPerLine = bytesPerLine;
	}

	/**
	 * sets the number of bytes per line.
	 * 
	 * @param bytesPerLine
	 *            the new number of bytes per line.
	 */
	public void setBytesPerLine(int bytesPerLine) {
		m_bytesPerLine = bytesPerLine;
	}

	/**
	 * sets the destination log level
	 * 
	 * <p>
	 * <b><u>Description:</u></b>
	 * <p>
	 * sets the destination as STREAM, and assigns the log level.
	 * 
	 * @param logLevel
	 *            the requested log level.
	 */
	public void setDestination(int logLevel) {
		m_dest = STREAM;
		m_logLevel = logLevel;
	}

	/**
	 * sets the destination stream.
	 * <p>
	 * <b><u>Description:</u></b>
	 * <p>
	 * sets the destination as STREAM, and assigns the stream to write to.
	 * 
	 * @param s
	 *            the output stream.
	 */
	public void setDestination(PrintWriter s) {
		m_dest = STREAM;
		// The stream field is static, so setting it on one dumper changes it for every dumper.
		m_stream = s;
	}

	/**
	 * dumps bytes from the specified byte array as a complete buffer.
	 * 
	 * <p>
	 * <b><u>Comments:</u></b>
	 * <p>
	 * the identifier is optional; when given, it is printed as a line of its
	 * own before the dump and does not affect the dump formatting.
	 * 
	 * @param buffer
	 *            the buffer to dump.
	 * @param identifier
	 *            the buffer's identifier.
	 */
	public void dump(String component, byte[] buffer, String identifier) {
		// An empty buffer prints no dump line, only the identifier if one is given.
		dump(component, buffer, 0, buffer.length, identifier);
	}

	/**
	 * dumps bytes from the specified byte array from a certain position to the
	 * end of the buffer.
	 * 
	 * <p>
	 * <b><u>Comments:</u></b>
	 * <p>
	 * the identifier is optional; when given, it is printed as a line of its
	 * own before the dump and does not affect the dump formatting.
	 * 
	 * @param buffer
	 *            the buffer to dump.
	 * @param offset
	 *            the starting position to dump from.
	 * @param identifier
	 *            the buffer's identifier.
	 */
	public void dump(String component, byte[] buffer, int offset,
			String identifier) {
		// offset must lie within the buffer. The length is the rest of the buffer.
		dump(component, buffer, offset, buffer.length - offset, identifier);
	}

	/**
	 * dumps bytes from the specified byte array from a certain position, with a
	 * given length.
	 * 
	 * <pre>
	 * <paramref name="buffer"></paramref> the buffer to dump.
	 * <paramref name="identifier"></paramref> the buffer's identifier.
	 * <paramref name="len"></paramref> the number of bytes to dump.
	 * <paramref name="offset"></paramref> the starting position to dump from.
	 * </pre>
	 * 
	 * <p>
	 * <b><u>Comments:</u></b>
	 * <p>
	 * the identifier is optional; when given, it is printed as a line of its
	 * own before the dump and does not affect the dump formatting.
	 * 
	 */
	public void dump(String component, byte[] buffer, int offset, int len,
			String identifier) {
		// Each line holds an 8-char offset, two spaces, "xx " per byte, an extra space after the
		// first half of the bytes, then the ASCII column. With 16 bytes a full line is 8+2+48+1 =
		// 59 chars before the ASCII part. The printed offset is the index into buffer, not
		// relative to offset. A line is printed as soon as it fills, so a len that is an exact
		// multiple of m_bytesPerLine adds no extra partial line, and len 0 prints nothing.
		int column;
		int i;
		int j;
		String offsetStr;
		StringBuffer s;

		// output identifier
		if (identifier != null && identifier.length() > 0) {
			print(component, identifier);
		}

		// column 0..m_bytesPerLine-1
		column = m_bytesPerLine;

		// buffer string: 79=offset (8)+spaces (2)+bytes (3*m_bytesPerLine)+[empty space (1)]+spaces (2)+ascii (m_bytesPerLine)
		s = new StringBuffer(79);

		// reset index
		j = offset;

		// show complete buffer
		for (i = 0; i < len; i++) {
			// check if next line...
			if (column == m_bytesPerLine) {
				// set the next line: 0..m_bytesPerLine-1
				column = 0;

				// reset buffer
				s.setLength(0);

				// show offset: check format
				if (m_offsetInHex) {
					// Hex offsets are zero-padded to 8 digits: 0x1A0 prints as "000001a0". Decimal
					// offsets are space-padded instead.
					offsetStr = Integer.toHexString(j);
					if (offsetStr.length() < 8)
						s.append(m_zeroes.substring(0, 8 - offsetStr.length()));
				} else {
					offsetStr = Integer.toString(j);
					// An offset wider than 8 chars is printed whole and shifts that line.
					if (offsetStr.length() < 8)
						s.append(m_spaces.substring(0, 8 - offsetStr.length()));
				}
				s.append(offsetStr + "  ");
			}

			// append byte from current position, using specified offset
			formatByte(s, buffer[j]);

			// update column
			column++;

			// add a space after 1/2 the # of bytes
			if (column == (m_bytesPerLine / 2))
				s.append(' ');

			// was an end of line reached?
			if (column == m_bytesPerLine) {
				// show ASCII values if required: append s
				showAsciiValues(s, column, j, buffer);

				// print line
				print(component, s.toString());
			}

			// update position
			j++;
		}

		// show the last line, if existed (this means no need for extra \n).
		if (column < m_bytesPerLine) {
			// show ASCII values if required: append s
			showAsciiValues(s, column, j - 1, buffer);

			// print line
			print(component, s.toString());
		}
	}

	// appends the specified byte in the bytedumper format.
	protected void formatByte(StringBuffer s, byte b) {
		// Integer.toHexString sign-extends a negative byte: (byte)0x80 gives "ffffff80", so only
		// the last two digits are kept. 0x05 gives "5" and is padded to "05".
		String ss = Integer.toHexString(b);

		// pad with a leading zero?
		if (ss.length() == 1)
			s.append('0');

		// negative bytes are sign-extended: keep only the last two digits
		if (ss.length() == 8)
			s.append(ss.substring(6));
		else
			s.append(ss);
		s.append(' ');
	}

	// shows ASCII values of last m_bytesPerLine
	// s: the line buffer.
	// column: the number of bytes that were read.
	// j: the current stream position.
	// the buffer to read from.
	private void showAsciiValues(StringBuffer s, int column, int j, byte[] buffer) {
		// j is the index of the last byte on the line, so the line starts at j - (column - 1). For
		// the final partial line the caller passes j - 1 because j has already moved past it.
		// Padding to m_bytesPerLine*3 + 11 (offset 8, spaces 2, mid space 1) lines up a short last
		// line's ASCII column with full lines.
		int i, k;
		char c;
		// printable non-alphanumeric characters; others are shown as '.'
		String chars;

		if (m_showAsciiValues) {
			// fill the line if it is not full
			while (s.length() < (m_bytesPerLine * 3 + 11))
				s.append(' ');

			// add additional space as a separator: line => add byte as char
			s.append("  ");

			// bring the index to the beginning of the line
			k = j - (column - 1);

			// non-printable characters will be shown as '.':
			chars = new String(" .,<>?/';\\\"~`!@#$%^&*()_+|=-[]}{");

			// show the characters
			for (i = 0; i < column; i++) {
				// add a space after 1/2 the # of bytes
				if (i == (m_bytesPerLine / 2))
					s.append(' ');
				// A negative byte becomes a char in 0xFF80..0xFFFF, and that char is what gets
				// tested.
				c = (char) buffer[k];

				// replace a non-printable character with one that is printable
				if ((Character.isLetterOrDigit(c))
						|| (chars.indexOf(c) >= 0)) {
					// append ASCII value
					s.append(c);
				} else {
					// append default value
					s.append('.');
				}

				// update index
				k++;
			}
		}
	}

	/**
	 * sets the global on/off dumping switch.
	 * 
	 * <p>
	 * <b><u>Description:</u></b>
	 * <p>
	 * the status is thus accessible to all objects, and is thus referred to as
	 * 'global'. each object uses the same status.
	 * <p>
	 * the default (initial) state is 'on'.
	 * 
	 * @param b
	 *            the new state.
	 * 
	 */
	public static void setDump(boolean b) {
		m_dump = b;
	}

	// prints a line to the verbose log
	private void print(String component, String s) {
		// Every line, the identifier included, goes to ALog.v under the given component tag.
		ALog.v(component, s);
		if (m_dest == STREAM && m_stream != null)
			m_stream.println(s);
	}

}
