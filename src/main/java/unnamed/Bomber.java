/*
 * Models the player's plane as an animated sprite that the game loop drives. advance plays the
 * flight frames and shifts the plane right by the configured speed each tick, while the Move
 * methods nudge it within the visible window set by BomberLayerManager. Special bullets fire only
 * while specialWeaponsLoad is above zero; little bullets are throttled by canShoot, and both use
 * the first idle slot. Hits from crashable enemies drain energy on both sides, and when energyLoad
 * falls below zero Explote swaps in the explosion, after which advance hides the sprite and ends
 * the game.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Bomber extends Sprite 
{
    // constants
    static int WIDTH = 36;
    static int HEIGHT = 11;
    /**
     * Tick of the most recent shot, shared by every instance; canShoot measures the gap from it.
     */
    static long lastShoot = 0;
    public static int specialWeaponsLoad = 100;
    public static int energyLoad = 35;
    /**
     * Thirty ticks per flight cycle: frame 0 for 5 ticks, frame 1 for 13, frame 2 for 12.
     */
    static int FRAME_SEQUENCE[] = 
    {
            0,0,0,0,0,1,1,1,1,1,
            1,1,1,1,1,1,1,1,2,2,
            2,2,2,2,2,2,2,2,2,2
    };
    static int SHOOT_FRAME_SEQUENCE[] = 
    {
            3,3,3,3,0,0,0,0,0
    };
    boolean explotingNow = false;
    /**
     * Sixty-four entries, which is also how many advance calls the explosion lasts, through
     * exploting_cycle.
     */
    static int EXPLOTING_FRAME_SEQUENCE[] = 
    {
            0,0,0,0,1,1,1,1,1,1,
            2,2,2,2,2,2,2,2,2,3,
            3,3,3,3,3,3,3,3,3,4,
            4,4,4,4,4,4,4,4,4,5,
            5,5,5,5,5,5,5,6,6,6,
            6,6,6,6,6,7,7,7,7,7,
            8,8,8,8
    };
    int exploting_cycle = EXPLOTING_FRAME_SEQUENCE.length;
    int intInitialX;
    int intInitialY;
    boolean bolShooting=false;
    // creation
    public Bomber(int aInitialX,int aInitialY) throws Exception
    {
        super(Image.createImage("/pics/Bomber.png"),WIDTH,HEIGHT);
        intInitialX=aInitialX;
        intInitialY=aInitialY;
        // With the reference pixel at top centre, the initial x is the plane's horizontal middle.
        defineReferencePixel(WIDTH/2,0);
        setRefPixelPosition(intInitialX,intInitialY);
        setFrameSequence(FRAME_SEQUENCE);
        lastShoot=BomberGameCanvas.intGameTicks;
        System.out.print("bomber created");
    }
    // collisions

    void checkCollision(Enemy aEnemy) throws Exception
    {
        // Ticks divisible by 4 are skipped, so tick 8 does no check while 9, 10 and 11 do.
        if(BomberGameCanvas.intGameTicks%4==0) return;
        // Pixel-level test; enemies that are not crashable, and any hit during the explosion, cost
        // nothing.
        if((collidesWith(aEnemy,true))&&(aEnemy.crashable)&&(!explotingNow))
        {
            if(BomberGame.config_Vibrator)
            {
                vibrate();
                // Blocks the calling thread for 50 ms after each vibrating hit.
                Thread.sleep(50);
            }
            aEnemy.decreaseEnergy(1);
            // Pre-decrement from 35 means the 36th hit takes energy to -1 and triggers the
            // explosion.
            if(--energyLoad<0) Explote();
        }
    }

    // actions
    void reset()
    {
        try
        {
            setImage(Image.createImage("/pics/Bomber.png"),WIDTH,HEIGHT);
        }
        catch(Exception e)
        {
        }
        setRefPixelPosition(intInitialX,intInitialY);
        setFrameSequence(FRAME_SEQUENCE);
        setVisible(true);
        this.explotingNow=false;
        this.bolShooting=false;
        this.exploting_cycle=EXPLOTING_FRAME_SEQUENCE.length;
        lastShoot=BomberGameCanvas.intInitialGameTicks;
        specialWeaponsLoad=100;
        energyLoad = 35;
    }
    void advance(int aGameTicks, boolean aButtonPushed)
    {
        if(explotingNow)
        {
            // Post-decrement: starting at 64, the values 64 down to 2 each show a frame (63
            // frames), and the call that sees 1 hides the plane and ends the game.
            if((exploting_cycle--)==1)
            {
                setVisible(false);
                BomberGameCanvas.setGameOver();
            }
            else
            {
                nextFrame();
            }
            return;
        }
        nextFrame();
        move(BomberGame.config_GameSpeed,0);
    }
    
    void MoveUp()
    {
        // The bound is tested before moving, so the plane can finish up to one step past it.
        if((explotingNow)||(getY()<0)) return;
        move(0,-BomberGame.config_GameSpeed);
    }
    void MoveDown()
    {
        if((explotingNow)||(getY()>BomberLayerManager.DISP_HEIGHT-HEIGHT)) return;
        move(0,BomberGame.config_GameSpeed);
    }
    void MoveBack()
    {
        // x is measured from the view's current left edge, letting the plane slip up to 5 pixels
        // off screen.
        if((explotingNow)||(getX()-BomberLayerManager.intCurrentLeftX<-5)) return;
        move(-BomberGame.config_GameSpeed,0);
    }
    void MoveForward()
    {
        if((explotingNow)||(getX()-BomberLayerManager.intCurrentLeftX>BomberLayerManager.DISP_WIDTH-WIDTH)) return;
        move(BomberGame.config_GameSpeed,0);
    }
    
    /**
     * Unlike ShootLittleBullet, there is no canShoot throttle and the frame sequence stays
     * unchanged.
     */
    void Shoot(Bullet[] aBullets)
    {
        if(explotingNow) return;
        if (specialWeaponsLoad <= 0) return;
        int i=0;
        for(i=0;i<aBullets.length;i++)
        {
            if(!aBullets[i].isBeingShooted())
            {
                aBullets[i].BulletShoot(this);
                bolShooting=true;
                lastShoot=BomberGameCanvas.intGameTicks;
                break;
            }
        }
    }
    
