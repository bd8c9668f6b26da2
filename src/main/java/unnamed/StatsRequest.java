package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Writes the ad view log and word list, alone or inside another request.
 */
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
        // Unused tag name
        "views".getBytes();
        sentTag = "s".getBytes();
        timeTag = "t".getBytes();
        wordsTag = "words".getBytes();
        stsTag = "STS".getBytes();
    }

    /**
     * Each view becomes an ad element with id, encoded sent value and time stamp.
     */
    private void writeAd(OutputStream os, String adId, String timeStamp)
            throws IOException {
        XmlWriter.open(os, adTag);
        writeTextTag(os, idTag, adId);
        String sent = AdCore.viewLog.encode(adId);
        writeTextTag(os, sentTag, sent);
        writeTextTag(os, timeTag, timeStamp);
        XmlWriter.closeEmpty(os);
    }

    private void writeViews(OutputStream os) throws IOException {
        // Holding the scheduler lock keeps log and values, read in step, the same length while
        // they are listed.
        synchronized (AdCore.scheduler) {
            Enumeration keys = AdCore.scheduler.log.elements(),
                        values = AdCore.scheduler.values.elements();
            while (keys.hasMoreElements()) {
                writeAd(os, (String) keys.nextElement(),
                            (String) values.nextElement());
            }
        }
    }

    public final void writeStats(OutputStream os) throws IOException {
        writeTag(os, statsTag);
        writeViews(os);
        XmlWriter.end(os, statsTag);
        writeTag(os, wordsTag);
        synchronized (AdCore.viewLog) {
            Enumeration k = AdCore.viewLog.keys.elements();
            for (; k.hasMoreElements(); ) {
                // Words use the platform default encoding, each followed by ';'.
                os.write(((String) k.nextElement()).getBytes());
                os.write(';');
            }
        }
        XmlWriter.end(os, wordsTag);
    }

    public final void writeRequest(OutputStream os) throws IOException {
        openRequest(os, stsTag);
        writeStats(os);
        closeRequest(os);
    }

}
