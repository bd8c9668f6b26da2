/*
 * A Form that lists an AdUnit's actions as exclusive choices with Select and Skip commands.
 * populate must follow the constructor, because it creates the choice group. In mode 0, populate
 * performs a default action (action mode 0) straight away instead of showing the form. Otherwise
 * it marks the impression when there is no default and shows the form. Select finds the chosen
 * action, may mark completion and flush statistics, then performs it. finished records the value,
 * may flush, and notifies the listener.
 */
package bcs.mad;

import java.util.Enumeration;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import unnamed.AdAction;
import unnamed.AdCallback;
import unnamed.AdSystem;
import unnamed.AdUnit;

public class ScreenClickThrough extends Form implements CommandListener, AdCallback
{
    public AdCallback listener;
    public AdAction selectedItem;
    /**
     * Null until populate runs, and both appendItem and the Select handler rely on it.
     */
    public ChoiceGroup choiceGroup;
    public Command skipCommand, selectCommand;
    public AdUnit unit;
    public int mode = 0;
    private boolean hasDefault = false;

    public ScreenClickThrough(AdUnit nUnit, AdCallback nListener, int nMode)
    {
        // nUnit must not be null, and its info must be non-null, because both are
        // dereferenced.
        super(nUnit.getDisplayTitle());
        
        mode = nMode;

        if(nUnit.info.length() > 0)
        {
            append(new StringItem(nUnit.info, null));
        }

        unit = nUnit;
        listener = nListener;
    }

    public final void appendItem(AdAction item)
    {
        // The choice text is the label followed directly by the link text.
        choiceGroup.append(item.label + item.linkText, null);
    }

    public final void populate()
    {
        AdAction item;
        Enumeration e;

        choiceGroup = new ChoiceGroup("More Info", ChoiceGroup.EXCLUSIVE);
        e = unit.getActions();

        while(e != null && e.hasMoreElements())
        {
            item = (AdAction) e.nextElement();
            appendItem(item);
            // If several actions have mode 0, the last one becomes selectedItem.
            if(item.mode == 0) // default command
            {
                hasDefault = true;
                selectedItem = item;
            }
        }

        selectCommand = new Command("Select", Command.OK, 1);
        skipCommand = new Command("Skip", Command.CANCEL, 2);

        // Select is offered only when at least one action exists. Skip is always offered.
        if(choiceGroup.size() > 0)
        {
            append(choiceGroup);
            addCommand(selectCommand);
        }

        addCommand(skipCommand);
        setCommandListener(this);

        // report the impression unless a default action is performed
        if((!hasDefault && mode == 0))
        { 
            AdSystem.stats.markValid(unit);
        }

        // post a default action if need be
        if(mode == 0 && hasDefault)
        {
            // this is passed as the callback, so completion of the action reaches finished.
            selectedItem.perform(this);
        }
        else
        {
            AdSystem.showDisplayable(this);
        }
    }

    public void commandAction(Command cmd, Displayable d)
    {
        if(cmd == skipCommand)
        {
            // A skip is no click, so a default action that was not performed is not recorded.
            finished(false);
        }
        else if(cmd == selectCommand)
        {
            // The selected index matches a position in getActions because populate appended the
            // actions in enumeration order.
            Enumeration enu = unit.getActions();
            int index = choiceGroup.getSelectedIndex();

            for(int i = 0; i < index; i++)
            {
                enu.nextElement();
            }

            selectedItem = (AdAction) enu.nextElement();

            // Example: in mode 1, an action with mode 2 and type 1 is marked completed without a
            // flush. Type 2 also flushes, and type 3 does neither.
            if((mode == 1 && selectedItem.mode != 0) &&
               selectedItem.type != 3)
            {
                AdSystem.stats.markCompleted(unit);
                if(selectedItem.type != 1)
                {
                    AdSystem.stats.flushNow();
                }
            }
            
            selectedItem.perform(this);
        }
    }

    public void finished(boolean clicked)
    {
        // should we report this click?
        if((null != selectedItem &&
           clicked &&
           selectedItem.type == 1))
        {
            // A value is recorded only for a clicked type-1 action.
            AdSystem.stats.recordValue(unit, selectedItem.id);
        }

        // should we flush the send queue?
        if(mode == 2)
        {
            AdSystem.stats.flushNow();
        }

        if(null != listener)
        {
            listener.finished(true);
        }
    }
}
