/*
 * Appends XML text to a buffer and keeps a stack of open element names so that endElement closes
 * the innermost element. Calls must nest like the elements they write. getDepth reports the stack
 * size, which lets callers recognise the outermost element.
 */
package com.raldevik.util.xml;

import java.util.ArrayList;

/**
 * Writes XML text element by element. A start tag stays open for attributes until content or the
 * end of the element follows.
 */
public class XMLCreator {

    private final StringBuilder sb = new StringBuilder();
    /**
     * The names of open elements, innermost last; endElement pops the last one to write the
     * matching end tag.
     */
    private final ArrayList open = new ArrayList();
    /**
     * True while the last start tag has no closing '>', so attributes can still be appended to it.
     */
    private boolean inStartTag;

    public void beginElement(String name) {
        closeStartTag();
        sb.append('<').append(name);
        open.add(name);
        inStartTag = true;
    }

    public void addAttr(String name, String value) {
        sb.append(' ').append(name).append("=\"");
        escape(value);
        sb.append('"');
    }

    public void addText(String text) {
        closeStartTag();
        escape(text);
    }

    public void endElement() {
        // Ending more elements than were begun throws IndexOutOfBoundsException from the empty
        // list.
        String name = (String) open.remove(open.size() - 1);
        // An element with no content collapses: beginElement("a") followed by endElement() writes
        // <a/>.
        if (inStartTag) {
            sb.append("/>");
            inStartTag = false;
        } else {
            sb.append("</").append(name).append('>');
        }
    }

    /**
     * The number of elements begun and not yet ended.
     */
    public int getDepth() {
        return open.size();
    }

    private void closeStartTag() {
        if (inStartTag) {
            sb.append('>');
            inStartTag = false;
        }
    }

    /**
     * Escapes &, <, > and the double quote in both text and attribute values; for example, a<b
     * becomes a&lt;b.
     */
    private void escape(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }

    public String toString() {
        return sb.toString();
    }
}
