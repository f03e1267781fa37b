package server;

import org.json.JSONArray;
import org.json.JSONObject;

/** The analytics endpoint of the backend stand-in: keeps each event it is sent. */
class EventEndpoints {
    private final BackendServer server;

    EventEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/events", this::events);
    }

    /** Each event joins {@link BackendServer#events} with the sender's device and user id. */
    private JSONObject events(BackendServer.Request request) throws Exception {
        JSONArray events = request.body.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = new JSONObject(events.getJSONObject(i).toString());
            event.put("device_id", request.body.optString("device_id"));
            event.put("user_id", request.body.optString("user_id"));
            server.events.add(event);
        }
        return new JSONObject();
    }
}
