/*
 * Runs the game screen: the constructor records the display size in statics and builds the layer
 * manager for the area below the status line. The game thread calls advance and then draw on each
 * tick. Key events fire shots from the event thread, and advance, keyPressed and keyReleased are
 * synchronized on the canvas so they never interleave. Pause and game-over are shared static flags
 * read by the game thread's loop, so reset must run before a new game starts its loop again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game screen: the status line with score and energy above the layers of the game.
 */
public class BomberGameCanvas extends GameCanvas implements CommandListener
{
    /**
     * Written by the constructor and read by draw, so they hold the size of the last canvas built.
     */
    static int DISP_WIDTH;
    static int DISP_HEIGHT;
    static Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Adds one pixel above the text, which draw places at y=1, and one below it; a 12-pixel font
     * gives a 14-pixel status line.
     */
    static int STATUS_HEIGHT = FONT.getHeight() + 2;
    // game state
    static int intGameTicks = 0;
    /**
     * reset restores the tick count to this value.
     */
    static int intInitialGameTicks = 0;
    static boolean bolGameOver = false;
    static int intScore = 0;
    // the splash picture
    static Image thePresentation;
    static BomberGame theMidlet;
    BomberLayerManager theLayerManager;
    private Command continueCommand;
    private Command menuCommand;

    public BomberGameCanvas(BomberGame aMidlet)
    {
        // False keeps key events coming to keyPressed and keyReleased, including keys that double
        // as game actions.
        super(false);
        /* 1. obtain midlet */
        theMidlet = aMidlet;
        DISP_WIDTH = getWidth();
        DISP_HEIGHT = getHeight();
        /* 2. load the pictures and the game layers */
        try
        {
            thePresentation = Image.createImage("/pics/Presentation.png");
            // The layers get only the height below the status line, and draw paints them shifted
            // down by the same amount.
            theLayerManager = new BomberLayerManager(DISP_WIDTH, DISP_HEIGHT - STATUS_HEIGHT);
        }
        catch (Exception e)
        {
            System.out.println("Error loading game images " + e);
        }
        /* 3. create commands */
        continueCommand = new Command("Continue", Command.OK, 1);
        menuCommand = new Command("Menu", Command.BACK, 2);
        // Continue is added only while paused and is removed again in commandAction.
        this.addCommand(menuCommand);
    }

    // starts the game loop, if it is not running yet
    void start()
    {
        // A thread can be started only once, so the running loop is not started a second time.
        if (!theMidlet.theBomberGameThread.isAlive()) theMidlet.theBomberGameThread.start();
    }

    void setStatePaused()
    {
        // The loop keeps sleeping but skips advance and draw while this is set, so this draw is
        // the only one that shows "Paused".
        BomberGameThread.bolShouldPause = true;
        this.addCommand(continueCommand);
        draw();
    }

    void reset()
    {
        intGameTicks = intInitialGameTicks;
        intScore = 0;
        // The game loop exits as soon as this is true, so it must be cleared before the loop runs
        // again.
        bolGameOver = false;
        theLayerManager.reset();
    }

    static void setGameOver()
    {
        // A second call does nothing, so the Game Over screen is shown only once.
        if (bolGameOver) return;
        bolGameOver = true;
        Display.getDisplay(theMidlet).setCurrent(
                new SplashScreen(theMidlet, 3000, "Game Over - Score: " + intScore));
    }

    // one game tick: the arrow keys move the plane, then everything moves
    synchronized void advance()
    {
        intGameTicks++;
        // The key states latch presses since the last call, and several bits can be set at once;
        // UP and RIGHT together move the plane diagonally.
        int theKeys = getKeyStates();
        Bomber theBomber = theLayerManager.theBomber;
        if ((theKeys & UP_PRESSED) != 0) theBomber.MoveUp();
        if ((theKeys & DOWN_PRESSED) != 0) theBomber.MoveDown();
        if ((theKeys & LEFT_PRESSED) != 0) theBomber.MoveBack();
        if ((theKeys & RIGHT_PRESSED) != 0) theBomber.MoveForward();
        try
        {
            // An exception in one tick is printed and dropped, so the game thread goes on to draw
            // and the next tick.
            theLayerManager.advance(intGameTicks);
        }
        catch (Exception e)
        {
            System.out.println("Error in game tick " + e);
        }
    }

    // not synchronized: flushGraphics waits for the event thread, which may be in keyPressed
    void draw()
    {
        Graphics g = getGraphics();
        g.setColor(0x87CEEB);
        g.fillRect(0, 0, DISP_WIDTH, DISP_HEIGHT);
        // The view window's top edge lands at y=STATUS_HEIGHT; the black bar painted next covers
        // anything drawn above it.
        theLayerManager.paint(g, 0, STATUS_HEIGHT);
        g.setColor(0x000000);
        g.fillRect(0, 0, DISP_WIDTH, STATUS_HEIGHT);
        g.setFont(FONT);
        g.setColor(0xFFFFFF);
        // Negative energy is shown as 0.
        g.drawString("Score: " + intScore + "  Energy: " + Math.max(0, Bomber.energyLoad), 2, 1,
                Graphics.TOP | Graphics.LEFT);
        if (BomberGameThread.bolShouldPause)
        {
            g.drawString("Paused", DISP_WIDTH / 2, DISP_HEIGHT / 2, Graphics.TOP | Graphics.HCENTER);
        }
        flushGraphics();
    }

    // 7, 8, 9 fire the gun, 1, 2, 3 a missile
    protected synchronized void keyPressed(int aKeyCode)
    {
        // Shots are ignored while paused or after the game is over.
        if (BomberGameThread.bolShouldPause || bolGameOver) return;
        Bomber theBomber = theLayerManager.theBomber;
        if (aKeyCode == KEY_NUM7 || aKeyCode == KEY_NUM8 || aKeyCode == KEY_NUM9)
        {
            theBomber.ShootLittleBullet(theLayerManager.theLittleBullets);
        }
        else if (aKeyCode == KEY_NUM1 || aKeyCode == KEY_NUM2 || aKeyCode == KEY_NUM3)
        {
            theBomber.Shoot(theLayerManager.theMissiles);
        }
    }

    // the plane goes back to its flight frames
    protected synchronized void keyReleased(int aKeyCode)
    {
        theLayerManager.theBomber.Fly();
    }

    public void commandAction(Command aCommand, Displayable aDisplay)
    {
        // The command is removed before resuming, so it is offered only while paused.
        if (aCommand == continueCommand)
        {
            this.removeCommand(continueCommand);
            theMidlet.userAction_Continue();
        }
        else if (aCommand == menuCommand)
        {
            theMidlet.menu_BackToMenuFromGame();
        }
    }
}
