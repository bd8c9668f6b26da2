package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;

/**
 * Holds the plane, its shots, the enemies and the background, and scrolls the view with the
 * plane's drift.
 */
public class BomberLayerManager extends LayerManager
{
    // size of the view
    static int DISP_WIDTH;
    static int DISP_HEIGHT;
    // left edge of the view over the background
    static int intCurrentLeftX = 0;
    // the explosion: nine 60x60 frames
    static Image theExplossion;
    static int HELICOPTERS = 3;
    static int HELICOPTER_SPEED = 2;
    static int MISSILE_SPEED = 4;
    Bomber theBomber;
    BackGround theBackGround;
    // the helicopters, then the tank
    Enemy[] theEnemies = new Enemy[HELICOPTERS + 1];
    LittleBullet[] theLittleBullets = new LittleBullet[5];
    Bullet[] theMissiles = new Bullet[2];
    private Random theRandom = new Random();

    /**
     * aHeight is the play area below the status line, not the whole screen.
     */
    BomberLayerManager(int aWidth, int aHeight) throws Exception
    {
        DISP_WIDTH = aWidth;
        DISP_HEIGHT = aHeight;
        theExplossion = Image.createImage("/pics/Explossion.png");
        // layers appended first are drawn on top
        for (int i = 0; i < theLittleBullets.length; i++)
        {
            theLittleBullets[i] = new LittleBullet();
            append(theLittleBullets[i]);
        }
        for (int i = 0; i < theMissiles.length; i++)
        {
            theMissiles[i] = new Bullet("/pics/Missile.png", 12, 4);
            // A missile starts one plane height below the plane's reference pixel.
            theMissiles[i].Yoffset = Bomber.HEIGHT;
            append(theMissiles[i]);
        }
        // The plane starts a quarter of the way across and a third of the way down.
        theBomber = new Bomber(aWidth / 4, aHeight / 3);
        append(theBomber);
        for (int i = 0; i < HELICOPTERS; i++)
        {
            theEnemies[i] = new Enemy("/pics/Helicopter.png", 30, 14, 3, 5, false);
            append(theEnemies[i]);
        }
        // The tank has 20 energy and is worth 50 points; each helicopter has 5 energy and is worth
        // 3.
        theEnemies[HELICOPTERS] = new Enemy("/pics/Tank.png", 40, 20, 20, 50, true);
        append(theEnemies[HELICOPTERS]);
        theBackGround = new BackGround();
        // Appended last, so the background is drawn beneath every other layer.
        append(theBackGround);
        // reset touches every layer, so it must run after all of them exist.
        reset();
    }

    void reset()
    {
        intCurrentLeftX = 0;
        setViewWindow(0, 0, DISP_WIDTH, DISP_HEIGHT);
        theBomber.reset();
        theBackGround.reset();
        for (int i = 0; i < theLittleBullets.length; i++) theLittleBullets[i].setVisible(false);
        for (int i = 0; i < theMissiles.length; i++) theMissiles[i].setVisible(false);
        for (int i = 0; i < HELICOPTERS; i++)
        {
            // They wait just right of the view, a third of a width apart: with a 240 wide view, at
            // 240, 320 and 400.
            theEnemies[i].appear(DISP_WIDTH + i * DISP_WIDTH / HELICOPTERS, skyY());
        }
        // the tank stands on the ground in the last view of the background
        theEnemies[HELICOPTERS].appear(getEndX() + DISP_WIDTH / 2,
                BomberLayerManager.DISP_HEIGHT - theEnemies[HELICOPTERS].getHeight());
    }

    // one game tick
    void advance(int aGameTicks) throws Exception
    {
        // The scroll step in pixels per tick, 1 to 5, set on the configuration screen.
        int theSpeed = BomberGame.config_GameSpeed;
        theBomber.advance(aGameTicks, false);
        theBackGround.advance(aGameTicks);
        if (intCurrentLeftX < getEndX())
        {
            // Clamped so the view never passes the end: at left 758 with end 760 and speed 5, it
            // stops at 760.
            intCurrentLeftX = Math.min(intCurrentLeftX + theSpeed, getEndX());
        }
        else
        {
            // the way ends here: the view stops and so does the plane's drift
            theBomber.move(-theSpeed, 0);
        }
        // The view follows intCurrentLeftX; the screen offset is applied in paint.
        setViewWindow(intCurrentLeftX, 0, DISP_WIDTH, DISP_HEIGHT);
        for (int i = 0; i < theEnemies.length; i++)
        {
            Enemy theEnemy = theEnemies[i];
            theEnemy.advance(theBomber, HELICOPTER_SPEED);
            // a helicopter that is destroyed or left behind comes again ahead, until the tank
            if (!theEnemy.bolTank && (!theEnemy.crashable || theEnemy.getX() + theEnemy.getWidth() < intCurrentLeftX)
                    && intCurrentLeftX + DISP_WIDTH < getEndX())
            {
                // It comes back up to one view width beyond the right edge, at a random sky
                // height.
                theEnemy.appear(intCurrentLeftX + DISP_WIDTH + theRandom.nextInt(DISP_WIDTH), skyY());
            }
            // Collisions are checked after the enemy moved in this tick.
            theBomber.checkCollision(theEnemy);
        }
        for (int i = 0; i < theLittleBullets.length; i++)
        {
            // Gun shots fly level with power 1, so a helicopter takes five of them.
            if (theLittleBullets[i].isBeingShooted())
                theLittleBullets[i].advance(LittleBullet.bulletSpeed, 0, 1, theEnemies);
        }
        // A missile's power of 5 downs a helicopter in one hit; the tank's 20 energy takes four
        // missiles.
        for (int i = 0; i < theMissiles.length; i++)
        {
            // missiles fall as they fly
            if (theMissiles[i].isBeingShooted())
                theMissiles[i].advance(MISSILE_SPEED, 1, 5, theEnemies);
        }
    }

    // left edge of the last view of the background
    private int getEndX()
    {
        // Example: 50 columns of 16 pixels and a 240 wide view give 560.
        return BackGround.COLUMNS * BackGround.TILE_WIDTH - DISP_WIDTH;
    }

    // a height in the sky above the background
    private int skyY()
    {
        // Random.nextInt needs a positive bound, so a TOP_Y of 0 or less gives height 0.
        return theRandom.nextInt(Math.max(1, BackGround.TOP_Y));
    }
}
