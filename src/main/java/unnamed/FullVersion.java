package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * One message and a Menu command.
 */
class FullVersion extends Form implements CommandListener
{
    private static final String myMessage = "This is the advertising sponsored version of Mobile Fighter.";

    private final BomberGame midlet;
    private final Command backCommand;

    FullVersion(BomberGame aMidlet)
    {
        super("Full Version");
        /* 1. obtain midlet */
        this.midlet = aMidlet;
        /* 2. add the message */
        this.append(new StringItem(null, myMessage));
        /* 3. create back command */
        this.backCommand = new Command("Menu", Command.BACK, 1);
        /* 4. add back command */
        this.addCommand(backCommand);
        /* 5. set command listener to receive events */
        this.setCommandListener(this);
    }

    /**
     * Menu is the only command added, so any command leads back to the menu by the same call as
     * the instructions screen.
     */
    public void commandAction(Command aCommand, Displayable aDisplay)
    {
        /* 1. notify the MIDlet that user decided to move to Menu */
        midlet.menu_BackToMenuFromInstructions();
    }
}
