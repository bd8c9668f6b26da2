package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the stand-in ad server (stubs/AdServer.java, run as the README runs it) and
 * MicroEmulator's headless phone running one MIDlet in this JVM.
 */
final class Phone {
    static File serverLog;
    static String host;

    interface Condition {
        boolean holds() throws Exception;
    }

    static int freePort() throws Exception {
        // Port 0 asks the system for an unused port; the socket closes on return and only the
        // number is passed on.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void startServer() throws Exception {
        int port = freePort();
        host = "127.0.0.1:" + port;
        serverLog = File.createTempFile("adserver", ".log");
        // The server runs with this JVM's own java, which runs a one-file source directly.
        String java = System.getProperty("java.home") + "/bin/java";
        // Console output goes to the log path plus .out; the log file gets one line per request,
        // which serverLog reads.
        final Process server = new ProcessBuilder(java, "stubs/AdServer.java", "" + port, serverLog.getPath())
                .redirectErrorStream(true).redirectOutput(new File(serverLog.getPath() + ".out")).start();
        // Kills the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // LISTEN is logged once the server is bound; 30 s leaves time to compile the source.
        waitFor(() -> serverLog().contains("LISTEN"), 30000);
    }

    static String serverLog() throws Exception {
        return new String(Files.readAllBytes(serverLog.toPath()), "UTF-8");
    }

    /** Starts the MIDlet as the phone does, with Mad-Host pointing at the given host. */
    static void start(String midletClass, String madHost) throws Exception {
        File jad = File.createTempFile("app", ".jad");
        try (FileWriter w = new FileWriter(jad)) {
            // Mad-Host in the jad tells the ad library where the server is.
            w.write("MIDlet-1: Test, , " + midletClass + "\nMIDlet-Name: Test\nMIDlet-Vendor: Test\n"
                    + "MIDlet-Version: 1.0\nMad-Host: " + madHost + "\n");
        }
        // The system class loader makes the MIDlet share static fields with the tests, which read
        // and set them directly.
        Headless.main(new String[] {"--appclassloader", "system", midletClass, "--propertiesjad", jad.getPath()});
    }

    /** Presses the soft key with this label, as the user does: the screen's listener hears it. */
    static void press(Displayable d, String label) throws Exception {
        // These methods are not accessible from here, hence reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        }
        // A List's implicit select has no Command in the list of commands; the listener gets
        // List.SELECT_COMMAND instead.
        if (d instanceof List && label.equals("SELECT")) {
            ((CommandListener) listener.invoke(d)).commandAction(List.SELECT_COMMAND, d);
            return;
        }
        // A missing label fails the test instead of being ignored.
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits for the full-screen ad and leaves it by Continue and Skip, as the user does. */
    static void passFullScreenAd() throws Exception {
        Presenter ad = shown(Presenter.class);
        waitFor(() -> offersContinue(ad), 10000);
        press(ad, "Continue");
        press(shown(bcs.mad.ScreenClickThrough.class), "Skip");
    }

    /** A key of the phone's keypad, pressed or released on the current screen. */
    static void key(int keyCode, boolean down) {
        if (down) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        } else {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        }
    }

    static boolean hasCommand(Displayable d, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the ad offers Continue and its thread has ended: the thread adds Continue and then
     * makes the ad current again, so a press before it ends is covered by the ad.
     */
    static boolean offersContinue(Displayable ad) throws Exception {
        boolean offered = hasCommand(ad, "Continue");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Any live AdDisplayThread means the ad is not yet ready for Continue.
            if (t instanceof AdDisplayThread && t.isAlive()) {
                return false;
            }
        }
        return offered;
    }

    static boolean destroyed(MIDlet midlet) throws Exception {
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(midlet);
    }

    static Displayable current() {
        return Display.getDisplay(AdSystem.getMidlet()).getCurrent();
    }

    /** Waits until the phone shows a screen of this kind, and returns it. */
    static <T> T shown(Class<T> kind) throws Exception {
        waitFor(() -> kind.isInstance(current()), 10000);
        return kind.cast(current());
    }

    static void waitFor(Condition c, long millis) throws Exception {
        // A condition true at the first check returns at once; after the deadline the next false
        // check fails the test.
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
