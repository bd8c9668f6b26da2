package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class WebScreen extends Form implements CommandListener 
{
    /**
     * Static text; nothing on this form checks whether a score was really sent.
     */
    private static final String myMessage = "The score was sent to www.highscores.example. Please visit the site to check who's the best.";
   
    private final BomberGame midlet;
    private final Command backCommand;
    
    WebScreen(BomberGame aMidlet)
    {
        super("Score Sent");
        /* 1. obtain midlet */
        this.midlet = aMidlet;
        /* 2. add the message */
        this.append( new StringItem( null, myMessage));
        /* 3. create back command */
        this.backCommand = new Command("Menu", Command.BACK, 1);
        /* 4. add back command */
        this.addCommand(backCommand);
        /* 5. set command listener to receive events */
        this.setCommandListener(this);
    }
    
    /**
     * Every command, including back, returns to the menu.
     */
    public void commandAction(Command aCommand, Displayable aDisplay)
    {
        /* 1. notify the MIDlet that user decided to leave the score screen */
        midlet.menu_BackToMenuFromInstructions();
    }
}
