// Stand-in for MoEngage's MoEHelper: keeps the user attributes and events it is given in memory,
// where they can be read back; nothing is sent anywhere.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.Properties;
import com.moengage.core.model.UserGender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {

    /** One tracked event: its name and attributes. */
    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> attributes;

        TrackedEvent(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    private static MoEHelper instance;

    private final Map<String, Object> userAttributes = new LinkedHashMap<>();
    private final List<TrackedEvent> events = new ArrayList<>();

    private MoEHelper() {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    private synchronized void setUserAttribute(String name, Object value) {
        userAttributes.put(name, value);
    }

    public void setAlias(String alias) {
        setUserAttribute("alias", alias);
    }

    public void setUniqueId(String uniqueId) {
        setUserAttribute("unique_id", uniqueId);
    }

    public void setEmail(String email) {
        setUserAttribute("email", email);
    }

    public void setFirstName(String firstName) {
        setUserAttribute("first_name", firstName);
    }

    public void setLastName(String lastName) {
        setUserAttribute("last_name", lastName);
    }

    public void setFullName(String fullName) {
        setUserAttribute("full_name", fullName);
    }

    public void setGender(UserGender gender) {
        setUserAttribute("gender", gender.name());
    }

    /** Records the event with a copy of its attributes. */
    public synchronized void trackEvent(String eventName, Properties properties) {
        events.add(new TrackedEvent(eventName, new LinkedHashMap<>(properties.getAttributes())));
    }

    /**
     * Read-back accessors such as this one and getTrackedEvents exist only in this stub, not in
     * MoEngage's MoEHelper; each returns an unmodifiable snapshot copy, so later setters or events
     * do not show up in a map or list already handed out.
     */
    public synchronized Map<String, Object> getUserAttributes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(userAttributes));
    }

    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
