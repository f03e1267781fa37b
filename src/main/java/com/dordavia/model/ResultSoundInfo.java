package com.dordavia.model;

import java.io.Serializable;

/**
 * A sound used in an edit, handed back with the edit result under "sound_info": its name and id.
 */
public class ResultSoundInfo implements Serializable {

    private final String name;
    private final String id;

    public ResultSoundInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** The sound's name. */
    public String getName() {
        return name;
    }

    /** The sound's id. */
    public String getId() {
        return id;
    }
}
