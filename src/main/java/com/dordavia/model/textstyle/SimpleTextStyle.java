package com.dordavia.model.textstyle;

/**
 * The plain look: the text in its colour.
 */
public class SimpleTextStyle extends TextStyle {

    public SimpleTextStyle(TextStyleConfig config) {
        super(config);
    }
}
