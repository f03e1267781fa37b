package com.dordavia.model.bean;

/**
 * A category of a catalogue: its id (the key its items load by) and its name.
 */
public class TypeBean {

    private final String id;
    private final String name;

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
