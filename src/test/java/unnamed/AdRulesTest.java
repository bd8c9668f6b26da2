/*
 * Checks the pieces the ad jobs rest on, against a test MIDlet whose start-up load must finish
 * before any test runs. Before each test the statistics are emptied once no request is active, so
 * every test starts with no entries and an empty keyword log. The helpers build bare ads of a
 * given type and copy an ad by writing and reading it back, as storage does. Test order is not
 * fixed, so tests that add ads to the shared cache remove them again.
 */
package unnamed;

import static org.junit.Assert.*;

import bcs.mad.ScreenClickThrough;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the ad jobs: the cache, the stored form of ads, the statistics scheduler, the
 * request text and the parsing of answers.
 */
public class AdRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start("unnamed.AdTestMidlet", Phone.host);
        // Waits until the start-up load is done, no request is active and the ad queue is empty,
        // so later checks see only what the tests add.
        Phone.waitFor(() -> AdSystem.loaded && AdSystem.connection.activeCount == 0
                && AdSystem.getAdQueue().items.isEmpty(), 10000);
    }

    @Before
    public void quiet() throws Exception {
        // Statistics are cleared only after running requests end, so none of them changes the data
        // after the clear.
        Phone.waitFor(() -> AdSystem.connection.activeCount == 0, 5000);
        AdSystem.stats.entries.clear();
        AdSystem.stats.log.removeAllElements();
    }

    static AdUnit ad(String id, int type) {
        AdUnit ad = new AdUnit(id);
        ad.type = type;
        return ad;
    }

    /**
     * Writes the ad to bytes and reads a new AdUnit from them, so any field the stored form drops
     * shows up as a difference.
     */
    static AdUnit copy(AdUnit ad) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ad.write(new DataOutputStream(out));
        return AdUnit.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void cacheRotatesEachTypeAndRemovalKeepsTheOrder() throws Exception {
        AdCache cache = AdSystem.cache;
        cache.addAd(ad("x", 0));
        cache.addAd(ad("y", 0));
        // Three distinct ids, with the fourth call returning the first again, means type 0 holds
        // exactly x, y and one ad already cached, rotated in turn.
        String first = cache.nextAd(0).id, second = cache.nextAd(0).id, third = cache.nextAd(0).id;
        assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(first, second, third)).size());
        assertEquals(first, cache.nextAd(0).id);
        // preroll-1 is the only type-1 ad, so every call returns it.
        assertEquals("preroll-1", cache.nextAd(1).id);
        assertEquals("preroll-1", cache.nextAd(1).id);
        // the next one after a removed ad is still next
        cache.removeAd(first);
        // Removing the ad that was just returned leaves its successor next.
        assertEquals(second, cache.nextAd(0).id);
        // an ad with the same id replaces the old one
        AdUnit again = ad("y", 0);
        again.title = "new";
        cache.addAd(again);
        assertEquals(1, countOf(cache, "y"));
        cache.save();
        AdCache reread = new AdCache();
        // A cache read back from storage has the same names in the same order, and a type with no
        // ads yields null.
        assertEquals(cache.names, reread.names);
        assertEquals(null, reread.nextAd(5));
        // Removes the test ads so the shared cache is as it was.
        cache.removeAd("x");
        cache.removeAd("y");
    }

    static int countOf(AdCache cache, String id) {
        int n = 0;
        for (int i = 0; i < cache.names.size(); i++) {
            n += id.equals(cache.names.elementAt(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void adsAndActionsReadBackAsWritten() throws Exception {
        AdUnit ad = ad("a1", 1);
        ad.title = "T";
        ad.info = "I";
        ad.text = "X";
        ad.subText = "S";
        ad.tag = "g";
        ad.displayTime = 7;
        // The image is loaded from the LittleBullet picture, whose width of 4 is checked after a
        // second copy.
        ad.loadImage(getClass().getResourceAsStream("/pics/LittleBullet.png"), 0);
        AdAction field = new AdAction(ad, "f1", (byte) 0);
        field.inputIndex = 3;
        field.mode = 1;
        field.url = "http://h/t?a=1";
        field.label = "L";
        field.prompt = "P";
        ad.addAction(field);
        ad.addAction(new AdAction(ad, "w1", (byte) 2));
        AdUnit back = copy(ad);
        // All fields are joined with spaces and compared in one string, so a mismatch shows every
        // value.
        assertEquals("a1 1 7 T I X S g", back.id + " " + back.type + " " + back.displayTime + " " + back.title
                + " " + back.info + " " + back.text + " " + back.subText + " " + back.tag);
        assertEquals("the image is kept when it is written again", 4, copy(back).image.getWidth());
        AdAction f = (AdAction) back.getActions().nextElement();
        assertEquals("f1 0 3 1 http://h/t?a=1 L P", f.id + " " + f.type + " " + f.inputIndex + " " + f.mode
                + " " + f.url + " " + f.label + " " + f.prompt);
        // a field kind outside the known ones is refused
        field.inputIndex = 9;
        try {
            copy(ad);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void schedulerPostsWhenDueAndOnceAtExit() throws Exception {
        SyncScheduler s = AdSystem.stats;
        s.reset();
        s.markValid(ad("a", 0));
        // The scheduler is not due until a timeout starts the timer; a timeout of 0 keeps it never
        // due.
        assertFalse("nothing is due before the timer starts", s.isDue());
        s.setTimeoutSeconds(0);
        Thread.sleep(10);
        assertFalse("0 turns timed posting off", s.isDue());
        s.setTimeoutSeconds(1);
        assertFalse(s.isDue());
        // After a one-second timeout and 1100 ms of sleep it is due, and the entries are expected
        // empty once no request is active.
        Thread.sleep(1100);
        assertTrue(s.isDue());
        Phone.waitFor(() -> AdSystem.connection.activeCount == 0, 5000);
        assertTrue(s.entries.isEmpty());

        // flushOnce posts only when there is data, and a second call after a post returns false
        // even with new data; finished(false) then keeps the log.
        s.finished(true);
        assertFalse("nothing to post", s.flushOnce());
        s.logAddition("w");
        assertTrue(s.flushOnce());
        Phone.waitFor(() -> AdSystem.connection.activeCount == 0, 5000);
        s.logAddition("w");
        assertFalse("once only", s.flushOnce());
        s.finished(false);
        assertEquals("a failed post keeps the data", 1, s.log.size());

        // what is recorded after a post took its data stays for the next post
        s.markValid(ad("a", 0));
        // The request takes the data recorded so far; what is recorded after it stays, so a keeps
        // only "c", b keeps "v" and the log keeps "+late".
        new StatsRequest().writeRequest(new ByteArrayOutputStream());
        s.markCompleted(ad("a", 0));
        s.markValid(ad("b", 0));
        s.logAddition("late");
        s.finished(true);
        assertEquals("c v", s.getEntry("a") + " " + s.getEntry("b"));
        assertEquals("[+late]", s.log.toString());
        s.reset();
    }

    @Test
    public void requestsCarryTheClientStateAndStatistics() throws Exception {
        AdUnit a1 = ad("a1", 0);
        AdSystem.stats.markValid(a1);
        AdSystem.stats.markCompleted(a1);
        AdSystem.stats.logAddition("racing");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The argument comes out as regions="3" in the request.
        new ClientInfoRequest(3).writeRequest(out);
        String load = out.toString();
        // The statistics part shared by both requests: a1 viewed and completed, and the keyword
        // racing added.
        String stats = "&lt;stats&gt;&lt;ad id=\"a1\" s=\"v,c\"/&gt;&lt;/stats&gt;&lt;words&gt;+racing;&lt;/words&gt;";
        assertTrue(load, load.startsWith("&lt;mad-req type=\"LOAD\" cl-ver=\"1.05\" pr-ver=\"1.0\" regions=\"3\"&gt;"
                + "&lt;app id=\"TEST_APP\"&gt;&lt;uid&gt;" + AdSystem.getUid() + "&lt;/uid&gt;&lt;/app&gt;"
                + "&lt;client&gt;&lt;clcaps&gt;&lt;uainfo dev=\""));
        assertTrue(load, load.contains("&lt;image-support type=\"png\"&gt;&lt;/image-support&gt;"));
        // The inline banner is sent with a height of 30 and the banner width AdSystem reports.
        assertTrue(load, load.contains("&lt;inline-support width=\"" + AdSystem.getBannerWidth() + "\" height=\"30\"&gt;"));
        assertTrue(load, load.contains("&lt;preroll-support width=\"" + AdSystem.getFormWidth() + "\" height=\""
                + AdSystem.getFormHeight() + "\"&gt;"));
        assertTrue(load, load.contains("&lt;store store-free=\"" + AdSystem.cache.getSizeAvailable() + "\" store-sz=\""));
        assertTrue(load, load.endsWith("&lt;/uainfo&gt;&lt;/clcaps&gt;&lt;/client&gt;" + stats + "&lt;/mad-req&gt;"));

        out.reset();
        new StatsRequest().writeRequest(out);
        assertTrue(out.toString().startsWith("&lt;mad-req type=\"STS\""));
        assertTrue(out.toString().endsWith("&lt;/app&gt;" + stats + "&lt;/mad-req&gt;"));
    }

    @Test
    public void answersBecomeAdsActionsUidAndRemovals() throws Exception {
        // a phone that names no platform still fetches
        String platform = System.clearProperty("microedition.platform");
        // Builds the image URL with ':' and '&' percent-encoded and points it at the test server's
        // image path, asking for a 10x10 picture.
        String image = ("http://" + Phone.host + "/image?w=10&h=10").replace(":", "%3A").replace("&", "%26");
        String xml = "<mad-resp><uid>u-new</uid><del id=\"old\"/>"
                + "<ad id=\"p2\" type=\"preroll\" displaytime=\"5\" t=\"tg\"><image src=\"" + image + "\"/>"
                + "<title>Title</title><info>Info</info><text>One</text><text>Two</text>"
                + "<ct type=\"field\" id=\"f\" field=\"name\" mode=\"2\"><label>Name</label><prompt>Who?</prompt>"
                + "<a href=\"http%3A//h/t%3Fx%3D1%26amp%3By%3D2\">go</a></ct>"
                + "<ct type=\"callback\" id=\"cb\"><label>Call me</label></ct></ad>"
                + "<ad id=\"plain\"><text>no image</text></ad></mad-resp>";
        // Parsing sets the uid, logs the deleted id as "+old" and marks the imageless ad valid at
        // once, while p2 enters the cache only after its image is fetched.
        AdXmlHandler.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        assertEquals("u-new", AdSystem.getUid());
        assertTrue(AdSystem.stats.log.contains("+old"));
        assertEquals("v", AdSystem.stats.getEntry("plain"));
        Phone.waitFor(() -> AdSystem.cache.names.contains("p2"), 5000);
        System.setProperty("microedition.platform", platform);
        AdUnit p2 = null;
        // nextAd rotates through the type-1 ads, so the loop runs until p2 comes round.
        while (p2 == null || !p2.id.equals("p2")) {
            p2 = AdSystem.cache.nextAd(1);
        }
        // The second text element becomes subText.
        assertEquals("5 1 tg Title Info One Two", p2.displayTime + " " + p2.type + " " + p2.tag + " " + p2.title
                + " " + p2.info + " " + p2.text + " " + p2.subText);
        assertEquals(10, p2.image.getWidth());
        java.util.Enumeration actions = p2.getActions();
        AdAction f = (AdAction) actions.nextElement();
        // The link text comes from the anchor, and the href is percent-decoded, with "&amp;" left
        // as it is.
        assertEquals("f 0 5 1 http://h/t?x=1&amp;y=2 go Name Who?", f.id + " " + f.type + " " + f.inputIndex + " "
                + f.mode + " " + f.url + " " + f.linkText + " " + f.label + " " + f.prompt);
        AdAction cb = (AdAction) actions.nextElement();
        // A callback action has no prompt element but still reports a default prompt.
        assertEquals("cb 0 2 0 Enter phone number: ", cb.id + " " + cb.type + " " + cb.inputIndex + " "
                + cb.mode + " " + cb.getPrompt());
        AdSystem.cache.removeAd("p2");
    }

    @Test
    public void aCallActionCountsAClickAndItsId() throws Exception {
        // A call action with mode 1 and a tel URL, chosen with Select, reports success to the
        // callback and records a click with the action id.
        AdUnit unit = ad("c1", 1);
        AdAction call = new AdAction(unit, "dial", (byte) 1);
        call.mode = 1;
        call.url = "tel:123";
        unit.addAction(call);
        final boolean[] done = new boolean[1];
        ScreenClickThrough more = new ScreenClickThrough(unit, success -> done[0] = success, 1);
        more.populate();
        Phone.press(Phone.shown(ScreenClickThrough.class), "Select");
        assertTrue(done[0]);
        assertEquals("c,dial", AdSystem.stats.getEntry("c1"));

        // a default call that was not made is no click when the user skips
        AdUnit other = ad("c2", 1);
        other.addAction(new AdAction(other, "dial", (byte) 1));
        ScreenClickThrough skipped = new ScreenClickThrough(other, null, 1);
        skipped.populate();
        Phone.press(skipped, "Skip");
        assertNull(AdSystem.stats.getEntry("c2"));
    }
}
