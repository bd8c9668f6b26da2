/*
 * Builds the game's main menu as an implicit list with icons and turns each selection into a call
 * on the BomberGame MIDlet. The order of the five appended entries fixes the index mapping in
 * commandAction, so adding or moving an entry means changing both. Choosing Play Game shows
 * "Wait..." in the first entry until restoreMenu puts the label back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class MenuList extends List implements CommandListener 
{
    private BomberGame midlet;
    /* 4. exit command */
    private Command exitCommand;
    /* 5. icons */
    private static Image thePlayIcon;
    private static Image theInstructionsIcon;
    private static Image theConfigurationIcon;
    private static Image theHighScoresIcon;
    private static Image theLinkIcon;
    
    
    MenuList(BomberGame aMidlet)
    {
        super("Mobile Fighter", List.IMPLICIT);
        System.out.println(" creating menu list");
        /* 1. obtain midlet */
        this.midlet = aMidlet;
        /* 2. set fit policy */
        System.out.println(" menu list fit policy");
        this.setFitPolicy(List.TEXT_WRAP_ON);
        System.out.println(" menu list font ");
        // If one image fails to load, the rest are not loaded and keep their previous values,
        // which are null on first construction; append then shows those entries with no icon.
        try {
            /* 3. create icons */
            thePlayIcon = Image.createImage("/menuIcons/Play.png");
            theInstructionsIcon = Image.createImage("/menuIcons/Instructions.png");
            theConfigurationIcon = Image.createImage("/menuIcons/Configuration.png");
            theHighScoresIcon = Image.createImage("/menuIcons/HighScores.png");
            theLinkIcon = Image.createImage("/menuIcons/link.png");
        } catch (Exception e) {
            System.out.println("Error loading menu icons images");
        }
        /* 4. add items to list */
        System.out.println(" menu adding content");
        try {
            this.append("Play Game", thePlayIcon);
            this.append("Instructions", theInstructionsIcon);
            this.append("Configuration", theConfigurationIcon);
            this.append("High Scores", theHighScoresIcon);
            this.append("Full Version", theLinkIcon);
        } catch (Exception ex) {
            System.out.println(" error adding content"+ex.toString());
        }
        /* 5. create exit command */
        System.out.println(" menu adding command");
        // Exit is the list's only added command; it calls userAction_Quit.
        this.exitCommand = new Command("Exit", Command.EXIT, 1);
        /* 6. add exit command */
        this.addCommand(exitCommand);
        /* 7. set command listener to receive events */
        System.out.println(" menu setting command listener");
        this.setCommandListener(this);
        System.out.println(" menu list done");        
    }
    
    public void commandAction(Command aCommand, Displayable aDisplay)
    {        
        // An IMPLICIT list fires SELECT_COMMAND when the user picks an entry.
        if (aCommand == List.SELECT_COMMAND)
        {            
            /* 1.1 notify the MIDlet that user has selected an option */
            /* 1.2 determine what was selected */            
            int selectedIndex = this.getSelectedIndex();
            // getSelectedIndex gives -1 on an empty list, in which case nothing happens.
            if (selectedIndex != -1)
            {
                // The pre-increment maps indices 0 to 4 to cases 1 to 5; picking High Scores at
                // index 3 becomes case 4 and calls userAction_HighScore.
                switch (++selectedIndex)
                {
                    case 1:
                        // The first entry reads "Wait..." while the new game starts, and the same
                        // icon is kept.
                        this.set(0, "Wait...", thePlayIcon);
                        this.midlet.userAction_NewGame();
                        break;
                        
                    case 2:
                        this.midlet.userAction_Instructions();
                        break;
                        
                    case 3:
                        this.midlet.userAction_Configuration();
                        break;
                        
                    case 4:
                        this.midlet.userAction_HighScore();
                        break;
                        
                    case 5:
                        this.midlet.userAction_FullVersion();
                        break;
                }
            }
            
        } else if (aCommand == exitCommand)
        {
            /* 1.1 notify the MIDlet that user decided to leave the game */
            midlet.userAction_Quit();
       }
    }
    
    /* restores the first menu entry after it was set to "Wait..." */
    public void restoreMenu()
    {
        this.set(0, "Play Game", thePlayIcon);
    }
}
