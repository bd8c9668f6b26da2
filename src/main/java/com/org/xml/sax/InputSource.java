package com.org.xml.sax;

import java.io.InputStream;

/**
 * A byte stream to parse, with its character encoding (null lets the parser detect it).
 */
public class InputSource {
    public InputStream byteStream;
    public String encoding;

    public InputSource(InputStream byteStream) {
        this.byteStream = byteStream;
    }
}
