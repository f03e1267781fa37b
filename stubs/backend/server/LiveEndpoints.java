package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The creator's live-stream endpoints of the backend stand-in (API.md §5.12). A start creates a
 * session in {@link BackendServer#liveSessions} and, as the streaming service does once its
 * channel is up, writes the channel status and ingest URL to the Realtime Database stand-in under
 * streaming_channel/<the caller's Firebase uid>/<channelId>; go, pause, resume and end move the
 * session's state.
 */
class LiveEndpoints {
    private final BackendServer server;

    LiveEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/live/start", this::start);
        server.route("/live/go", request -> move(request, "live"));
        server.route("/live/pause", request -> move(request, "paused"));
        server.route("/live/resume", request -> move(request, "live"));
        server.route("/live/end", request -> move(request, "ended"));
    }

    private JSONObject start(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String channelId = "ch-" + UUID.randomUUID().toString().substring(0, 8);
        JSONObject session = new JSONObject()
                .put("channelId", channelId)
                .put("videoId", "lv-" + UUID.randomUUID().toString().substring(0, 8))
                .put("sessionId", "ss-" + UUID.randomUUID().toString().substring(0, 8))
                .put("userId", user.userId)
                .put("outputMode", request.body.optString("outputMode"))
                .put("state", "created")
                .put("maxTimerSeconds", 5);
        server.liveSessions.add(session);
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        DataSnapshot map = root.child("user-id-map").get().getResult();
        for (DataSnapshot entry : map.getChildren()) {
            if (user.userId.equals(String.valueOf(entry.getValue()))) {
                Map<String, Object> channel = new HashMap<>();
                channel.put("status", "started");
                channel.put("input_urls", Collections.singletonList(
                        Collections.singletonMap("url", "rtmp://127.0.0.1/live/" + channelId)));
                root.child("streaming_channel").child(entry.getKey()).child(channelId).setValue(channel);
            }
        }
        return new JSONObject(session.toString());
    }

    private JSONObject move(BackendServer.Request request, String state) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        for (JSONObject session : server.liveSessions) {
            if (session.getString("channelId").equals(request.body.optString("channelId"))
                    && session.getString("userId").equals(user.userId)) {
                session.put("state", state);
                return new JSONObject().put("state", state);
            }
        }
        throw new BackendServer.Failure(404, "No such stream");
    }
}
