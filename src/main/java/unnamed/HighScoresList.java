package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class HighScoresList extends List implements CommandListener
{
    private BomberGame midlet;
    // High scores
    public static final int HIGH_SCORES=5;
    /**
     * One row per rank, each {rank, name, score}; loadHighScores fills all three slots, and the
     * other methods read slots 1 and 2.
     */
    public static String[][] highScoresArray = new String[HIGH_SCORES][];
    static
    {
        for (int i =0;i<highScoresArray.length;i++)
        {
            highScoresArray[i] = new String[3];
        }
    }
    //HIS-ReCORDS
    public static final String HIGH_SCORES_PREFIX="HIS_";
    /**
     * A stored record is a 3-character name followed directly by the score, e.g. "ABC042" gives
     * name "ABC" and score "042".
     */
    public static final int HIGH_SCORES_NAME_START=0;
    public static final int HIGH_SCORES_SCORE_START=3;
    /**
     * Set by getScorePosition and read by updateHighScore, so getScorePosition must run first for
     * the same score.
     */
    private static int CurrentHighScorePosition;
    private static String theCurrentScoreString;
    private Command exitCommand;
    
    
    HighScoresList(BomberGame aMidlet)
    {
        super("High Scores", List.IMPLICIT);
        /* 1. obtain midlet */
        this.midlet = aMidlet;
        /* 2. set fit policy */
        this.setFitPolicy(List.TEXT_WRAP_ON);
       /* 3. load high scores*/
        loadHighScores();
        /* 4. create exit command */
        this.exitCommand = new Command("Menu", Command.EXIT, 1);

        /* 5. add exit command */
        this.addCommand(exitCommand);
        /* 6. set command listener to receive events */
        this.setCommandListener(this);
    }
    
    //event handler
    public void commandAction(Command aCommand, Displayable aDisplay)
    {
        /* 1. check if exit command was selected */
        if (aCommand == exitCommand)
        {
            /* 1.1 notify the MIDlet that user decided to go back to the menu */
            midlet.menu_BackToMenuFromInstructions();
        }
    }
    
    
    /**
     * Rebuilds the list from the records "HIS_1".."HIS_5" and refreshes highScoresArray, which
     * getScorePosition and DowngradeUsers depend on.
     */
    void loadHighScores()
    {
       //1.delete high scores
        this.deleteAll();
        //2 read high scores
        for (int i=1;i<=HIGH_SCORES;i++)
        {
            highScoresArray[i-1][0]=String.valueOf(i);
            String theHighScoreRecord = getHighScore(HIGH_SCORES_PREFIX+i);
            highScoresArray[i-1][1] = getName(theHighScoreRecord);
            highScoresArray[i-1][2] = getScore(theHighScoreRecord);
            //3 insert high scores into list
            this.append(highScoresArray[i-1][0] + " -" +
                        highScoresArray[i-1][1] + " -" +highScoresArray[i-1][2] , null);
        }
    }
    //================================================  get high score record
    String getHighScore(String aRecordID)
    {
        return DataManager.getRecord(aRecordID);
    }
    //================================================  name part of a high score record
    String getName(String theRecordInstance)
    {
        // Throws if a record is shorter than 3 characters, so every stored record must have the
        // full name prefix.
        return theRecordInstance.substring(HIGH_SCORES_NAME_START, HIGH_SCORES_SCORE_START);
    }
    //================================================  score part of a high score record
    String getScore(String theRecordInstance)
    {
        return theRecordInstance.substring(HIGH_SCORES_SCORE_START);
    }
    //================================================
    int getScorePosition(int theCurrentScore)
    {
        // Pads to exactly 3 digits so a string comparison matches numeric order: 7 becomes "0007"
        // and then "007". Scores above 999 keep only their last three digits.
        theCurrentScoreString = "000"+theCurrentScore;
        theCurrentScoreString = theCurrentScoreString.substring(theCurrentScoreString.length()-3);
        String theCurrentHighScoresString;
        
        // Rows are in rank order, so the first stored score that is lower gives the new position
        // (1-based).
        for (int i=0;i<highScoresArray.length;i++)
        {
            // turn theCurrentHighScoresString into string
            theCurrentHighScoresString = highScoresArray[i][2];
            // compare Score with CurrentHighScoresString
            int result = theCurrentScoreString.compareTo(theCurrentHighScoresString);
            // Still updated when no row matches, leaving it at HIGH_SCORES after a -1 result.
            CurrentHighScorePosition=i+1;
            if (result>0)
            {
                return CurrentHighScorePosition;
            }
        }
        // -1 means the score does not beat any stored score, so it is not a high score.
        return -1;
    }
    //================================================
    void updateHighScore(String theName)
    {
        // Pads short names with '_' and cuts long ones, so the name is always 3 characters, e.g.
        // "Al" becomes "Al_".
        theName=theName.concat("___").substring(0,3);
        // Shifts the lower entries down before this position is overwritten.
        DowngradeUsers(CurrentHighScorePosition);
        DataManager.setRecord((HIGH_SCORES_PREFIX+CurrentHighScorePosition),( theName+theCurrentScoreString ));
    }
    //re-write records overwriting that which previously held the position, to start at position pos
    void DowngradeUsers(int pos)
    {
        // Get previous instances records
        for (int i=pos;i<highScoresArray.length;i++)
        {
            // Copies the in-memory row i-1 (rank i) into record i+1. It reads only
            // highScoresArray, not the records being overwritten, so the order of writes does not
            // matter. The last rank drops off.
            DataManager.setRecord((HIGH_SCORES_PREFIX+(i+1)),( highScoresArray[i-1][1]+highScoresArray[i-1][2] ));
        }
    }
}
