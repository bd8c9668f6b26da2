package bcs.mad;

/**
 * Callbacks from the ad system.
 */
public interface MadListener
{
    /**
     * Called when loading of the named asset has finished.
     */
    void finishedLoad(String assetName);

    /**
     * Called when a full screen ad has finished.
     */
    void finishedFullScreen();

    /**
     * Called when network activity has finished.
     */
    void finishedNetwork();
}
