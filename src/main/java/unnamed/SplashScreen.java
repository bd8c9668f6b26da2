package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends Canvas implements Runnable
{
    /* 1. MIDlet reference */
    private final BomberGame midlet;
    /* 2. splash screen image */
    private Image splashImage;
    /* 3. set once the splash was dismissed */
    private volatile boolean dismissed = false;
    /* 4. The Message */
    private String theMessage ="";
    
    /* 5. Font */
    static Font FONT ;
    
    // duration goes here
    private int theduration;
    
    SplashScreen(BomberGame aMidlet,int duration,String message)
    {
        super();
        /* 1. obtain MIDlet */
        this.midlet = aMidlet;
        /* 2. set full screen mode */
        this.setFullScreenMode(true);
        /* 3. obtain splash image */
        this.splashImage = BomberGameCanvas.thePresentation;
        /* 4. obtain duration */
        this.theduration = duration;
        /* 5. obtain the message */
        this.theMessage = message;
        /* 6. obtain the font */
        FONT = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_PLAIN,
                            Font.SIZE_SMALL);
        /* 7. start thread, without starting a new thread the splash screen won't dismiss */
        new Thread(this).start();
        
         System.out.print("splashscreen created");        
    }
    
    //Thread runnable implementation
    public void run()
    {
        /* 1. wait for the duration, then dismiss */
        synchronized (this)
        {
            try
            {
                // Waits up to theduration ms; a notify or interrupt ends the wait early and still
                // dismisses. A duration of 0 waits until notified.
                this.wait(this.theduration);
            } catch (InterruptedException ie) {}
            this.dismiss();
        }
    }
    
    public void paint(Graphics g)
    {
        /* 1. canvas dimensions */
        int w = this.getWidth();
        int h = this.getHeight();
        /* 2. fill screen background */
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        /* 3. draw splash image -- if available */
        if (this.splashImage != null)
        {
            /* 3.1 draw image and text on center of the form, using an anchor point to place the
             * image */
            /* 3.2 draw the image: by using the image to place we make sure that the correct region
             *  of an image is displayed */
            g.drawImage(this.splashImage, w / 2, h / 2, Graphics.VCENTER|Graphics.HCENTER);
            
            g.setFont(FONT);
            // print the message at the center with shade
            g.setColor(0x444444);
            // Shadow copies drawn down-left by 4 and 2 pixels before the white text, so the white
            // text is drawn on top.
            g.drawString(theMessage,(w-FONT.stringWidth(theMessage))/2-4,(h-FONT.getHeight())/2+4,
                    Graphics.TOP|Graphics.LEFT);
            // second shade
            g.setColor(0x999999);
            g.drawString(theMessage,(w-FONT.stringWidth(theMessage))/2-2,(h-FONT.getHeight())/2+2,
                    Graphics.TOP|Graphics.LEFT);
            
            // real font
            g.setColor(0xFFFFFF);
            g.drawString(theMessage,(w-FONT.stringWidth(theMessage))/2,(h-FONT.getHeight())/2,
                    Graphics.TOP|Graphics.LEFT);
            
            /* 3.2 finally, notify midlet that splash was painted */
            this.midlet.splash_SplashPainted();
            /* 3.3 splash image is no longer needed, free memory */
            this.splashImage = null;
        }
    }
    private void dismiss()
    {
        /* 1. check that we weren't dismissed earlier */
        if (!this.dismissed)
        {
            this.dismissed = true;
            /* 1.1 notify midlet that splash can be dismissed */
            this.midlet.splash_SplashBack();
        }
    }
}
