package com.org.xml.sax.helpers;

import com.org.xml.sax.Attributes;
import com.org.xml.sax.SAXException;

/**
 * Receives the parse events; every event is ignored unless a subclass overrides it.
 */
public class DefaultHandler {
    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String name, Attributes attrs) throws SAXException {
    }

    public void endElement(String name) throws SAXException {
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    }
}
