/*
 * A Canvas that owns one InAppWidget drawn along its bottom edge. getHeight reports the canvas
 * height minus the strip, so the area below that value belongs to the widget. Painting delegates
 * to the widget. Pressing the activator key, or releasing the pointer below getHeight, activates
 * it. Size and full-screen changes recompute the widget's geometry.
 */
package bcs.mad;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MadCanvas extends Canvas implements MadSurface
{
    private int activatorKeyCode;
    /**
     * Stays 0 until sizeChanged runs, and is then used instead of the platform height.
     */
    private int canvasHeight = 0;
    private InAppWidget widget;

    public MadCanvas()
    {
        // The '#' key, matching the '#' label.
        this(KEY_POUND, '#');
    }

    public MadCanvas(int activatorKeyCode, char activator)
    {
        char keys[] = new char[1];
        keys[0] = activator;
        // showBottom true anchors the strip at getHeight(), which is the last 30 pixels.
        widget = new InAppWidget(this, new String(keys), true);
        this.activatorKeyCode = activatorKeyCode;
    }

    /**
     * A canvas with the '#' activator, in full screen mode when fullscreen is true.
     */
    public MadCanvas(boolean fullscreen)
    {
        this();
        setFullScreenMode(fullscreen);
    }

    public void setFullScreenMode(boolean mode)
    {
        super.setFullScreenMode(mode);
        // Full-screen mode changes the dimensions, so the strip's position must be recomputed.
        widget.updateSurface(this);
    }

    public int getHeight()
    {
        int height;

        height = (canvasHeight > 0 ? canvasHeight : super.getHeight());
        // Example: a 320-pixel canvas reports 290.
        return height - InAppWidget.GetHeight();
    }

    public void sizeChanged(int w, int h)
    {
        super.sizeChanged(w, h);
        canvasHeight = h;
        widget.updateSurface(this);
    }

    public void paint(Graphics g)
    {
        // Only the widget is drawn here, so subclasses overriding paint must call draw to keep the
        // strip.
        draw(g);
    }

    public boolean draw(Graphics g)
    {
        return widget.draw(g);
    }

    public void keyPressed(int keyCode)
    {
        if(activatorKeyCode == keyCode)
        {
            widget.activate();
        }
    }

    public void pointerPressed(int x, int y) 
    {
    	
    };
        
    public void pointerReleased(int x, int y) 
    {
    	// A y beyond getHeight() falls inside the strip.
    	if (y>getHeight()) 
    	{ // Handle whatever regions you want to
            widget.activate();
        }
    	
    };
    
    public void showNotify()
    {
        repaint();
    }

    public void repaintMad(int x, int y, int width, int height)
    {
        repaint(x, y, width, height);
    }

}
