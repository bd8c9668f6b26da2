package com.org.xml.sax;

/**
 * The attributes of one element, looked up by name.
 */
public interface Attributes {
    String getValue(String name);
}
