package com.dordavia.demo.zishuo;

import java.util.ArrayList;

/**
 * The animated-lyrics text that the text effects draw: its lines and whether lines play their
 * idle animation after entering.
 */
public class ZishuoManager {

    private static ZishuoManager instance;
    private final ArrayList<TextNode> textNodes = new ArrayList<>();
    private boolean animate = true;

    public static synchronized ZishuoManager getInstance() {
        if (instance == null) {
            instance = new ZishuoManager();
        }
        return instance;
    }

    public ArrayList<TextNode> getTextNodes() {
        return textNodes;
    }

    public boolean isAnimate() {
        return animate;
    }
}
