package unnamed;

import bcs.mad.Mad;
import bcs.mad.ScreenClickThrough;

import javax.microedition.lcdui.Displayable;

public final class AdController implements AdCallback
{

    private Displayable screen;
    private boolean fullScreen;
    private Mad mad;

    /**
     * A null unit still reports finished(false), so the callback always hears back.
     */
    public static void showClickThrough(AdUnit unit, AdCallback cb,
                                        int intervalLength)
    {
        if (null == unit)
        {
            if (null != cb)
            {
                cb.finished(false);
            }
            return;
        }
        new ScreenClickThrough(unit, cb, intervalLength).populate();
    }

    public static void launch(AdAction action, AdCallback cb)
    {
        new ActionForm(action, cb).show();
    }

    public final Presenter createPresenter(Mad mad,
                                           boolean base,
                                           Displayable nextScreen)
    {
        screen = nextScreen;
        fullScreen = base;
        this.mad = mad;
        Presenter presenter = new Presenter(this, base);
        presenter.show();
        return presenter;
    }

    /**
     * Non-full-screen ads return to the saved screen when full-screen mode is on. With no saved
     * screen, and in every other case, the MIDlet is destroyed.
     */
    public final void finished(boolean viewed)
    {
        mad.session = null;

        if (!this.fullScreen)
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
