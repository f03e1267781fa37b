package com.dordavia.model;

/**
 * What a transition of the panel remembers of where it was picked: its name, the index of its
 * category and its index in that category's list (-1: none picked).
 */
public class TransitionTagInfo {

    private String name;
    private int sortIndex;
    private int itemIndex = -1;

    public TransitionTagInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
}
