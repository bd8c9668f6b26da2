/*
 * Writes the ad view statistics and word log from AdSystem.stats, either inside another request
 * through writeStats or alone as an STS request through writeRequest. Each reported ad is copied
 * into the stats' sent map and the count of log words written goes into sentLog, so what was
 * actually sent is known afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

public final class StatsRequest
        extends BaseRequest {

    // Write view records
    public static final byte[] statsTag
            = "stats".getBytes();
    private static final byte[] adTag
            = "ad".getBytes();
    private static final byte[] idTag
            = "id".getBytes();
    private static final byte[] sentTag;
    private static final byte[] timeTag;
    private static final byte[] wordsTag;
    private static final byte[] stsTag;

    static {
        sentTag = "s".getBytes();
        timeTag = "t".getBytes();
        wordsTag = "words".getBytes();
        stsTag = "STS".getBytes();
    }

    /**
     * The value reported as s is the stats entry for the ad, and that same value goes into the
     * sent map before it is written.
     */
    private void writeAd(OutputStream os, String adId, String timeStamp)
            throws IOException {
        writeOpenTag(os, adTag);
        writeAttribute(os, idTag, adId);
        String sent = AdSystem.stats.getEntry(adId);
        AdSystem.stats.sent.put(adId, sent);
        writeAttribute(os, sentTag, sent);
        writeAttribute(os, timeTag, timeStamp);
        writeEndTag(os);
    }

    private void writeViews(OutputStream os) throws IOException {
        // Holding the scheduler lock keeps the recorded codes unchanged while they are listed; no
        // time stamp is recorded, so the t attribute is left out.
        // What is written is noted as sent, so a valid post clears just that.
        synchronized (AdSystem.stats) {
            AdSystem.stats.sent.clear();
            Enumeration keys = AdSystem.stats.entries.keys();
            while (keys.hasMoreElements()) {
                writeAd(os, (String) keys.nextElement(),
                            null);
            }
        }
    }

    public final void writeStats(OutputStream os) throws IOException {
        writeElement(os, statsTag);
        writeViews(os);
        writeElementEnd(os, statsTag);
        // Each log entry is written as raw bytes followed by ';', e.g. "red" and "car" give
        // "red;car;". sentLog is reset to 0 and ends equal to the number written.
        writeElement(os, wordsTag);
        synchronized (AdSystem.stats) {
            Enumeration k = AdSystem.stats.log.elements();
            for (AdSystem.stats.sentLog = 0; k.hasMoreElements(); AdSystem.stats.sentLog++) {
                os.write(((String) k.nextElement()).getBytes());
                os.write(';');
            }
        }
        writeElementEnd(os, wordsTag);
    }

    public final void writeRequest(OutputStream os) throws IOException {
        // Same content as inside a LOAD request, framed with its own STS header and end.
        writeHeader(os, stsTag);
        writeStats(os);
        writeRequestEnd(os);
    }

}
