package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Two settings, vibration and game speed, changed in place by Ok.
 */
class ConfigurationScreen extends List implements CommandListener
{
    private final BomberGame midlet;
    private final Command okCommand;
    private final Command backCommand;

    ConfigurationScreen(BomberGame aMidlet)
    {
        super("Configuration", List.IMPLICIT);
        /* 1. obtain midlet */
        this.midlet = aMidlet;
        /* 2. add the items with their values */
        this.append("", null);
        // Placeholder items, 0 for vibration and 1 for speed; showValues and commandAction rely on
        // this order.
        this.append("", null);
        showValues();
        /* 3. create commands: Ok changes the selected item */
        this.okCommand = new Command("Ok", Command.OK, 1);
        this.backCommand = new Command("Menu", Command.BACK, 1);
        /* 4. add commands */
        this.setSelectCommand(okCommand);
        // Ok is also the select command, so choosing an item runs commandAction with okCommand.
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        /* 5. set command listener to receive events */
        this.setCommandListener(this);
    }

    private void showValues()
    {
        this.set(0, "Vibration: " + (BomberGame.config_Vibrator ? "ON" : "OFF"), null);
        this.set(1, "Speed: " + BomberGame.config_GameSpeed, null);
    }

    /**
     * Ok toggles the vibration or steps the speed through 1 to 5; the new value is kept in the
     * record store and is in force from the next game on.
     */
    public void commandAction(Command aCommand, Displayable aDisplay)
    {
        if (aCommand == okCommand)
        {
            if (this.getSelectedIndex() == 0)
            {
                BomberGame.config_Vibrator = !BomberGame.config_Vibrator;
                DataManager.setRecord("VIBRA", BomberGame.config_Vibrator ? "ON" : "OFF");
            }
            else
            {
                // Steps 1 to 5 and wraps: 3 becomes 4, 5 becomes 1, and an out-of-range 7 becomes
                // 3.
                BomberGame.config_GameSpeed = BomberGame.config_GameSpeed % 5 + 1;
                // Stored as decimal text, so "SPEED=3" is written.
                DataManager.setRecord("SPEED", String.valueOf(BomberGame.config_GameSpeed));
            }
            showValues();
        }
        else if (aCommand == backCommand)
        {
            /* notify the MIDlet that user decided to move to Menu */
            midlet.menu_BackToMenuFromInstructions();
        }
    }
}
