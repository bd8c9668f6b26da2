/*
 * Walks BomberGame's menu screens on the headless phone with a local ad server. After the first
 * full-screen ad, each step opens a menu entry by index (1 instructions, 2 configuration, 3 high
 * scores, 4 full version) and leaves through Menu. Settings and scores persist in the record store
 * through DataManager, and later steps rely on earlier changes: the score of 45 saved in d shifts
 * the ranks that f checks, so NAME_ASCENDING order matters.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu's screens, the settings and the high scores; the steps run in order on one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start("unnamed.BomberGame", Phone.host);
        Phone.passFullScreenAd();
    }

    /**
     * Selects the menu entry at this index, sends SELECT as the list would, and waits up to 10
     * seconds for a screen of the given class.
     */
    static <T extends Displayable> T open(int entry, Class<T> screen) throws Exception {
        MenuList menu = Phone.shown(MenuList.class);
        menu.setSelectedIndex(entry, true);
        Phone.press(menu, "SELECT");
        return Phone.shown(screen);
    }

    @Test
    public void a_instructionsAndFullVersionReturnToTheMenu() throws Exception {
        Phone.press(open(1, InstructionsScreen.class), "Menu");
        Phone.press(open(4, FullVersion.class), "Menu");
        Phone.shown(MenuList.class);
    }

    @Test
    public void b_configurationIsKeptInTheRecordStoreAndInForce() throws Exception {
        ConfigurationScreen config = open(2, ConfigurationScreen.class);
        assertEquals("Vibration: OFF", config.getString(0));
        assertEquals("Speed: 1", config.getString(1));
        config.setSelectedIndex(0, true);
        Phone.press(config, "Ok");
        config.setSelectedIndex(1, true);
        // Five presses bring the speed from 1 back round to 1, so it cycles through five values;
        // the sixth Ok below sets 2.
        for (int i = 0; i < 5; i++) {
            Phone.press(config, "Ok");
        }
        assertEquals("Vibration: ON", config.getString(0));
        assertEquals("Speed: 1", config.getString(1));
        Phone.press(config, "Ok");
        assertTrue(BomberGame.config_Vibrator);
        assertEquals(2, BomberGame.config_GameSpeed);
        Phone.press(config, "Menu");
        // what the next start reads
        assertEquals("ON", DataManager.getRecord("VIBRA"));
        assertEquals("2", DataManager.getRecord("SPEED"));
    }

    @Test
    public void c_highScoresShowTheDefaultRanks() throws Exception {
        HighScoresList list = open(3, HighScoresList.class);
        assertEquals(5, list.size());
        // Rows read rank -name -three-digit score; the defaults run 050, 040, 030, 020, 010, all
        // under ACE.
        assertEquals("1 -ACE -050", list.getString(0));
        assertEquals("5 -ACE -010", list.getString(4));
        Phone.press(list, "Menu");
    }

    @Test
    public void d_aRankingScoreIsSavedAtItsRank() throws Exception {
        // 45 falls between 050 and 040, so it ranks second and the name form follows the splash
        // screen.
        BomberGameCanvas.intScore = 45;
        BomberGameCanvas.setGameOver();
        Phone.shown(SplashScreen.class);
        HighScoresForm form = Phone.shown(HighScoresForm.class);
        ((TextField) form.get(0)).setString("Al");
        Phone.press(form, "Save");
        Phone.press(Phone.shown(WebScreen.class), "Menu");
        HighScoresList list = open(3, HighScoresList.class);
        assertEquals("1 -ACE -050", list.getString(0));
        // The name "Al" is padded with '_' to three letters; the old ranks 2 to 4 move down one
        // and 010 drops off.
        assertEquals("2 -Al_ -045", list.getString(1));
        assertEquals("3 -ACE -040", list.getString(2));
        assertEquals("5 -ACE -020", list.getString(4));
        assertEquals("Al_045", DataManager.getRecord("HIS_2"));
        Phone.press(list, "Menu");
    }

    @Test
    public void e_aScoreThatDoesNotRankGoesToTheMenu() throws Exception {
        BomberGameCanvas.bolGameOver = false;
        BomberGameCanvas.intScore = 5;
        // 5 is below the lowest rank of 020, so the splash screen leads straight back to the menu.
        BomberGameCanvas.setGameOver();
        Phone.shown(SplashScreen.class);
        Phone.shown(MenuList.class);
    }

    @Test
    public void f_highScoreRules() throws Exception {
        HighScoresList list = BomberGame.highScoresList;
        // Reloads the table from the record store; after d it reads 050 045 040 030 020, and
        // getScorePosition returns a 1-based rank or -1.
        list.loadHighScores();
        // ranks are 050 045 040 030 020: a tie ranks below, more than 999 keeps three digits
        assertEquals(1, list.getScorePosition(51));
        assertEquals(2, list.getScorePosition(50));
        assertEquals(5, list.getScorePosition(21));
        assertEquals(-1, list.getScorePosition(20));
        assertEquals(-1, list.getScorePosition(1010));
        // The result is unused: updateHighScore files 35 at the rank found here, fourth. The name
        // is cut to three letters and 030 moves to HIS_5.
        list.getScorePosition(35);
        list.updateHighScore("Alexander");
        assertEquals("Ale035", DataManager.getRecord("HIS_4"));
        assertEquals("ACE030", DataManager.getRecord("HIS_5"));
        assertEquals("Al_045", DataManager.getRecord("HIS_2"));
    }
}
