package bcs.mad;

/**
 * Callbacks from the ad system.
 */
public interface MadListener
{
    /**
     * Called when the initial load has finished, with the uid from the ad server, or null.
     */
    void finishedLoad(String uid);

    /**
     * Called when a full screen ad has finished.
     */
    void finishedFullScreen();

    /**
     * Called when network activity has finished.
     */
    void finishedNetwork();
}
