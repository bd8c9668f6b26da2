package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for outgoing requests; writes the common header and app info.
 *
 */
public abstract class BaseRequest extends RequestWriter {
	/*
	 * Constant definitions.
	 */
	public static final byte[] requestTag = "mad-req".getBytes();
	public static final byte[] typeKey = "type".getBytes();
	public static final byte[] appKey = "app".getBytes();
	public static final byte[] idKey = "id".getBytes();
	public static final byte[] uidKey = "uid".getBytes();
	public static final byte[] clientVersionKey = "cl-ver".getBytes();
	public static final byte[] protocolVersionKey = "pr-ver".getBytes();
	private static final byte[] regionsKey = "regions".getBytes();

	public abstract void writeRequest(OutputStream stream) throws IOException;

	/**
	 * Writes the request header followed by the app info.
	 * 
	 * @param output The sink to dump the output to
	 * @param requestType The request type
	 * 
	 * @throws IOException If things break.
	 */
	public final void writeHeader(final OutputStream output, final byte[] requestType) throws IOException {
		// For example: "&lt;mad-req type=... cl-ver="1.05" pr-ver="1.0" regions="3"&gt;", followed
		// by the app element.
		writeOpenTag(output, requestTag);
		writeAttribute(output, typeKey, requestType);
		writeAttribute(output, clientVersionKey, "1.05");
		writeAttribute(output, protocolVersionKey, "1.0");
		// This is the caller's raw flags, so it is 0 when initialize was given 0.
		writeAttribute(output, regionsKey, AdSystem.flags);
		writeCloseTag(output);
		writeAppInfo(output);
	}
	
	public final void writeRequestEnd(final OutputStream output) throws IOException {
		// Must follow the body to close the mad-req element opened in writeHeader.
		writeElementEnd(output, requestTag);
	}
	
	/**
	 * Writes out the app id and the uid
	 */
	public final void writeAppInfo(final OutputStream output) throws IOException {
		writeOpenTag(output, appKey);
		
		String appId = AdSystem.getAppId();
		// Needs a non-null app id, and initialize only posts when one was given.
		writeAttribute(output, idKey, appId.getBytes());
		writeCloseTag(output);
		
		String uid = AdSystem.getUid();
		// The uid element is left out until a uid has been stored. For example: "&lt;app
		// id="x"&gt;&lt;uid&gt;u1&lt;/uid&gt;&lt;/app&gt;".
		if (null != uid) {
			writeTextElement(output, uidKey, uid.getBytes());
		}
		
		writeElementEnd(output, appKey);
	}
}
