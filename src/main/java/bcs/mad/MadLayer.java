/*
 * A 1x1 TiledLayer whose single tile shows the widget's banner. That is either the ad's own image
 * or a banner-sized image that the widget draws into.
 */
package bcs.mad;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import unnamed.AdSystem;

/* Mad Layer Class
 */

public class MadLayer extends TiledLayer
{
    private InAppWidget widget;

    public void destroy()
    {
        widget.destroy();
    }

    public void setActivatorKey(String key)
    {
        widget.setActivatorKey(key);
    }

    public MadLayer()
    {
        // TiledLayer needs a tile set, so a 1x1 placeholder is used until refreshImage replaces
        // it.
        super(1, 1, Image.createImage(1, 1), 1, 1);
        widget = new InAppWidget(this, "*");
        refreshImage();
    }

    public synchronized final void refreshImage()
    {
        if (widget.content == null)
        {
            return; // return if we haven't set up the Mad Embed Content yet
        }
        
        Image image = widget.content.image;

        // splat it up on the background
        if (null == image)
        {
            // Width is set before drawing so that the label lands at the image's right edge.
            image = Image.createImage(AdSystem.getBannerWidth(), AdSystem.getBannerHeight());
            widget.setWidth(image.getWidth());
            widget.draw(image.getGraphics());
        }

        // The whole image becomes one tile, and tile index 1 is that first tile.
        setStaticTileSet(image, image.getWidth(), image.getHeight());
        setCell(0, 0, 1);
    }
}
