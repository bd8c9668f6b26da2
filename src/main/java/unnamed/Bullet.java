package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A shot fired from the plane; it is hidden while it is not in flight.
 */
public class Bullet extends Sprite
{
    // where the shot starts, relative to the plane's reference pixel
    int Xoffset = 0;
    int Yoffset = 0;

    public Bullet(String aImage, int aWidth, int aHeight) throws Exception
    {
        super(Image.createImage(aImage), aWidth, aHeight);
        setVisible(false);
    }

    boolean isBeingShooted()
    {
        return isVisible();
    }

    void BulletShoot(Bomber aBomber)
    {
        // Placed relative to the plane's reference pixel, not its top-left corner.
        setPosition(aBomber.getRefPixelX() + Xoffset, aBomber.getRefPixelY() + Yoffset);
        setVisible(true);
    }

    /**
     * Moves the shot; the first crashable enemy it touches loses aPower energy and the shot ends,
     * as it does when it leaves the view.
     */
    void advance(int aSpeedX, int aSpeedY, int aPower, Enemy[] aEnemies)
    {
        move(aSpeedX, aSpeedY);
        // x is in background coordinates, past the view's right edge; y is past the bottom of the
        // play area.
        if ((getX() > BomberLayerManager.intCurrentLeftX + BomberLayerManager.DISP_WIDTH)
                || (getY() > BomberLayerManager.DISP_HEIGHT))
        {
            setVisible(false);
            return;
        }
        for (int i = 0; i < aEnemies.length; i++)
        {
            // Only crashable enemies count, and collidesWith with false tests bounding boxes, not
            // pixels.
            if (aEnemies[i].crashable && collidesWith(aEnemies[i], false))
            {
                aEnemies[i].decreaseEnergy(aPower);
                // A shot ends at its first hit, so it damages only one enemy.
                setVisible(false);
                return;
            }
        }
    }
}
