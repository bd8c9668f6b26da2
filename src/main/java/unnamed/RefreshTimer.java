/*
 * Background thread that periodically reloads and repaints a widget's ad. Each cycle sleeps for
 * the current content's display time, then, holding AdSystem.lock, checks that it should still run
 * and refreshes; stopTimer takes the same lock, so once it returns no new refresh starts.
 */
package unnamed;

import bcs.mad.InAppWidget;

public final class RefreshTimer
        extends Thread {
    public InAppWidget widget;
    public boolean running = true;

    public RefreshTimer(InAppWidget w) {
        widget = w;
    }

    public final void stopTimer() {
        synchronized (AdSystem.lock) {
            running = false;
            // Note this timer will not pop up again
        }
    }

    private int getRefreshDelay() {
        // Recomputed every cycle: displayTime 15 gives 15000 ms, and no content gives 20 seconds.
        return null != widget.content ?
                widget.content.displayTime * 1000 :
                20000; // Default refresh time period
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(getRefreshDelay());
            }
            catch (InterruptedException ignore) {
                // An interrupt during the sleep ends the thread.
                return;
            }
            synchronized (AdSystem.lock) {
                if (!running || !AdSystem.isInitialized())
                    return;
                widget.loadContent();
                widget.repaint();
            }
        }
    }

}
