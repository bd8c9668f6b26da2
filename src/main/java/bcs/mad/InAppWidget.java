/*
 * Shows a 30-pixel ad strip with an activator-key label, either on a MadSurface or inside an image
 * that a MadLayer uses as its tile. The surface constructor works out the strip's position with
 * updateSurface and then fetches an ad. The layer constructor fetches an ad and starts a
 * RefreshTimer at once. draw fills the strip, paints the current AdUnit and the label, and starts
 * a timer if none is running. activate saves the current screen, opens the click-through with this
 * widget as callback and stops the timer. finished later brings back the saved screen.
 */
package bcs.mad;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.AdCallback;
import unnamed.AdController;
import unnamed.AdSystem;
import unnamed.AdUnit;
import unnamed.RefreshTimer;

/* In-App Widget Class
 */
public class InAppWidget implements CommandListener, AdCallback
{
    public MadSurface surface;
    public MadLayer layer;
    private int placement = LAYOUT_DEFAULT;
    /**
     * When false, updateSurface lifts the strip's top edge by GetHeight() above the surface
     * height.
     */
    private boolean atBottom;
    private int originY = 0;
    private int originX = 0;
    private int width;

    public static int LAYOUT_DEFAULT = 0;

    private static int ALIGN_LEFT = 2;
    private static int ALIGN_RIGHT = 3;

    private static int VALIGN_MIDDLE = 5;

    /**
     * Padding, in pixels, for the label inside its 14-pixel column.
     */
    private int offsetX = 2;
    private int offsetY = 2;

    /**
     * With right alignment the label sits in the last 14 pixels and the ad starts at x 0. With
     * left alignment the ad is pushed right by 14 instead.
     */
    private int alignX = ALIGN_RIGHT;
    private int alignY = VALIGN_MIDDLE;

    private String activatorKey;

    public final static Font font = Font.getFont(
        Font.FACE_MONOSPACE, Font.STYLE_BOLD,
        Font.SIZE_LARGE);

    /**
     * Used as the label's height, both for vertical centring and for the clip test.
     */
    public final static int fontBaseline = font.getBaselinePosition();

    private int iconX = 0;
    private int iconY = 0;
    /**
     * Always width minus 14, leaving a column for the label.
     */
    public int iconWidth;

    public Displayable returnScreen;
    /**
     * Null whenever no timer is running. draw starts a new one in that case.
     */
    private RefreshTimer refreshThread = null;
    /**
     * Read directly by MadLayer to decide what to tile.
     */
    public AdUnit content;

    /**
     * Creates a widget that draws onto the given MadSurface,
     * usually a MadCanvas.
     *
     * @param surface the surface onto which to render the widget.
     * @param key the activator key text drawn by the widget.
     * @param showBottom if false, the widget is moved up by its own height.
     */
    public InAppWidget(MadSurface surface, String key, boolean showBottom)
    {
        activatorKey = key;
        atBottom = showBottom;
        updateSurface(surface);
        loadContent();
    }

    /**
     * Creates a widget that renders into a MadLayer and starts
     * its refresh timer.
     */
    public InAppWidget(MadLayer layer, String activationKey)
    {
        // Here surface and layer are still null, so loadContent only pulls from the cache. This
        // widget's timer starts now, while a surface widget starts its timer on its first draw.
        loadContent();
        this.layer = layer;
        activatorKey = activationKey;
        refreshThread = new RefreshTimer(this);
        refreshThread.start();
    }

    public void setActivatorKey(String key)
    {
        activatorKey = key;
    }

    /**
     * MadCanvas subtracts this from its real height, so the strip occupies the bottom rows.
     */
    public static int GetHeight()
    {
        return 30;
    }

    public void destroy()
    {
        // Nulling the timer lets a later draw start a fresh one.
        if(null != refreshThread)
        {
            refreshThread.stopTimer();
            refreshThread = null;
        }
        // Once layer is null, repaint no longer refreshes the layer image.
        this.layer = null;
    }

    public void updateSurface(MadSurface surface)
    {
        this.surface = surface;
        width = surface.getWidth();

        if (ALIGN_LEFT == alignX)
        {
            iconX = 14;
        }
        else
        {
            iconX = 0;
        }

        originX = 0;

        // Example: a MadCanvas 320 high reports 290, so originY is 290 and the strip covers rows
        // 290 to 319. With atBottom false it would be 260.
        if (placement == LAYOUT_DEFAULT)
        {
            originY = surface.getHeight();
            if (!atBottom)
            {
                originY-= GetHeight();
            }
            iconY = originY;
        }
        else
        {
            iconY = 0;
            originY = 0;
        }

        // Example: width 240 gives an icon width of 226, with the label column at 226 to 239.
        iconWidth = width - 14;
    }
    
