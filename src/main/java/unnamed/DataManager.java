package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the game's settings and high scores in the record store, one "KEY=VALUE" record each.
 */
class DataManager
{
    private static final String STORE_NAME = "BomberData";
    // defaults for the records read before they were ever written
    private static final String[] DEFAULT_KEYS =
    {
        "VIBRA", "SPEED", "HIS_1", "HIS_2", "HIS_3", "HIS_4", "HIS_5"
    };
    private static final String[] DEFAULT_VALUES =
    {
        "OFF", "1", "ACE050", "ACE040", "ACE030", "ACE020", "ACE010"
    };

    /**
     * Returns the stored value, or the key's default; never null.
     */
    static synchronized String getRecord(String aKey)
    {
        String theValue = null;
        try
        {
            RecordStore theStore = RecordStore.openRecordStore(STORE_NAME, true);
            int theId = findRecord(theStore, aKey);
            if (theId > 0)
            {
                String theRecord = new String(theStore.getRecord(theId), "UTF-8");
                // The value is whatever follows "KEY=" in the record.
                theValue = theRecord.substring(aKey.length() + 1);
            }
            theStore.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("Error reading record " + aKey);
        }
        // Defaults also cover a read that failed, not only a key that was never written.
        for (int i = 0; theValue == null && i < DEFAULT_KEYS.length; i++)
        {
            if (DEFAULT_KEYS[i].equals(aKey)) theValue = DEFAULT_VALUES[i];
        }
        // A key with no stored value and no default gives "".
        return theValue == null ? "" : theValue;
    }

    static synchronized void setRecord(String aKey, String aValue)
    {
        try
        {
            RecordStore theStore = RecordStore.openRecordStore(STORE_NAME, true);
            // One record per key, for example "SPEED=3".
            byte[] theData = (aKey + "=" + aValue).getBytes("UTF-8");
            int theId = findRecord(theStore, aKey);
            // An existing record is overwritten in place, so a key never gets a second record.
            if (theId > 0)
            {
                theStore.setRecord(theId, theData, 0, theData.length);
            }
            else
            {
                theStore.addRecord(theData, 0, theData.length);
            }
            theStore.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("Error writing record " + aKey);
        }
    }

    // the id of the record holding aKey, or 0
    private static int findRecord(RecordStore aStore, String aKey) throws Exception
    {
        String thePrefix = aKey + "=";
        // Record ids start at 1; each lookup scans every record.
        for (int theId = 1; theId < aStore.getNextRecordID(); theId++)
        {
            // records are never deleted, so every id below the next one holds a record
            if (new String(aStore.getRecord(theId), "UTF-8").startsWith(thePrefix)) return theId;
        }
        return 0;
    }
}
