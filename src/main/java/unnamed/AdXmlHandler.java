/*
 * Turns an ad-server XML reply into AdUnit objects through SAX callbacks. startElement opens an ad
 * on <ad> and, while one is open, records the image source, starts an AdAction on <ct> and sets
 * its URL on <a>; endElement fills text fields from buffered character data and closes actions and
 * ads. An ad that had an image is queued for display, others go to the stats. currentAd,
 * currentAction and inImage carry state between callbacks, so parse uses a fresh handler per
 * stream.
 */
package unnamed;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class AdXmlHandler extends DefaultHandler {

    private AdUnit currentAd = null;
    private AdAction currentAction = null;
    /**
     * Character data since the last end tag; cleared at every end tag, so it can include
     * whitespace that came before an element's start tag.
     */
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Each %XX becomes the one char with that code, e.g. "x%26y" gives "x&y"; a null input is
     * returned as null.
     */
    private static String decodeUrl(String encoded) {
        if (null != encoded) {
            StringBuffer buffer = new StringBuffer();
            for (int i; -1 != (i = encoded.indexOf('%')); ) {
                String prefix = encoded.substring(0, i);
                String code = encoded.substring(i + 1, i + 3);
                encoded = encoded.substring(i + 3, encoded.length());
                int decoded = Integer.parseInt(code, 16);
                buffer.append(prefix).append((char) decoded);
            }
            buffer.append(encoded);
            encoded = buffer.toString(); // This is the decoded string
        }
        return encoded;
    }

    /**
     * Set by <image> and cleared when its ad ends; decides whether that ad is queued.
     */
    private boolean inImage = false;

    public final void endDocument() throws SAXException {
    }

    public final void startDocument() throws SAXException {
    }

    /**
     * The element name arrives in qName; nested tags are handled only while an ad is open.
     */
    public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
            throws SAXException {
        // ad attributes: displaytime in seconds, type "preroll" gives type 1 while anything else
        // leaves 0, and t sets the tag.
        if (0 == qName.compareTo("ad")) {
            String adId = attrs.getValue("id");
            adId.length();
            currentAd = new AdUnit(adId);
            String displaytime = attrs.getValue("displaytime");
            if (null != displaytime)
                currentAd.displayTime = Integer.parseInt(displaytime);
            String atype = attrs.getValue("type");
            if (null != atype && 0 == atype.compareTo("preroll"))
                currentAd.type = 1;
            String adTag = attrs.getValue("t");
            if (null != adTag)
                currentAd.tag = adTag;
        }
        else if (0 == qName.compareTo("del")) {
            String adId = attrs.getValue("id");
            // <del> is handled even outside an ad; its id goes to the stats log.
            AdSystem.stats.logAddition(adId);
        }
        if (null != currentAd) {
            if (0 == qName.compareTo("image")) {
                String uri = attrs.getValue("src");
                uri = decodeUrl(uri);
                currentAd.imageSrc = uri;
                inImage = true;
            }
            else if (null != currentAd && 0 ==
                    qName.compareTo("ct")) {
                // Parse call-to tag into an AdAction
                byte type = (byte) readEnumAttr(attrs,
                        "type", AdAction.actionTypes,
                        AdAction.actionCodes, 3);
                String actionId = attrs.getValue("id");
                currentAction = new AdAction(
                        currentAd, actionId, type);
                // The field default is the index the constructor chose, so type "callback" keeps
                // index 2 unless a field attribute is given; an unknown type name falls back to 3,
                // text.
                int inputType = readEnumAttr(attrs,
                        "field", AdAction.fieldValues,
                        AdAction.fieldCodes,
                        currentAction.inputIndex);
                currentAction.inputIndex = (byte) inputType;
                currentAction.mode = (byte) readEnumAttr(
                        attrs, "mode",
                        AdAction.modeValues,
                        AdAction.modeCodes,
                        0);
            }
            else if (0 == qName.compareTo("a")) {
                String url = attrs.getValue("href");
                currentAction.url = decodeUrl(url);
            }
        }
    }

    /**
     * Maps an attribute value to its position in values, or to codes[i] when codes is given; an
     * absent or unknown value returns defaultCode. E.g. mode "2" gives 1.
     */
    private static int readEnumAttr(Attributes attr,
            String name, String[] values, int[] codes, int defaultCode) {
        String code = attr.getValue(name);
        if (null == code)
            return defaultCode;
        for (int i = 0; i < values.length; ++i) {
            if (code.equals(values[i])) {
                return null != codes ? codes[i] : i;
            }
        }
        return defaultCode;
    }

    public final void characters(char[] ch, int start, int length)
            throws SAXException {
        textBuffer.append(ch, start, length);
    }

    public final void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        // Order matters: the ad end is checked first, and a, ct, label and prompt count only while
        // an action is open, so those names elsewhere are ignored.
        if (0 == qName.compareTo("ad") && null != currentAd) {
            if (inImage) {
                AdSystem.getAdQueue().enqueue(currentAd);
                inImage = false;
            }
            else {
                AdSystem.stats.markValid(currentAd);
            }
            currentAd = null;
        }
        else if (0 == qName.compareTo("uid")) {
            AdSystem.setUid(textBuffer.toString().trim());
        }
        else if (null != currentAction && 0 == qName.compareTo("a")) {
            currentAction.linkText = textBuffer.toString().trim();
        }
        else if (null != currentAction && 0 == qName.compareTo("ct")) {
            // The action joins its ad only on </ct>, after its label, prompt and link have been
            // filled in.
            currentAd.addAction(currentAction);
            currentAction = null;
        }
        else if (null != currentAction && 0 == qName.compareTo("label")) {
            // label and prompt are trimmed; title, info and text keep the buffer as is.
            currentAction.label = textBuffer.toString().trim();
        }
        else if (null != currentAction && 0 == qName.compareTo("prompt")) {
            currentAction.prompt = textBuffer.toString().trim();
        }
        // Title, text, subtext
        else if (0 == qName.compareTo("title")) {
            currentAd.title = textBuffer.toString();
        }
        else if (0 == qName.compareTo("info")) {
            currentAd.info = textBuffer.toString();
        }
        else if (0 == qName.compareTo("text")) {
            // The first text element sets text, a later one subText:
            // <text>Hi</text><text>Now</text> gives text "Hi" and subText "Now".
            if (currentAd.text.length() > 0)
                currentAd.subText = textBuffer.toString();
            else
                currentAd.text = textBuffer.toString();
        }
        // Reset character data
        textBuffer.setLength(0);
    }

    public static void parse(InputStream is, String encoding) {
            AdXmlHandler handler = new AdXmlHandler();
            handler.parseStream(is, encoding);
    }

    private void parseStream(InputStream is, String encoding) {
        try {
            // Creating factory to create parsers
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Creating SAX Parser
            SAXParser parser = factory.newSAXParser();
            InputSource source = new InputSource(is);
            // Without an encoding the parser works it out from the stream itself.
            if (null != encoding)
                source.setEncoding(encoding);
            // Any setup or parse exception is swallowed; ads completed before the failure have
            // already been queued or logged.
            parser.parse(source, this);
        }
        catch (Exception e) {
        }
    }

}
