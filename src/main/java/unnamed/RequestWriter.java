package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class RequestWriter {
	/*
	 * Constant definitions for the base set of ad request tag names
	 */
	public static final byte[] openTag = "&lt;".getBytes();
	/**
	 * Tags are written as the escaped text "&lt;" and "&gt;", not raw angle brackets. For example,
	 * writeOpenTag with "app" writes "&lt;app".
	 */
	public static final byte[] closeTag = "&gt;".getBytes();
	public static final byte[] endTagStart = "&lt;/".getBytes();
	
	// Output helpers

	public static void writeOpenTag(final OutputStream stream, final byte[] name)
	throws IOException {
		stream.write(openTag);
		stream.write(name);
	}
	
	public static void writeCloseTag(final OutputStream stream) throws IOException {
		stream.write(closeTag);
	}
	
	public static void writeEndTag(final OutputStream stream) throws IOException {
		// Self-closing end, written as "/&gt;". writeCloseTag writes only "&gt;".
		stream.write('/');
		stream.write(closeTag);
	}
	
	public final void writeElement(final OutputStream stream, final byte[] name)
	throws IOException {
		writeOpenTag(stream, name);
		stream.write(closeTag);
	}
	
	public static void writeAttribute(final OutputStream stream, final byte[] name, final byte[] value)
	throws IOException {
		// Value bytes are written as given, with no escaping.
		stream.write(' ');
		stream.write(name);
		stream.write("=\"".getBytes());
		stream.write(value);
		stream.write('\"');
	}
	
	public final void writeAttribute(final OutputStream stream, final byte[] name, final int value)
	throws IOException {
		// Written as decimal text, so 3 gives name="3".
		writeAttribute(stream, name, Integer.toString(value).getBytes());
	}
	
	public final void writeAttribute(final OutputStream stream, final byte[] name, final String value)
	throws IOException {
		// A null value leaves the attribute out entirely.
		if (null != value) {
			writeAttribute(stream, name, value.getBytes());
		}
	}
	
	public static void writeElementEnd(final OutputStream stream, final byte[] name) throws IOException {
		stream.write(endTagStart);
		stream.write(name);
		stream.write(closeTag);
	}
	
	/**
	 * For example, tag "uid" and text "u1" give "&lt;uid&gt;u1&lt;/uid&gt;".
	 */
	public final void writeTextElement(
		final OutputStream stream,
		final byte[] tag,
		final byte[] text) throws IOException
	{
		writeElement(stream, tag);
		stream.write(text);
		writeElementEnd(stream, tag);
	}
}
