package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A helicopter that flies at the plane, or the alien tank that stands near the end of the way.
 */
public class Enemy extends Sprite
{
    // false once destroyed: it no longer hits nor can be hit
    boolean crashable = false;
    boolean bolTank;
    int intEnergy;
    int intInitialEnergy;
    int intPoints;

    public Enemy(String aImage, int aWidth, int aHeight, int aEnergy, int aPoints, boolean aTank) throws Exception
    {
        super(Image.createImage(aImage), aWidth, aHeight);
        intInitialEnergy = aEnergy;
        intPoints = aPoints;
        bolTank = aTank;
        setVisible(false);
    }

    // puts the enemy in the way again with its full energy
    void appear(int aX, int aY)
    {
        setPosition(aX, aY);
        // Energy is restored and hits count again, also for an enemy that was destroyed.
        intEnergy = intInitialEnergy;
        crashable = true;
        setVisible(true);
    }

    // a helicopter flies towards the plane; the tank stands still
    void advance(Bomber aTarget, int aSpeed)
    {
        if (bolTank || !crashable) return;
        // Each tick it moves aSpeed left and one pixel toward the plane's y; with speed 2, (-2,
        // +1) when the plane is lower.
        int theDY = aTarget.getY() > getY() ? 1 : aTarget.getY() < getY() ? -1 : 0;
        move(-aSpeed, theDY);
    }

    void decreaseEnergy(int aAmount)
    {
        if (!crashable) return;
        intEnergy -= aAmount;
        // Destroyed at zero or below: 5 energy ends after five hits of power 1.
        if (intEnergy > 0) return;
        // destroyed: it scores, and the tank's end is the end of the game
        crashable = false;
        setVisible(false);
        // Scores once, since crashable is already false on any later hit.
        BomberGameCanvas.intScore += intPoints;
        if (bolTank) BomberGameCanvas.setGameOver();
    }
}
