/*
 * Shows the game's fixed instructions text on a form with a single Menu command. When that command
 * is used, the form sends the user back to the menu through the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class InstructionsScreen extends Form implements CommandListener 
    {
        private final BomberGame midlet;
        private final Command backCommand;
        /**
         * One static string, added as a single StringItem, so the form wraps and scrolls it as one
         * block.
         */
        private static final String instructions = "The Game:\n" +
            "You are the pilot of the Plane.\n" +
            "Mission: Shut down all enemy aircaft (helicopters) and destroy the alien tank.\n" +
            "Move: arrow keys.\n" +
            "Weapons:\n" +
            "-Gun Machine: 7-9\n" +
            "-Missile: 1-3\n" +
            "Configuration:\n" +
            "Select the item to configure and press 'ok' to change the value \n" +
            "Note: High scores are not available";
        
        
        
        InstructionsScreen(BomberGame aMidlet) 
        {
            super("Instructions");
            /* 1. obtain midlet */
            this.midlet = aMidlet;
            /* 2. add instruccioness to form screen */
            this.append( new StringItem( null, instructions));
            /* 3. create back command */
            this.backCommand = new Command("Menu", Command.BACK, 1);
            /* 4. add back command */
            this.addCommand(backCommand);
            /* 5. set command listener to receive events */
            this.setCommandListener(this);
        }
        
        
        
        /**
         * Runs for any command, not just backCommand, since that is the only one added; it uses
         * the same MIDlet back-to-menu call as the high-score and score-sent screens.
         */
        public void commandAction(Command aCommand, Displayable aDisplay)
        {
            /* 1. notify the MIDlet that user decided to move to Menu */
            midlet.menu_BackToMenuFromInstructions();
        }
    }
