/*
 * Writes a LOAD request describing the client: device properties, image and media support, the ad
 * sizes it can show and the cache's storage. writeRequest emits everything in one pass with the
 * tag helpers inherited from BaseRequest, opening client, clcaps and uainfo and ending them in
 * reverse order at the close. The flags given at construction pick whether the inline and
 * full-screen sections are sent, and a stats section is appended before the request end, so one
 * round trip also reports views.
 */
package unnamed;

import bcs.mad.Mad;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Manager;

public final class ClientInfoRequest extends BaseRequest {

    private static final byte[] loadTag
            = "LOAD".getBytes();
    private static final byte[] clientTag
            = "client".getBytes();
    private static final byte[] clcapsTag
            = "clcaps".getBytes();
    private static final byte[] imageSupportTag
            = "image-support".getBytes();
    private static final byte[] typeTag
            = "type".getBytes();
    private static final byte[] inlineSupportTag
            = "inline-support".getBytes();
    private static final byte[] bannerWidthTag
            = "width".getBytes();
    private static final byte[] bannerHeightTag
            = "height".getBytes();
    private static final byte[] prerollSupportTag
            = "preroll-support".getBytes();
    private static final byte[] fullWidthTag
            = "width".getBytes();
    private static final byte[] fullHeightTag
            = "height".getBytes();
    private static final byte[] uaInfoTag
            = "uainfo".getBytes();
    private static final byte[] devTag
            = "dev".getBytes();
    private static final byte[] locTag
            = "loc".getBytes();
    private static final byte[] encTag
            = "enc".getBytes();
    private static final byte[] profTag
            = "prof".getBytes();
    private static final byte[] storeTag
            = "store".getBytes();

    private static final byte[] storeFreeTag
            = "store-free".getBytes();
    private static final byte[] storeSizeTag
            = "store-sz".getBytes();

    /**
     * Bit set tested against the banner and full-screen flags.
     */
    private int flags;

    public ClientInfoRequest(int flags) {
        this.flags = flags;
    }

    public final void writeRequest(OutputStream os)
            throws IOException {
        writeHeader(os, loadTag);

        writeElement(os, clientTag);

        writeElement(os, clcapsTag);

            writeOpenTag(os, uaInfoTag);

            // Each of the four properties is sent as "unknown" when the device does not define it.
            String val = System.getProperty("microedition.platform");
            if (null == val)
                val = "unknown";
            writeAttribute(os, devTag, val);

            val = System.getProperty("microedition.locale");
            if (null == val)
                val = "unknown";
            writeAttribute(os, locTag, val);

            val = System.getProperty("microedition.encoding");
            if (null == val)
                val = "unknown";
            writeAttribute(os, encTag, val);

            val = System.getProperty("microedition.profiles");
            if (null == val)
                val = "unknown";
            writeAttribute(os, profTag, val);

            writeCloseTag(os);

            // Image, media, size and store details are sent only when image support is reported.
            if (AdSystem.hasImageSupport()) {
                writeOpenTag(os, imageSupportTag);

                writeAttribute(os, typeTag, "png");

                writeCloseTag(os);

                writeElementEnd(os, imageSupportTag);

                try {
                    // Content types are joined with a ';' after each, e.g.
                    // "audio/x-wav;video/mpeg;". An exception here skips the remaining media
                    // entries but not the later sections.
                    String[] types = Manager.getSupportedContentTypes(null);
                    if (null != types) {
                        String encodings = "";
                        for (int i = 0; i < types.length; ++i) {
                            encodings = encodings.concat(types[i] + ";");
                        }
                        writeTextElement(os, "manager-cts".getBytes(), encodings.getBytes());
                    }

                    String encodings = System.getProperty("video.encodings");
                    // Replace '&' with '$'
                    encodings = encodings.replace('&', '$');
                    if (null != encodings)
                        writeTextElement(os, "video-enc".getBytes(), encodings.getBytes());
                }
                catch (Exception ignore) {
                }

                // Write inline support tag
                if ((flags & Mad.kFlagShowBanners) != 0) {
                    writeOpenTag(os, inlineSupportTag);

                    // The inline section carries the banner dimensions, the full-screen section
                    // below the form dimensions.
                    writeAttribute(os, bannerWidthTag, AdSystem.getBannerWidth());

                    writeAttribute(os, bannerHeightTag, AdSystem.getBannerHeight());

                    writeCloseTag(os);

                    writeElementEnd(os, inlineSupportTag);
                }

                // Write fullscreen (preroll) support tag
                if ((flags & Mad.kFlagShowFullScreen) != 0) {
                    writeOpenTag(os, prerollSupportTag);

                    writeAttribute(os, fullWidthTag, AdSystem.getFormWidth());

                    writeAttribute(os, fullHeightTag, AdSystem.getFormHeight());

                    writeCloseTag(os);

                    writeElementEnd(os, prerollSupportTag);
                }

                writeOpenTag(os, storeTag);

                // Free and total cache size, both as attributes of the store element.
                writeAttribute(os, storeFreeTag, AdSystem.cache.getSizeAvailable());

                writeAttribute(os, storeSizeTag, AdSystem.cache.getSize());

                writeCloseTag(os);

                writeElementEnd(os, storeTag);
            }

        // This end comes after the support sections, so they lie inside uainfo.
        writeElementEnd(os, uaInfoTag);

        writeElementEnd(os, clcapsTag);

        writeElementEnd(os, clientTag);

        // Piggyback a 'stats' request
        StatsRequest stats = new StatsRequest();
        // writeStats adds the stats and words elements without a header of their own, so they sit
        // inside this request before its end.
        stats.writeStats(os);

        writeRequestEnd(os);
    }

}
