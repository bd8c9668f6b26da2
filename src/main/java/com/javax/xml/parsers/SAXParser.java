package com.javax.xml.parsers;

import com.org.xml.sax.InputSource;
import com.org.xml.sax.SAXException;
import com.org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AttributeList;

/**
 * Reads the document with kXML2's pull parser and hands each event on to the handler.
 */
public class SAXParser {
    public void parse(InputSource source, DefaultHandler handler) throws IOException, SAXException {
        KXmlParser parser = new KXmlParser();
        try {
            parser.setInput(source.byteStream, source.encoding);
            handler.startDocument();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    AttributeList attrs = new AttributeList();
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        attrs.names.addElement(parser.getAttributeName(i));
                        attrs.values.addElement(parser.getAttributeValue(i));
                    }
                    handler.startElement(parser.getName(), attrs);
                } else if (event == XmlPullParser.END_TAG) {
                    handler.endElement(parser.getName());
                } else if (event == XmlPullParser.TEXT) {
                    char[] text = parser.getText().toCharArray();
                    handler.characters(text, 0, text.length);
                }
            }
            handler.endDocument();
        } catch (XmlPullParserException e) {
            throw new SAXException(e.getMessage());
        }
    }
}
