/*
 * Plays BomberGame on the headless phone with a local ad server. Setup starts the server and the
 * game, goes past the first full-screen ad, and keeps the MIDlet and its canvas. Each step picks
 * up where the last one left off: plane position, score, pause state and game over. NAME_ASCENDING
 * order therefore carries one game through play, movement, a hit, pauses from the menu and from
 * the phone, game over and a fresh start. Progress is measured by the static counter
 * BomberGameCanvas.intGameTicks, which the test thread polls.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game as the player runs it from the menu; the steps run in order on one phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static BomberGame game;
    static BomberGameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Phone.startServer();
        Phone.start("unnamed.BomberGame", Phone.host);
        // The game opens with a full-screen ad, and the menu becomes current only after the ad is
        // passed.
        Phone.passFullScreenAd();
        game = (BomberGame) AdSystem.getMidlet();
        canvas = game.theBomberGameCanvas;
    }

    /**
     * Picks the first menu entry, Play Game per test f, and waits for the game canvas; the same
     * path starts a new game or returns to a paused one.
     */
    static void playGame() throws Exception {
        MenuList menu = Phone.shown(MenuList.class);
        menu.setSelectedIndex(0, true);
        Phone.press(menu, "SELECT");
        Phone.shown(BomberGameCanvas.class);
    }

    /**
     * Waits relative to the current count: at 120 ticks, waitTicks(5) returns once the count
     * reaches 125, or fails after 10 seconds.
     */
    static void waitTicks(int ticks) throws Exception {
        int end = BomberGameCanvas.intGameTicks + ticks;
        Phone.waitFor(() -> BomberGameCanvas.intGameTicks >= end, 10000);
    }

    @Test
    public void a_playOpensPausedAndContinueStarts() throws Exception {
        playGame();
        assertTrue(Phone.hasCommand(canvas, "Continue"));
        int ticks = BomberGameCanvas.intGameTicks;
        Thread.sleep(300);
        // The count standing still for 300 ms shows that the game opens paused until Continue is
        // pressed.
        assertEquals(ticks, BomberGameCanvas.intGameTicks);
        Phone.press(canvas, "Continue");
        waitTicks(5);
        assertFalse(Phone.hasCommand(canvas, "Continue"));
    }

    @Test
    public void b_arrowKeysMoveThePlaneAndTheViewScrolls() throws Exception {
        Bomber plane = canvas.theLayerManager.theBomber;
        // Both values are read before the key is held for 10 ticks and compared afterwards.
        int y = plane.getY(), left = BomberLayerManager.intCurrentLeftX;
        Phone.key(canvas.getKeyCode(Canvas.DOWN), true);
        waitTicks(10);
        Phone.key(canvas.getKeyCode(Canvas.DOWN), false);
        assertTrue(plane.getY() > y);
        assertTrue(BomberLayerManager.intCurrentLeftX > left);
    }

    @Test
    public void c_aBulletHitsAHelicopterAndScores() throws Exception {
        Bomber plane = canvas.theLayerManager.theBomber;
        Enemy helicopter = canvas.theLayerManager.theEnemies[0];
        synchronized (canvas) {
            // The helicopter is placed 60 pixels ahead of the plane at the same height while the
            // test holds the canvas' lock.
            helicopter.appear(plane.getX() + 60, plane.getY());
        }
        int score = BomberGameCanvas.intScore;
        for (int shot = 0; shot < 3; shot++) {
            // KEY_NUM8 fires. Each of three shots gets 12 ticks, and the score must then rise by
            // exactly 5, for example from 0 to 5.
            Phone.key(Canvas.KEY_NUM8, true);
            Phone.key(Canvas.KEY_NUM8, false);
            waitTicks(12);
        }
        Phone.waitFor(() -> BomberGameCanvas.intScore == score + 5, 5000);
    }

    @Test
    public void d_menuDuringPlayPausesAndPlayReturnsToTheGame() throws Exception {
        Phone.press(canvas, "Menu");
        Phone.passFullScreenAd();
        int ticks = BomberGameCanvas.intGameTicks;
        playGame();
        assertTrue(Phone.hasCommand(canvas, "Continue"));
        // Menu paused the game and brought another full-screen ad; back on the canvas, the ticks
        // have not moved and Continue is offered again.
        assertEquals(ticks, BomberGameCanvas.intGameTicks);
        Phone.press(canvas, "Continue");
        waitTicks(5);
    }

    @Test
    public void e_thePhonePausesAndResumesTheGame() throws Exception {
        // The phone's own pause and resume: the game comes back on the same canvas, still paused.
        game.pauseApp();
        int ticks = BomberGameCanvas.intGameTicks;
        game.startApp();
        Thread.sleep(300);
        assertEquals(ticks, BomberGameCanvas.intGameTicks);
        assertSame(canvas, Phone.current());
        Phone.press(canvas, "Continue");
        waitTicks(5);
    }

    @Test
    public void f_collisionsDrainEnergyToTheExplosionAndGameOver() throws Exception {
        Bomber plane = canvas.theLayerManager.theBomber;
        Enemy helicopter = canvas.theLayerManager.theEnemies[1];
        synchronized (canvas) {
            // Energy 3 against a helicopter sitting on the plane with 1000 energy drains the plane
            // below zero before the helicopter is destroyed.
            Bomber.energyLoad = 3;
            helicopter.appear(plane.getX(), plane.getY());
            helicopter.intEnergy = 1000;
        }
        // explotingNow turns true as the plane explodes; the splash screen and the game-over state
        // follow.
        Phone.waitFor(() -> plane.explotingNow, 5000);
        assertTrue(Bomber.energyLoad < 0);
        Phone.shown(SplashScreen.class);
        assertTrue(BomberGameCanvas.bolGameOver);
        assertFalse(plane.isVisible());
        // the score does not rank: back to the menu, which reads Play Game again
        assertEquals("Play Game", Phone.shown(MenuList.class).getString(0));
        // the phone pauses and resumes there: the finished game is not taken for a paused one
        game.pauseApp();
        game.startApp();
    }

    @Test
    public void g_afterGameOverPlayStartsANewGame() throws Exception {
        playGame();
        // A new game resets the score to 0 and the energy to 35, and clears bolGameOver.
        assertEquals(0, BomberGameCanvas.intScore);
        assertEquals(35, Bomber.energyLoad);
        assertFalse(BomberGameCanvas.bolGameOver);
        Phone.press(canvas, "Continue");
        waitTicks(5);
        assertTrue(canvas.theLayerManager.theBomber.isVisible());
    }
}
