package bcs.mad;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Told when the ad system ends the application; it also hears the MadListener callbacks.
 */
public interface DestroyListener extends MadListener
{
    /**
     * Throwing MIDletStateChangeException refuses the end; MIDP honours that only when
     * unconditional is false.
     */
    void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
