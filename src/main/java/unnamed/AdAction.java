/*
 * Describes one call-to-action of an ad and carries it out. Field actions collect a value and then
 * request a URL carrying it, call and web actions hand a URL to the platform, and text actions do
 * nothing. For fields, perform saves the caller's callback and passes the action itself to
 * AdController.launch; finished then, on success, requests the built URL through
 * AdSystem.connection and passes the result on to the saved callback. Entered values persist in
 * the settings cache, and write and read store the fields in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.TextField;

public final class AdAction implements AdCallback {

    private AdCallback listener;
    /**
     * Attribute names indexed by type code; with actionCodes null the parser uses the index
     * itself, so "web" becomes 2 and "callback" 4.
     */
    public static final String[] actionTypes = new String[] {
        "field", "call", "web", "text", "callback"};
    public static final int[] actionCodes = null;
    public static final String[] modeValues = new String[] { "1", "2" };
    public static final int[] modeCodes = null;

    /**
     * prompts, inputTypes and fieldValues are parallel: entry i of each belongs to input index i,
     * e.g. "email" is index 3 with an email-address constraint.
     */
    private final static String[] prompts = new String[] {
        "Field: ", "Enter your phone number: ",
        "Enter phone number: ", "Enter email address: ",
        "Enter number: ", "Enter name: " };
    private final static int[] inputTypes = new int[] {
        TextField.ANY, TextField.PHONENUMBER,
        TextField.PHONENUMBER, TextField.EMAILADDR,
        TextField.NUMERIC, TextField.NON_PREDICTIVE };
    public static final String[] fieldValues = new String[] {
        "any", "myph", "anyph",
        "email", "numeric", "name" };
    public static final int[] fieldCodes = null;

    public byte type;
    public byte inputIndex;
    public byte mode;

    public String url = "";
    public String linkText = "";
    public String id = "-1";
    public String label = "" ;
    public String prompt = "";

    public final void finished(boolean success) {
        if (success)
            AdSystem.connection.fetchAsync(buildUrl(), null, null);
        if (null != listener)
            listener.finished(success);
    }

    public AdAction(AdUnit ad, String aid, byte type) {
        this.type = type;
        this.id = aid;
        inputIndex = 0;
        // A callback action becomes a field action with input index 2, so it asks for any phone
        // number; after construction type is never 4.
        if (this.type == 4) {
            // type = callback: handled as a phone number field
            this.type = 0;
            inputIndex = 2;
        }
    }

    public final int getInputType() {
        return inputTypes[inputIndex];
    }
    public final String getStoredValue() {
        // Values are shared by every action with the same label and index: label "Tel" with index
        // 1 uses key "Tel1". A missing setting reads as empty.
        String s = AdSystem.cache.getSetting(label + inputIndex);
        return null != s ? s : "";
    }
    public final void setStoredValue(String s) {
        AdSystem.cache.putSetting(label + inputIndex, s);
    }

    private static String appendParam(String url, String name, String value) {
        StringBuffer buffer = new StringBuffer(url);
        // Append query string parameter
        if (0 <= url.indexOf('?'))
            buffer.append('&');
        else
            buffer.append('?');
        buffer.append(name).append("=");
        // The value is percent-encoded as UTF-8, all but letters, digits and "-_.~", so spaces,
        // '+' and '&' reach the server as typed.
        try {
            byte[] bytes = value.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255. Setting bit 0x100 before
                // hex conversion keeps the leading zero: 0x0A gives "10a", which trims to "0A".
                int b = bytes[i] & 0xFF;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                        || "-_.~".indexOf(b) >= 0)
                    buffer.append((char) b);
                else
                    buffer.append('%').append(
                            Integer.toHexString(0x100 | b).substring(1).toUpperCase());
            }
        }
        catch (UnsupportedEncodingException e) {
        }
        // If UTF-8 were unavailable, the result would end in "name=" with no value.
        return buffer.toString();
    }

    /**
     * Field actions append the stored input as parameter "s", e.g. "x?a=1" becomes "x?a=1&s=555",
     * and "a b" is sent as "s=a%20b".
     */
    private String buildUrl() {
        // Only field actions carry the value. The &amp; unescape runs after encoding, and encoded
        // input holds no '&' (it becomes %26), so only the URL's own entities change.
        String actionUrl = 0 == type ?
                appendParam(url, "s", getStoredValue()) : url;
        // Unescape '&amp;' entities
        return AdSystem.replaceAll(actionUrl, "&amp;", "&");
    }

    // Return prompt string
    public final String getPrompt() {
        if (prompt.length() > 0)
            return prompt;
        return type == 0 ? prompts[inputIndex] : "";
    }

    /**
     * Call and web actions report false if platformRequest throws; text actions return without
     * calling back; a type outside 0..3 reports true at once.
     */
    public final void perform(AdCallback callback) {
        boolean success = true;
        switch (type) {
        case 0: // type = field
            listener = callback;
            AdController.launch(this, this);
            return;
        case 1: // type = call
        case 2: // type = web
            try {
                String actionUrl = buildUrl();
                AdSystem.getMidlet().platformRequest(actionUrl);
            }
            catch (Exception e) {
                success = false;
            }
            break;
        case 3: // type = text
            return;
        }
        if (null != callback)
            callback.finished(success);
    }

    public final void write(DataOutputStream os) throws IOException {
        os.writeUTF(id);
        os.write(type);
        os.write(inputIndex);
        os.write(mode);
        AdSystem.writeString(os, url);
        AdSystem.writeString(os, linkText);
        AdSystem.writeString(os, prompt);
        AdSystem.writeString(os, label);
    }

    public static AdAction read(AdUnit ad, DataInputStream is) throws IOException {
        String id = is.readUTF();
        // The type goes through the constructor, so a stored 4 would be remapped just as on
        // parsing.
        AdAction action = new AdAction(ad, id, is.readByte());
        action.inputIndex = is.readByte();
        // The input index is checked because getInputType and getPrompt index the six-entry tables
        // with it; mode and type are not range-checked.
        if (action.inputIndex < 0 || action.inputIndex >= inputTypes.length)
            throw new IOException();
        action.mode = is.readByte();
        action.url = is.readUTF();
        action.linkText = is.readUTF();
        action.prompt = is.readUTF();
        action.label = is.readUTF();
        return action;
    }

}
