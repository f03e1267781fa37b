package com.dordavia.model.bean;

import com.dordavia.model.SortItem;

/**
 * A category of a catalogue: its id (the key its items load by) and its name, as a sound category
 * tab has them.
 */
public class TypeBean extends SortItem {

    public TypeBean(String id, String name) {
        super(id, name);
    }
}
