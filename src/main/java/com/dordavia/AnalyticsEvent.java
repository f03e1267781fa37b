package com.dordavia;

import com.alvaza.models.Transition;

import java.util.ArrayList;

/**
 * What the transition panel asks of its host: set the transitions (to the current clip or to
 * all), change their duration, and the host's mode for building them; confirm or cancel.
 */
public interface AnalyticsEvent {

    void applyDuration(float duration, boolean applyToAll);

    void setTransitions(ArrayList<Transition> transitions, boolean applyToAll);

    /** The mode that TransitionFactory builds transitions for. */
    int getCurrentMode();

    void onSure();

    void onBack();
}
