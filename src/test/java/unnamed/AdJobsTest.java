/*
 * Runs ad jobs in one game session, with test methods ordered by name from a_ to e_. Each step
 * relies on what the earlier ones left behind: the stored uid, the cached preroll ad, the
 * statistics and the menu on screen. The class setup collects every message text the emulator
 * reports, then starts the server and the game. The tests drive screens through Phone and check
 * the server log, those messages and the AdSystem statics.
 */
package unnamed;

import static org.junit.Assert.*;

import bcs.mad.ScreenClickThrough;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/**
 * The ad jobs as the game runs them, against the stand-in ad server; the steps run in order on
 * one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdJobsTest {
    /**
     * Web actions are checked here rather than in the server log, because they go out as platform
     * requests whose text the message listener records.
     */
    static final List<String> platformRequests = new ArrayList<String>();

    @BeforeClass
    public static void startGame() throws Exception {
        Message.addListener((level, title, text, e) -> platformRequests.add(text));
        Phone.startServer();
        Phone.start("unnamed.BomberGame", Phone.host);
    }

    /**
     * Waits first until the ad is drawn and then until Continue is offered, so the caller can
     * press it at once.
     */
    static Presenter showFullScreenAd() throws Exception {
        Presenter ad = Phone.shown(Presenter.class);
        Phone.waitFor(() -> ad.adShown, 10000);
        Phone.waitFor(() -> Phone.offersContinue(ad), 8000);
        return ad;
    }

    @Test
    public void a_startLoadsTheAdsAndKeepsThem() throws Exception {
        showFullScreenAd();
        // No uid is stored before the first load, so it goes out as null; the answer's uid is then
        // kept as the "uid" setting.
        assertTrue(Phone.serverLog().contains("LOAD app=YOUR_MAD_APP_ID uid=null preroll="));
        assertNotNull(AdSystem.getUid());
        assertEquals(AdSystem.getUid(), AdSystem.cache.getSetting("uid"));
        // the ad cache as the next start reads it
        AdCache restarted = new AdCache();
        assertTrue(restarted.names.contains("preroll-1"));
        assertNotNull(restarted.nextAd(1).image);
        assertEquals(AdSystem.getUid(), restarted.getSetting("uid"));
    }

    @Test
    public void b_continueLeadsThroughMoreInfoToTheMenuAndSendsStatistics() throws Exception {
        Presenter ad = showFullScreenAd();
        Phone.press(ad, "Continue");
        ScreenClickThrough more = Phone.shown(ScreenClickThrough.class);
        assertEquals("More Info", more.choiceGroup.getLabel());
        Phone.press(more, "Skip");
        Phone.shown(MenuList.class);
        // Leaving the ad posts statistics with the new uid, and "v" marks preroll-1 as viewed.
        Phone.waitFor(() -> Phone.serverLog().contains("STS app=YOUR_MAD_APP_ID uid=" + AdSystem.getUid()), 5000);
        assertTrue(Phone.serverLog().contains("ads=[preroll-1:v]"));
    }

    /**
     * Shows a fresh full-screen ad over the menu, continues to More Info and selects the action at
     * the given index; in c_, 0 is the web action and 1 the field action.
     */
    static ScreenClickThrough choose(int action) throws Exception {
        BomberGame.myMad.doMadFullScreen(Phone.shown(MenuList.class));
        Phone.press(showFullScreenAd(), "Continue");
        ScreenClickThrough more = Phone.shown(ScreenClickThrough.class);
        more.choiceGroup.setSelectedIndex(action, true);
        Phone.press(more, "Select");
        return more;
    }

    @Test
    public void c_clickThroughWebAndFieldActions() throws Exception {
        choose(0);
        Phone.waitFor(() -> platformRequests.toString().contains("/track?ad=preroll-1&act=web"), 5000);
        Phone.shown(MenuList.class);

        choose(1);
        ActionForm form = Phone.shown(ActionForm.class);
        assertEquals("", form.input.getString());
        form.input.setString("me+ads@example.com");
        Phone.press(form, "Ok");
        // The entered value is sent percent-encoded in the s parameter, with + and @ escaped.
        Phone.waitFor(() -> Phone.serverLog().contains("TRACK ad=preroll-1&act=mail&s=me%2Bads%40example.com"), 5000);
        // each choice was a click
        assertTrue(Phone.serverLog().contains("ads=[preroll-1:v,c]"));

        // the value kept from last time fills the field; an empty one fails and keeps it
        choose(1);
        form = Phone.shown(ActionForm.class);
        assertEquals("me+ads@example.com", form.input.getString());
        // The field takes the email-address constraint; the mask drops modifier flags before
        // comparing.
        assertEquals(TextField.EMAILADDR, form.input.getConstraints() & TextField.CONSTRAINT_MASK);
        form.input.setString("");
        Phone.press(form, "Ok");
        // The empty input does not replace the value kept from the last successful one.
        assertEquals("me+ads@example.com", form.action.getStoredValue());
    }

    @Test
    public void d_statisticsWithKeywordsAreSentAndCleared() throws Exception {
        // while a request is in flight a flush only counts as pending
        Phone.waitFor(() -> AdSystem.connection.activeCount == 0, 10000);
        // Added keywords go out with a leading +, removed ones with a leading -.
        BomberGame.myMad.addKeyword("racing");
        BomberGame.myMad.removeKeyword("puzzle");
        assertTrue(BomberGame.myMad.sendStatistics());
        Phone.waitFor(() -> Phone.serverLog().contains("words=+racing;-puzzle;"), 5000);
        // After a successful post both the ad entries and the keyword log are empty.
        Phone.waitFor(() -> AdSystem.stats.entries.isEmpty() && AdSystem.stats.log.isEmpty(), 10000);
    }

    @Test
    public void e_exitPostsWhatIsPendingAndClosesTheCache() throws Exception {
        Phone.waitFor(() -> AdSystem.connection.activeCount == 0, 5000);
        BomberGame.myMad.addKeyword("bye");
        Phone.press(Phone.shown(MenuList.class), "Exit");
        // Exit drops the cache and destroys the MIDlet, yet the pending keyword still reaches the
        // server afterwards.
        assertNull(AdSystem.cache);
        assertTrue(Phone.destroyed(AdSystem.getMidlet()));
        Phone.waitFor(() -> Phone.serverLog().contains("words=+bye;"), 5000);
    }
}