void ShootLittleBullet(LittleBullet[] aBullets)
{	
    int i=0;
    if(explotingNow) return;
    if(!canShoot()) return;
    for(i=0;i<aBullets.length;i++)
    {
            if(aBullets[i].isBeingShooted()) continue;
            aBullets[i].BulletShoot(this);
            // Shows frame 3 for four ticks, then frame 0, until Fly restores the flight cycle.
            setFrameSequence(SHOOT_FRAME_SEQUENCE);
            bolShooting=true;
            lastShoot=BomberGameCanvas.intGameTicks;
            break;
    }
}
    
    void Fly()
    {
        if(explotingNow) return;
        setFrameSequence(FRAME_SEQUENCE);
        bolShooting=false;
    }

    public void Explote() throws Exception
    {
        if(explotingNow) return;
        explotingNow=true;
        setImage(BomberLayerManager.theExplossion,60,60);
        // The 60x60 explosion frames replace the 36x11 plane, shifted 3 right and 20 up.
        move(3,-20);
        setFrameSequence(EXPLOTING_FRAME_SEQUENCE);
    }
    public boolean canShoot()
    {
        // Integer division sets the gap: speed 1 needs more than 10 ticks, speed 3 more than 3,
        // speed 5 more than 2.
        if(Math.abs(lastShoot-BomberGameCanvas.intGameTicks)>10/BomberGame.config_GameSpeed) return true;
        return false;
    }
        
    void vibrate()
    {
        Display.getDisplay(BomberGameCanvas.theMidlet).vibrate(50);
    }
}
