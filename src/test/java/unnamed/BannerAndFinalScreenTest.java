/*
 * Runs the ad library inside AdTestMidlet on MicroEmulator's headless phone, against the local ad
 * server that Phone.startServer launches. It checks the banner strip under a MadCanvas,
 * click-through opened from a key or a pointer, banner drawing through InAppWidget and
 * AdUnit.paint, and the final-screen ad that ends the MIDlet. Setup waits until the ad cache holds
 * banner-1 and then puts one shared canvas on the display. The tests share that canvas and the
 * phone's state, so NAME_ASCENDING order matters: d destroys the MIDlet and clears the cache, so
 * it must run last.
 */
package unnamed;

import static org.junit.Assert.*;

import bcs.mad.InAppWidget;
import bcs.mad.MadCanvas;
import bcs.mad.ScreenClickThrough;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The banner and final-screen jobs, in a MIDlet of one's own, against the stand-in ad server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BannerAndFinalScreenTest {
    static MadCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start("unnamed.AdTestMidlet", Phone.host);
        // banner-1 comes from the server's LOAD answer; without this wait the first paint could
        // meet an empty cache.
        Phone.waitFor(() -> AdSystem.cache != null && AdSystem.cache.names.contains("banner-1"), 10000);
        canvas = new MadCanvas();
        Display.getDisplay(AdSystem.getMidlet()).setCurrent(canvas);
        // Blocks, for up to 10 seconds, until the display reports the canvas as current.
        Phone.shown(MadCanvas.class);
    }

    // the colour of the stand-in's ad images at a point of what was drawn
    static int colourAt(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB yields ARGB; masking off alpha lets results compare with plain RGB such as
        // 0xE0A030, the fill colour AdServer.image paints.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void a_canvasShowsTheBannerUnderTheApplicationAndRefreshes() throws Exception {
        assertTrue(Phone.serverLog().contains("LOAD app=TEST_APP uid=null preroll="));
        // The banner size requested is the banner width by 30, and the server sizes its banner
        // image to that request.
        assertTrue(Phone.serverLog().contains("inline=" + AdSystem.getBannerWidth() + "x30"));
        // The surface is taller than the canvas by the widget height, because the strip is painted
        // below the canvas area; with a 30-pixel strip, height + 15 is its middle row.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight() + InAppWidget.GetHeight());
        canvas.paint(screen.getGraphics());
        assertEquals(0xE0A030, colourAt(screen, canvas.getWidth() / 2, canvas.getHeight() + 15));
        assertNotEquals(0xE0A030, colourAt(screen, canvas.getWidth() / 2, canvas.getHeight() - 1));
        // after the ad's display time the next ad is loaded and the one shown is counted
        Phone.waitFor(() -> "v".equals(AdSystem.stats.getEntry("banner-1")), 8000);
    }

    @Test
    public void b_poundOrATapOnTheStripOpensTheClickThrough() throws Exception {
        // Key code 35 is Canvas.KEY_POUND; Skip on the click-through screen leads back to the
        // canvas.
        canvas.keyPressed(35);
        Phone.press(Phone.shown(ScreenClickThrough.class), "Skip");
        Phone.shown(MadCanvas.class);
        // y = height + 10 lies inside the strip below the canvas area, so the release counts as a
        // tap on the banner.
        canvas.pointerReleased(5, canvas.getHeight() + 10);
        Phone.press(Phone.shown(ScreenClickThrough.class), "Skip");
        Phone.shown(MadCanvas.class);
    }

    @Test
    public void c_widgetDrawsTheBannerOnASurface() throws Exception {
        InAppWidget widget = AdTestMidlet.mad.createMadWidget(canvas);
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        widget.draw(screen.getGraphics());
        // Unlike the canvas, the widget draws the strip inside the surface it is given, at the
        // bottom: height - 15 is mid-strip.
        assertEquals(0xE0A030, colourAt(screen, 5, canvas.getHeight() - 15));
        widget.destroy();
        // a full-screen canvas has the strip too
        MadCanvas full = new MadCanvas(true);
        screen = Image.createImage(full.getWidth(), full.getHeight() + InAppWidget.GetHeight());
        full.paint(screen.getGraphics());
        assertEquals(0xE0A030, colourAt(screen, full.getWidth() / 2, full.getHeight() + 15));
        // an ad painted right of another keeps to its own area, as an image or as two lines of text
        AdUnit banner = AdSystem.cache.nextAd(0);
        // The image width w sets a surface 2w wide, so an ad painted at x = w must reach x = 2w -
        // 1 and no further.
        int w = banner.image.getWidth();
        screen = Image.createImage(2 * w, 90);
        banner.paint(screen.getGraphics(), w, 0, w, 30);
        assertEquals(0xE0A030, colourAt(screen, 2 * w - 1, 15));
        // With no image, paint falls back to text.
        banner.image = null;
        banner.paint(screen.getGraphics(), w, 30, w, 60);
        int[] text = new int[w * 60];
        screen.getRGB(text, 0, w, w, 30, w, 60);
        int inked = 0;
        for (int rgb : text) {
            inked += (rgb & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        }
        // A new mutable image starts white, so any non-white pixel in the w by 60 area read back
        // from (w, 30) was inked by the text paint.
        assertTrue(inked > 0);
    }

    @Test
    public void d_finalScreenShowsAnAdThenEndsTheMidlet() throws Exception {
        try {
            AdTestMidlet.mad.doMadFinalScreen();
            // doMadFinalScreen must throw MIDletStateChangeException; fail runs only if the call
            // returns normally.
            fail("the state change is aborted");
        } catch (MIDletStateChangeException expected) {
        }
        Presenter ad = Phone.shown(Presenter.class);
        // offersContinue holds only once Continue is present and no AdDisplayThread is alive.
        Phone.waitFor(() -> Phone.offersContinue(ad), 8000);
        assertFalse(Phone.destroyed(AdSystem.getMidlet()));
        Phone.press(ad, "Continue");
        Phone.press(Phone.shown(ScreenClickThrough.class), "Skip");
        // The MIDlet ends only after the user leaves the click-through, and the library's cache is
        // dropped with it.
        assertTrue(Phone.destroyed(AdSystem.getMidlet()));
        assertNull(AdSystem.cache);
    }
}
