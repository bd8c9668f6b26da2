package bcs.mad;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AdController;
import unnamed.AdSystem;
import unnamed.Presenter;

/**
 * Entry point for showing full screen ads and creating in-app widgets.
 * @see MadSurface
 * @see MadCanvas
 * @see MadLayer
 */
public class Mad
{
    public static int kFlagShowBanners = 1;
    public static int kFlagShowFullScreen = 2;

    public Presenter session;
    private String activatorKey = "*";

    /**
     * Initializes the ad system with banners and full screen ads enabled.
     * @return success or failure
     * @see DestroyListener
     * @see MadListener
     */
    public boolean init(MIDlet midlet, String appId, DestroyListener destroyListener, MadListener listener)
    {
        // Both flags are bits, so 1 | 2 = 3 enables banners and full screen ads together.
        return init(midlet, appId, destroyListener, listener, (kFlagShowBanners | kFlagShowFullScreen));
    }

    /**
     * Initializes the ad system. If a session already exists, it is handed
     * back to the system and false is returned.
     */
    public boolean init(MIDlet midlet, String appId, DestroyListener destroyListener, MadListener listener, int flags)
    {
        // A second init with an existing session only hands that session back and reports false.
        if( null != session )
        {
            AdSystem.showDisplayable(session);
            return false;
        }
        return AdSystem.initialize(midlet, appId, destroyListener, listener, flags);
    }

    /**
     * Sets the statistics reporting interval.
     *
     * @param interval the new interval
     */
    public void setStatsInterval(int interval)
    {
        AdSystem.stats.setTimeoutSeconds(interval);
    }

    /**
     * Shows a full screen ad, if the ad system is initialized.
     */
    public void doMadFullScreen(Displayable chain)
    {
        // Holding AdSystem.lock keeps initialization and presenter creation from interleaving with
        // other ad system calls.
        synchronized( AdSystem.lock )
        {
            if( !AdSystem.isInitialized() )
            {
                return;
            }
            session = new AdController().createPresenter(this, false, chain);
            AdSystem.stats.isDue();
        }
    }

    public void doMadFullScreen()
    {
        synchronized( AdSystem.lock )
        {
            if( !AdSystem.isInitialized() )
            {
                return;
            }
            session = new AdController().createPresenter(this, false, null);
            AdSystem.stats.isDue();
        }
    }

    /**
     * Shows a final screen ad and aborts the current state change by throwing
     * MIDletStateChangeException. If the ad system is not initialized, the
     * MIDlet is destroyed directly.
     */
    public void doMadFinalScreen() throws MIDletStateChangeException
    {
        synchronized( AdSystem.lock )
        {
            if( AdSystem.isInitialized() )
            {
                new AdController().createPresenter(this, true, null);
                // Throwing from the lifecycle call aborts the state change so the final ad can be
                // shown; the MIDlet is not destroyed on this path.
                throw new MIDletStateChangeException("Aborting for doMadFinalScreen");
            }
            // Without an initialized ad system the MIDlet is destroyed directly, if one is known.
            if (null != AdSystem.getMidlet())
            {
                AdSystem.getMidlet().notifyDestroyed();
            }
        }
    }

    /**
     * Create a new in-line widget on the given MadSurface.
     * Returns null if the ad system is not initialized.
     */
    public InAppWidget createMadWidget(MadSurface surface)
    {
        synchronized( AdSystem.lock )
        {
            if( !AdSystem.isInitialized() )
            {
                return null;
            }
            // Passing false makes the widget sit 30 pixels above the surface height.
            return new InAppWidget(surface, activatorKey, false);
        }
    }

    /**
     * Sends the collected statistics.
     * @return operational status, false if the ad system is not initialized
     */
    public boolean sendStatistics()
    {
        synchronized( AdSystem.lock )
        {
            if( !AdSystem.isInitialized() )
            {
                return false;
            }
            return AdSystem.stats.flushNow();
        }
    }

    public void addKeyword(String key)
    {
        AdSystem.stats.logAddition(key);
    }

    public void removeKeyword(String key)
    {
        AdSystem.stats.logRemoval(key);
    }

    public void destroy()
    {
        AdSystem.release();
    }
}
