/*
 * Starts ad presentation and click-through flows, and acts as the AdCallback of the Presenter it
 * creates to decide what happens when an ad ends. createPresenter must run before finished,
 * because finished reads the Mad and the saved screen that createPresenter stores. Depending on
 * the mode, finished then returns to that screen, returns quietly, or destroys the MIDlet.
 */
package unnamed;

import bcs.mad.Mad;
import bcs.mad.ScreenClickThrough;

import javax.microedition.lcdui.Displayable;

public final class AdController implements AdCallback
{

    private Displayable screen;
    private boolean finalScreen;
    private Mad mad;

    public static void showClickThrough(AdUnit unit, AdCallback cb,
                                        int mode)
    {
        // A null unit skips the click-through screen and reports finished(false) straight to the
        // callback, if there is one.
        if (null == unit)
        {
            if (null != cb)
            {
                cb.finished(false);
            }
            return;
        }
        new ScreenClickThrough(unit, cb, mode).populate();
    }

    public static void launch(AdAction action, AdCallback cb)
    {
        new ActionForm(action, cb).show();
    }

    public final Presenter createPresenter(Mad mad,
                                           boolean finalScreen,
                                           Displayable nextScreen)
    {
        screen = nextScreen;
        this.finalScreen = finalScreen;
        this.mad = mad;
        // Passing this controller as the callback routes the end of the ad back into finished.
        Presenter presenter = new Presenter(this, finalScreen);
        presenter.show();
        return presenter;
    }

    /**
     * Ads other than the final screen return to the saved screen when full-screen mode is on.
     * With no saved screen, and in every other case, the MIDlet is destroyed.
     */
    public final void finished(boolean viewed)
    {
        // Cleared first so the session is dropped on every exit path below.
        mad.session = null;

        if (!this.finalScreen)
        {
            if (!AdSystem.isFullScreen())
            {
                return;
            } else
            {
                if (null != AdSystem.destroyListener)
                {
                    AdSystem.destroyListener.finishedFullScreen();
                }
                if (null != screen)
                {
                    AdSystem.showDisplayable(screen);
                    return;
                }
            }
        }
        ExitHandler.destroyMidlet();
    }
}
