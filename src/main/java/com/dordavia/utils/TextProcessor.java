package com.dordavia.utils;

public class TextProcessor {

    /** The text written top to bottom: one character a line. "ab" gives "a\nb". */
    public static String toVertical(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (out.length() > 0) {
                out.append('\n');
            }
            out.appendCodePoint(cp);
            i += Character.charCount(cp);
        }
        return out.toString();
    }
}
