/*
 * Drives the application lifecycle and the screens. The constructor builds the game canvas and its
 * thread, then loads the vibration and speed settings into static fields that the sprites read. On
 * first start it builds the menu screens, shows the menu and, if the ad library initialises,
 * covers the menu with a full-screen ad; on resume it re-shows the current screen and restarts the
 * canvas if the game was showing. Menu and splash screens call the userAction_, menu_ and splash_
 * methods, which switch the display and start, pause or resume the game. The DestroyListener
 * callbacks arrive from the ad library, and only finishedFullScreen acts by sending statistics.
 */
package unnamed;

import bcs.mad.DestroyListener;
import bcs.mad.Mad;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BomberGame extends MIDlet implements Runnable , DestroyListener
{
    // mad app id
    static final String APP_ID = "YOUR_MAD_APP_ID";
    // mad ads
    static Mad myMad;
// game objects
    BomberGameCanvas theBomberGameCanvas;
    /**
     * Replaced by a new instance whenever a game is started after the first.
     */
    BomberGameThread theBomberGameThread;
// configuration data
    static boolean config_Vibrator = false;
    /**
     * Ranges from 1 to 5; used as pixels per move step and as the divisor in Bomber.canShoot.
     */
    static int config_GameSpeed = 1;
//
    static int SLOWDOWN = 1;
// menues
    private static MenuList menuList;
    private static InstructionsScreen instructionsScreen;
    private static WebScreen webScreen;
    private static ConfigurationScreen configurationScreen;
    public static HighScoresList highScoresList;
    private static HighScoresForm highScoresForm;
    private static FullVersion fullVersion;

    /**
     * Stays 0 until the first game starts, which tells userAction_NewGame whether the canvas still
     * needs starting.
     */
    static int gameRunNumber = 0;
    public BomberGame()
    {
        System.out.print("attempting to create canvas");
        theBomberGameCanvas = new BomberGameCanvas(this);
        System.out.print("attempting to create thread");
        theBomberGameThread = new BomberGameThread(theBomberGameCanvas);
        config_Vibrator = DataManager.getRecord("VIBRA").equals("ON");
        // Each branch reads the record again; any value other than 1 to 4, such as 9, yields 5.
        config_GameSpeed = 
                DataManager.getRecord("SPEED").equals("1") ? 1:
                DataManager.getRecord("SPEED").equals("2") ? 2:
                DataManager.getRecord("SPEED").equals("3") ? 3:
                DataManager.getRecord("SPEED").equals("4") ? 4:5;
        System.out.print("midlet created");
    }

    public void startApp() throws MIDletStateChangeException
    {
        System.out.println(" starting app");                
        // A resume keeps the initialized ad object.
        if (myMad == null) myMad = new Mad();
        Display lDisplay = Display.getDisplay(this);
        Displayable lCurrent = lDisplay.getCurrent();
        System.out.println(" setting current display ");
	// No current screen means a first launch rather than a resume after pauseApp.
	if (lCurrent == null) 
        {
            // The screens behind the menu are built before the menu can be used.
            run();
            //Create initial menu list and show it
            menuList = new MenuList(this);
            Display.getDisplay(this).setCurrent(menuList); 
            // Only after a successful init is the full-screen ad shown over the menu; otherwise
            // the menu from the line above stays visible.
            if(myMad.init(this,APP_ID,this,null,Mad.kFlagShowFullScreen)) 
            {                                                     
               System.out.println("MAD INIT SUCCESSFULL!!"); 
               myMad.doMadFullScreen            
               (menuList);    //Cavas with full screen
               System.out.println("ADDS DISPLAYED!!");         
            }  
        } 
        else
        {
            // A resume restarts only the game canvas; any other screen is simply shown again.
            if(lCurrent == theBomberGameCanvas)
            {
                System.out.println(" starting thread");
                this.theBomberGameCanvas.start();
            }
            Display.getDisplay(this).setCurrent(lCurrent);
        }
    }

    public void destroyApp(boolean theUnconditional) throws MIDletStateChangeException
    {
        if (myMad != null) 
        { 
            myMad.destroy(); 
            myMad = null; 
        }        
        // Stops the game loop through a static request, before the references are dropped.
        BomberGameThread.requestStop();
        theBomberGameThread = null;
        theBomberGameCanvas = null;
        System.gc();
    }

    public void pauseApp()
    {
        // A finished game is not marked paused, so Play Game starts a new one.
        if (BomberGameCanvas.bolGameOver) return;
        this.theBomberGameThread.pause();
        this.theBomberGameCanvas.setStatePaused();
    }

    public void run()
    {
        instructionsScreen = new InstructionsScreen(this);
        webScreen = new WebScreen(this);
        configurationScreen = new ConfigurationScreen(this);
        highScoresList = new HighScoresList(this);
        highScoresForm = new HighScoresForm(this);
        // Also runs on the thread started by splash_SplashPainted, so the screens may be rebuilt.
        fullVersion = new FullVersion(this);
    }

    void userAction_Continue()
    {
        this.theBomberGameThread.go();
    }
    void userAction_NewGame()
    {
	// The canvas is shown first in every branch below.
	Display.getDisplay(this).setCurrent(this.theBomberGameCanvas);
        if (gameRunNumber != 0)
        {
            // A paused game is continued rather than replaced: only the canvas's command listener
            // is reattached.
            if(BomberGameThread.bolShouldPause)
            {			
                this.theBomberGameCanvas.setCommandListener(this.theBomberGameCanvas);
                return;
            }
            // Later games get a fresh thread object and a reset canvas, and start in the paused
            // state like the first game.
            theBomberGameThread = new BomberGameThread(this.theBomberGameCanvas);
            this.theBomberGameCanvas.reset();
            this.theBomberGameCanvas.setStatePaused();
            return;
        }
        this.theBomberGameCanvas.start();
        this.theBomberGameCanvas.setStatePaused();
        gameRunNumber++;
        this.theBomberGameCanvas.setCommandListener(this.theBomberGameCanvas);
    }
    
    void userAction_HighScore()
    {
        Display.getDisplay(this).setCurrent(highScoresList);
    }
    
    void userAction_Instructions()
    {
        Display.getDisplay(this).setCurrent(instructionsScreen);
    }
    
    void userAction_FullVersion()
    {
        Display.getDisplay(this).setCurrent(fullVersion);
    }
    
    void appAction_Web()
    {
        Display.getDisplay(this).setCurrent(webScreen);
    }
    
    void userAction_Configuration()
    {
        Display.getDisplay(this).setCurrent(configurationScreen);
    }

    void userAction_Quit()
    {
        try
        {
            // Cleans up the same way as a system-initiated destroy, then tells the platform the
            // MIDlet has ended.
            this.destroyApp(false);
            this.notifyDestroyed();
        }
        catch(MIDletStateChangeException e)
        {
        }
    }
    void menu_BackToMenuFromInstructions()
    {
        // Reloading before showing the menu lets the list include any score just entered.
        highScoresList.loadHighScores();
        Display.getDisplay(this).setCurrent(menuList);
    }

    void menu_BackToMenuFromHSForm()
    {
        highScoresList.loadHighScores();
        Display.getDisplay(this).setCurrent(menuList);
    }
    
    void menu_BackToMenuFromGame()
    {
        // Pauses through pauseApp, which does nothing once the game is over.
        pauseApp();
        menuList.restoreMenu();
        
        Display.getDisplay(this).setCurrent(menuList);
        menuList.setCommandListener(menuList);
        
        // Shows the full-screen ad again on every return from the game; myMad was set in startApp.
        myMad.doMadFullScreen            
           (menuList);    //Cavas with full screen
    }
    void game_DisplayHighScoresForm()
    {
        Display.getDisplay(this).setCurrent(highScoresForm);
    }
    
    void splash_SplashBack()
    {
        menuList.restoreMenu();
        // After a game ending in a qualifying score, the high-score form is shown instead of the
        // menu.
        if(!checkHighScore())
        {
            System.out.println(" displaying meny list");
            Display.getDisplay(this).setCurrent(menuList);
        }
    }
    
    void splash_SplashPainted()
    {
        new Thread(this).start(); //start thread that will call on background init
    }
    
    boolean isHighScore()
    {
        if(!BomberGameCanvas.bolGameOver) return false;
        // A position above zero means the final score earns a place in the list.
        if(highScoresList.getScorePosition(BomberGameCanvas.intScore)>0) return true;
            else return false;
    }
    boolean checkHighScore()
    {
        if(!isHighScore()) return false;
        game_DisplayHighScoresForm();
        return true;
    }

    /**
     * Called by the ad library after the full-screen ad closes.
     */
    public void finishedFullScreen()
    {
        myMad.sendStatistics();
        System.out.println("STATS SENT!!");
    }

    public void finishedLoad(String uid)
    {        
    }

    public void finishedNetwork()
    {        
    }
}
