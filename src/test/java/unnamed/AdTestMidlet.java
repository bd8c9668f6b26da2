package unnamed;

import bcs.mad.DestroyListener;
import bcs.mad.Mad;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet of one's own that uses the ad library with banners and full-screen ads, as the README
 * shows.
 */
public class AdTestMidlet extends MIDlet implements DestroyListener {
    /**
     * Static so the tests reach the library through the class, while the emulator itself creates
     * the MIDlet from its name.
     */
    static Mad mad = new Mad();
    static boolean fullScreenFinished;

    protected void startApp() {
        mad.init(this, "TEST_APP", this, this, Mad.kFlagShowBanners | Mad.kFlagShowFullScreen);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        mad.destroy();
    }

    public void finishedLoad(String uid) {
    }

    public void finishedFullScreen() {
        fullScreenFinished = true;
    }

    public void finishedNetwork() {
    }
}
