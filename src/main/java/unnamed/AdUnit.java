/*
 * Holds one ad: identity, timing, image bytes and decoded image, text lines and its call-to-action
 * list. It can be shown two ways: appendTo adds it to a Form and paint draws it into a Graphics
 * area, both preferring the image and falling back to text. loadImage fills the image from a
 * stream, while write and read store and restore every field, actions included, in one fixed
 * order, so the two must change together.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class AdUnit {

    private Vector actions = new Vector();

    /**
     * Raw encoded image bytes, kept alongside image so write can store the picture; empty means no
     * image was loaded.
     */
    private byte[] imageData = new byte[0];
    public String id = "";
    public int type = 0;
    public String imageSrc;
    public Image image;
    /**
     * Seconds the ad stays up, 20 unless the ad data sets displaytime.
     */
    public int displayTime = 20;
    public String title = "";
    public String info = "";
    public String text = "";
    public String subText = "";
    public String tag = "";

    public AdUnit(String aid) {
        id = aid;
    }

    /**
     * An empty title falls back to a fixed default.
     */
    public final String getDisplayTitle() {
        if (title.length() > 0)
            return title;
        return "Brightline Ad";
    }

    public final void addAction(AdAction action) {
        actions.addElement(action);
    }

    public final Enumeration getActions() {
        return actions.elements();
    }

    /**
     * The spacer spans the form width and is one default-font line tall, separating this ad from
     * what is above. At most one of image or text is appended; with neither, only the spacer, if
     * asked for, is added.
     */
    public final void appendTo(Form f, boolean addSpacer) {
        if (addSpacer) {
            Spacer spacer = new Spacer(
                    f.getWidth(),
                    Font.getDefaultFont().getHeight());
            f.append(spacer);
        }
        if (null != image) {
            f.append(new ImageItem(null, image,
                    Item.LAYOUT_2
                    | Item.LAYOUT_NEWLINE_BEFORE
                    | Item.LAYOUT_CENTER, null));
        }
        else if (text.length() > 0 || subText.length() > 0) {
            StringItem item = new StringItem(text, subText);
            item.setLayout(Item.LAYOUT_2
                    | Item.LAYOUT_VCENTER
                    | Item.LAYOUT_CENTER);
            f.append(item);
        }
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        // Nothing is drawn when the area misses the clip. The clip is narrowed to the ad area so
        // content cannot spill out, then restored at the end.
        if (!AdSystem.isInClip(g, x, y, width, height))
            return; // Not visible!
        int saveX = g.getClipX();
        int saveY = g.getClipY();
        int saveWidth = g.getClipWidth();
        int saveHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (null != image) {
            int centerX = x + width / 2;
            int centerY = y + height / 2;
            g.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (text.length() > 0 || subText.length() > 0) {
            int fontHeight = g.getFont().getHeight();
            // With font height 12, an area 20 high fails the 24-pixel test, so text and subText
            // share one line, subText starting 3 pixels after text; an area 24 or more high stacks
            // them centered.
            if (fontHeight * 2 > height) {
                // One line only (if no height)
                int centerY = y + height / 2;
                if (text.length() > 0) {
                    g.drawString(text, x, centerY,
                            Graphics.LEFT
                                | Graphics.VCENTER);
                    x += g.getFont().stringWidth(text) + 3;
                }
                if (subText.length() > 0) {
                    g.drawString(subText, x, centerY,
                            Graphics.LEFT
                                | Graphics.VCENTER);
                }
            }
            else {
                // Text and subtext on top of each other,
                // horizontally centered
                int centerX = x + width / 2;
                if (text.length() > 0) {
                    g.drawString(text, centerX, y,
                            Graphics.HCENTER | Graphics.TOP);
                    y += fontHeight;
                }
                if (subText.length() > 0) {
                    g.drawString(subText, centerX, y,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        g.setClip(saveX, saveY, saveWidth, saveHeight);
    }

    /**
     * Copies until end of stream in 1 KB chunks and returns the number of bytes copied.
     */
    private static final long copyStream(DataOutputStream os, DataInputStream is)
            throws IOException {
        long total = 0;
        byte[] buffer = new byte[1024];
        for (int nRead; -1 != (nRead = is.read(buffer)); ) {
                os.write(buffer, 0, nRead);
                total += nRead;
        }
        return total;
    }

    /**
     * A positive size reads exactly that many bytes and is refused above 50000; zero or less reads
     * the stream to its end. Returns true only when the bytes decode into an image; any exception
     * gives false, and imageData may already hold the new bytes.
     */
    public final synchronized boolean loadImage(InputStream pis, long size) {
        try {
            int nsize = (int) size;
            if (size > 0) {
                if (size > 50000)
                    return false;
                imageData = new byte[nsize];
                int nRead = 0;
                // read may return fewer bytes than asked, so reads are summed until nsize is
                // reached.
                while ((nRead += pis.read(imageData, nRead, nsize - nRead)) < nsize)
                    ;
            }
            else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                copyStream(new DataOutputStream(baos),
                           new DataInputStream(pis));
                imageData = baos.toByteArray();
            }
            try {
                image = Image.createImage(imageData, 0, imageData.length);
                return true;
            }
            catch (IllegalArgumentException ignore) {
            }
        }
        catch (Exception ignore) {
        }
        return false;
    }

    public final void write(DataOutputStream os) throws IOException {
        // Layout: id, display time and image length as ints, the image bytes, type as one byte,
        // five strings, the action count as one byte, then each action.
        AdSystem.writeString(os, id);
        os.writeInt(displayTime);
        os.writeInt(imageData.length);
        os.write(imageData);
        os.write(type);
        AdSystem.writeString(os, title);
        AdSystem.writeString(os, info);
        AdSystem.writeString(os, text);
        AdSystem.writeString(os, subText);
        AdSystem.writeString(os, tag);
        os.write(actions.size());
        for (Enumeration e = getActions();
             null != e && e.hasMoreElements(); )
            ((AdAction) e.nextElement()).write(os);
    }

    /**
     * Reads exactly length bytes in 1 KB chunks; a negative length raises IOException and an early
     * end of stream EOFException, so a damaged record fails instead of yielding short data.
     */
    private static byte[] readData(DataInputStream is, int length)
            throws IOException {
        if (length < 0)
            throw new IOException();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (length > 0) {
            int nRead = is.read(buffer, 0, Math.min(buffer.length, length));
            if (-1 == nRead)
                throw new EOFException();
            baos.write(buffer, 0, nRead);
            length -= nRead;
        }
        return baos.toByteArray();
    }

    public static AdUnit read(DataInputStream is) throws IOException {
        String id = is.readUTF();
        AdUnit ad = new AdUnit(id);
        ad.displayTime = is.readInt();
        byte[] data = readData(is, is.readInt());
        // The bytes are kept, so a later write stores the image again; a zero length leaves image
        // null.
        ad.imageData = data;
        if (data.length > 0)
            ad.image = Image.createImage(data, 0, data.length);
        // type and the action count are read with read(), the unsigned byte that write stored; a
        // count of 0 leaves the ad with no actions.
        ad.type = is.read();
        ad.title = is.readUTF();
        ad.info = is.readUTF();
        ad.text = is.readUTF();
        ad.subText = is.readUTF();
        ad.tag = is.readUTF();
        int nActions = is.read();
        for (int i = 0; i < nActions; ++i) {
            ad.addAction(AdAction.read(ad, is));
        }
        return ad;
    }
}
