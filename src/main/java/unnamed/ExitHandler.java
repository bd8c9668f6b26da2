/*
 * Tears the MIDlet down and shows a blocking network-error alert, both while holding AdSystem.lock
 * so they do not interleave with other code locked on it. The alert uses a new ExitHandler as its
 * listener, and its commandAction ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public final class ExitHandler implements CommandListener {

    public static void destroyMidlet() {
        synchronized (AdSystem.lock) {
            try {
                if (null != AdSystem.destroyListener) {
                    // If destroyApp throws MIDletStateChangeException, the catch below skips both
                    // release and notifyDestroyed.
                    AdSystem.destroyListener.destroyApp(true);
                    if (AdSystem.isInitialized()) {
                        AdSystem.release();
                    }
                }
                if (null != AdSystem.getMidlet()) {
                    AdSystem.getMidlet().notifyDestroyed();
                }
            } catch (MIDletStateChangeException mcse) {
            }
        }
    }

    public static void showNetworkError() {
        synchronized (AdSystem.lock) {
            try {
                Alert errorAlert = new Alert("Network Error",
                        "Unable to continue!" +
                        " You must have a working network connection" +
                        " to run this advertising sponsored game.",
                        null, AlertType.ERROR);
                // FOREVER keeps the alert up until the user picks Exit.
                errorAlert.setTimeout(Alert.FOREVER);
                errorAlert.setCommandListener(new ExitHandler());
                errorAlert.addCommand(new Command("Exit", Command.EXIT, 1));
                AdSystem.clearPending();
                AdSystem.showDisplayable(errorAlert);
            } catch (Exception exc) {
                // If building or showing the alert fails, the MIDlet is released and ended
                // directly.
                AdSystem.release();
                AdSystem.getMidlet().notifyDestroyed();
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        // Any command ends the MIDlet, and Exit is the only one added; destroyApp is not called on
        // this path.
        AdSystem.showDisplayable(null);
        AdSystem.getMidlet().notifyDestroyed();
    }
}
