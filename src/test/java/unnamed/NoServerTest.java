/*
 * Starts BomberGame with Mad-Host on a port just found free and already closed, so the ad request
 * fails. The test checks that the "Network Error" alert stays current a second longer, rather than
 * being replaced by the full-screen ad, and that its Exit command destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class NoServerTest {
    @Test
    public void networkErrorAlertStaysAndItsExitEndsTheMidlet() throws Exception {
        Phone.start("unnamed.BomberGame", "127.0.0.1:" + Phone.freePort());
        Phone.waitFor(() -> Phone.current() instanceof Alert, 10000);
        Thread.sleep(1000);
        assertTrue("the full-screen ad does not replace the alert", Phone.current() instanceof Alert);
        Alert alert = (Alert) Phone.current();
        assertEquals("Network Error", alert.getTitle());
        Phone.press(alert, "Exit");
        assertTrue(Phone.destroyed(AdSystem.getMidlet()));
    }
}
