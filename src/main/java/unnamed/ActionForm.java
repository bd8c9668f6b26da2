/*
 * Shows a form that asks for one text value on behalf of an AdAction, prefilled with the action's
 * stored value, and reports the outcome to an AdCallback. show builds the items, remembers the
 * current screen and makes the form current; commandAction handles Ok and Cancel, and finish puts
 * the remembered screen back before calling the callback. show must run before any command
 * arrives, since it is what sets input and previous.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ActionForm
        extends Form implements CommandListener {

    public TextField input;
    public AdCallback callback;
    public Displayable previous;
    public AdAction action;

    public ActionForm(AdAction action, AdCallback callback) {
        super("More information");
        this.callback = callback;
        this.action = action;
    }

    public final void show() {
        append(new StringItem(action.label, ""));
        // The leading newline puts the prompt on its own line below the action label; the field
        // holds at most 40 characters and uses the action's input constraint.
        input = new TextField("\n" + action.getPrompt(),
                              action.getStoredValue(),
                              40, action.getInputType());
        append(input);

        addCommand(new Command("Ok", Command.OK, 1));
        addCommand(new Command("Cancel", Command.CANCEL, 1));
        setCommandListener(this);

        Display display = Display.getDisplay(AdSystem.getMidlet());
        previous = display.getCurrent();
        // The form is made current first, for phones whose setCurrentItem does not switch screens.
        display.setCurrent(this);
        display.setCurrentItem(input);
    }

    private void finish(boolean success) {
        AdSystem.showDisplayable(previous);
        if (null != callback)
            callback.finished(success);
    }

    public final void commandAction(Command command, Displayable screen) {
        // Commands are told apart by label. Ok with an empty entry counts as failure and leaves
        // the stored value unchanged.
        if (0 == command.getLabel().compareTo("Ok")) {
            boolean success = true;
            if (input.getString().length() == 0) {
                success = false;
            }
            else {
                action.setStoredValue(input.getString());
            }
            finish(success);
        }
        else if (0 == command.getLabel().compareTo("Cancel"))
            finish(false);
    }

}