    /**
     * Convenience method to issue repaint calls
     */
    public final void repaint()
    {
        // A surface takes precedence over a layer, and only the strip's rectangle is repainted.
        if (null != surface)
        {
            surface.repaintMad(originX, originY, width, GetHeight());
        }
        else if (null != layer)
        {
            layer.refreshImage();
        }
    }

    public boolean draw(Graphics g)
    {
        if (null == content)
        {
            // if we're re-enabled, try to get new content
            content = AdSystem.cache.nextAd(0);
        }

        AdUnit c = content;

        // The strip is GetHeight() pixels high, a fixed 30; nothing is drawn
        // when it lies outside the clip.
        if (!AdSystem.isInClip(g, originX, originY, width, GetHeight()))
        {
            return false;
        }

        // The caller's font and colour are restored afterwards so its later drawing is unaffected.
        Font oldFont = g.getFont();
        int oldColor = g.getColor();

        g.setColor(0xFFFFFF);
        g.fillRect(originX, originY, width, GetHeight());
        g.setColor(0x000000);

        // With no ad, the strip is still drawn white with the label.
        if (null != c)
        {
            c.paint(g, iconX, iconY, iconWidth, GetHeight());
        }

        drawLabel(g);
        
        g.setFont(oldFont);
        g.setColor(oldColor);

        // This restarts the timer after loadContent or destroy has stopped it.
        if (null == refreshThread)
        {
            refreshThread = new RefreshTimer(this);
            refreshThread.start();
        }

        // Returns true only when the clip is exactly the strip, as with the repaint issued by
        // repaint(). Any other clip returns false even if the strip was drawn.
        if(g.getClipX() == originX && g.getClipY() == originY &&
                g.getClipWidth() == width && g.getClipHeight() == GetHeight())
        {
            return true;
        }

        return false;
    }
    
    public void activate()
    {
        // Saved so that finished can return to this screen.
        returnScreen = AdSystem.getCurrentDisplayable();
        AdController.showClickThrough(content, this, 0);
        // Stops the timer. When the screen returns, its next draw starts a new one.
        destroy();
    }

    public void finished(boolean clicked)
    {
        // An unclicked finish first shows null and then the saved screen.
        if(!clicked)
        {
            AdSystem.showDisplayable(null);
        }
        AdSystem.showDisplayable(returnScreen);
    }

    public void commandAction(Command cmd, Displayable d)
    {

    }

    /**
     * Used by MadLayer to match the banner image width, and keeps iconWidth 14 less than it.
     */
    public void setWidth(int surfaceWidth)
    {
        this.width = surfaceWidth;
        iconWidth = width - 14;
    }
    
    public final AdUnit loadContent()
    {
        // This check applies only to surface widgets that hold content. A hidden surface loses its
        // timer and content, and returns null without marking the ad valid. draw fetches again
        // later.
        if (null != content && null != surface)
        {
            if (!surface.isShown())
            {
                // if we're disabled, kill off our assets
                refreshThread.stopTimer();
                refreshThread = null;
                content = null;
                return null;
            }
            else
            {
                // An ad that stayed visible is counted as valid before it is replaced.
                AdSystem.stats.markValid(content);
            }
        }

        if (null != AdSystem.cache)
        {
            content = AdSystem.cache.nextAd(0);
        }

        // If no new ad arrived and statistics are pending, they are flushed at once. Otherwise
        // isDue decides.
        if (null == content && !AdSystem.stats.entries.isEmpty())
        {
            AdSystem.stats.flushNow();
        }
        else
        {
            AdSystem.stats.isDue();
        }
        return content;
    }

    private void drawLabel(Graphics g)
    {
        int oy = offsetY;
        int ox = offsetX;

        if(ALIGN_LEFT == alignX)
        {
            ox = offsetX;
        }
        else if(ALIGN_RIGHT == alignX)
        {
            // Example: width 240 and offsetX 2 give ox 228.
            ox = width - 14 + offsetX;
        }

        if(VALIGN_MIDDLE == alignY)
        {
            // Example: a baseline of 20 gives (30 - 20) / 2 = 5, which is then offset by originY.
            oy = (GetHeight() - fontBaseline) / 2;
        }

        oy += originY;
        ox += originX;

        // Only the first character's width is measured, and activatorKey must be non-empty or
        // charAt throws.
        int cw = font.charWidth(activatorKey.charAt(0));

        if(AdSystem.isInClip(g, ox, oy, ox + cw, oy + fontBaseline))
        {
            g.setFont(font);
            g.drawString(activatorKey, ox, oy, Graphics.TOP | Graphics.LEFT);
        }
    }
}
