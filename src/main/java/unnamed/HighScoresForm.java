package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class HighScoresForm extends Form implements CommandListener
{
    private final BomberGame midlet;
    private final TextField nameField;
    private final Command saveCommand;
    private final Command backCommand;

    HighScoresForm(BomberGame aMidlet)
    {
        super("New High Score");
        /* 1. obtain midlet */
        this.midlet = aMidlet;
        /* 2. the name: at most 3 letters */
        this.nameField = new TextField("Your name", "", 3, TextField.ANY);
        this.append(nameField);
        /* 3. create commands */
        this.saveCommand = new Command("Save", Command.OK, 1);
        this.backCommand = new Command("Menu", Command.BACK, 1);
        /* 4. add commands */
        this.addCommand(saveCommand);
        this.addCommand(backCommand);
        /* 5. set command listener to receive events */
        this.setCommandListener(this);
    }

    /**
     * Save puts the score at its rank and shows "Score Sent"; Menu leaves it unsaved.
     */
    public void commandAction(Command aCommand, Displayable aDisplay)
    {
        if (aCommand == saveCommand)
        {
            // The name may be empty; it is passed as typed.
            BomberGame.highScoresList.updateHighScore(nameField.getString());
            midlet.appAction_Web();
        }
        else if (aCommand == backCommand)
        {
            // Leaves without calling updateHighScore.
            midlet.menu_BackToMenuFromHSForm();
        }
    }
}
