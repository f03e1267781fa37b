package com.dordavia.model;

/**
 * A timed item that a thumbnail strip shows: its id and its start and end on the timeline (ms).
 */
public interface ICommon {
    int getId();

    int getStart();

    int getEnd();
}
