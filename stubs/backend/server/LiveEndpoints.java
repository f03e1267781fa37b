package server;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The live-stream endpoints of the backend stand-in. A start creates a session in
 * {@link BackendServer#liveSessions} and, as the streaming service does once its channel is up,
 * writes the channel status and ingest URL to the Realtime Database stand-in under
 * streaming_channel/<the caller's user id>/<channelId>; go, pause, resume and end move the
 * session's state, and the server keeps the Realtime Database in step: go lists the session under
 * active_live_session/sessions/<videoId> (what viewers browse), pause and resume write the stream
 * state that viewers watch (2 paused, 1 playing), end writes 0 and takes the session off the list.
 * The ingest base is the setting "rtmpIngest" and the countdown the setting "maxTimerSeconds".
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
        server.route("/live/userInfo", this::userInfo);
        server.route("/live/viewCount", this::viewCount);
    }

    private JSONObject start(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        String channelId = "ch-" + UUID.randomUUID().toString().substring(0, 8);
        String ingestUrl = server.settings.optString("rtmpIngest", "rtmp://127.0.0.1/live/") + channelId;
        JSONObject session = new JSONObject()
                .put("channelId", channelId)
                .put("videoId", "lv-" + UUID.randomUUID().toString().substring(0, 8))
                .put("sessionId", "ss-" + UUID.randomUUID().toString().substring(0, 8))
                .put("userId", user.userId)
                .put("outputMode", request.body.optString("outputMode"))
                .put("ingestUrl", ingestUrl)
                .put("state", "created")
                .put("maxTimerSeconds", server.settings.optInt("maxTimerSeconds", 5));
        server.liveSessions.add(session);
        Map<String, Object> channel = new HashMap<>();
        channel.put("status", "started");
        channel.put("input_urls", Collections.singletonList(Collections.singletonMap("url", ingestUrl)));
        FirebaseDatabase.getInstance().getReference().child("streaming_channel").child(user.userId).child(channelId).setValue(channel);
        return new JSONObject(session.toString());
    }

    private JSONObject move(BackendServer.Request request, String state) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        for (JSONObject session : server.liveSessions) {
            if (session.getString("channelId").equals(request.body.optString("channelId"))
                    && session.getString("userId").equals(user.userId)) {
                session.put("state", state);
                String videoId = session.getString("videoId");
                DatabaseReference root = FirebaseDatabase.getInstance().getReference();
                DatabaseReference listed = root.child("active_live_session").child("sessions").child(videoId);
                if (request.path.endsWith("/go")) {
                    Map<String, Object> video = new HashMap<>();
                    video.put("id", videoId);
                    video.put("userId", user.userId);
                    video.put("videoUrl", session.getString("ingestUrl"));
                    video.put("description", user.profile.optString("username"));
                    video.put("streamStartedAt", System.currentTimeMillis());
                    Map<String, Object> creator = new HashMap<>();
                    creator.put("userId", user.userId);
                    creator.put("username", user.profile.optString("username"));
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("video", video);
                    entry.put("user", creator);
                    listed.setValue(entry);
                } else if (request.path.endsWith("/pause")) {
                    root.child("live_session").child(videoId).child("state").setValue(2);
                } else if (request.path.endsWith("/resume")) {
                    root.child("live_session").child(videoId).child("state").setValue(1);
                } else if (request.path.endsWith("/end")) {
                    root.child("live_session").child(videoId).child("state").setValue(0);
                    listed.removeValue();
                }
                return new JSONObject().put("state", state);
            }
        }
        throw new BackendServer.Failure(404, "No such stream");
    }

    /** The follow state of the caller towards each of userIds. */
    private JSONObject userInfo(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONArray ids = request.body.optJSONArray("userIds");
        JSONArray users = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            users.put(new JSONObject().put("user_id", ids.getString(i))
                    .put("is_following", AuthEndpoints.following(user).optBoolean(ids.getString(i))));
        }
        return new JSONObject().put("users", users);
    }

    /** How many devices watch each of videoIds now (live_session/<videoId>/watch/viewerCount). */
    private JSONObject viewCount(BackendServer.Request request) throws Exception {
        BackendServer.requireUser(request);
        JSONArray ids = request.body.optJSONArray("videoIds");
        JSONArray videos = new JSONArray();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Object count = root.child("live_session").child(ids.getString(i)).child("watch").child("viewerCount").get().getResult().getValue();
            videos.put(new JSONObject().put("videoId", ids.getString(i)).put("viewCount", count == null ? 0 : Integer.parseInt(count.toString())));
        }
        return new JSONObject().put("videos", videos);
    }

    /**
     * The caller's unfinished stream (live or paused) for the metadata answer, in the shape the
     * splash reads, so the app can offer to resume or end it.
     */
    static void addStreamDetails(BackendServer server, BackendServer.User user, JSONObject answer) throws Exception {
        answer.put("canGoLive", user.profile.optBoolean("canGoLive"));
        for (JSONObject session : server.liveSessions) {
            String state = session.getString("state");
            if (session.getString("userId").equals(user.userId) && (state.equals("live") || state.equals("paused"))) {
                answer.put("streamDetails", new JSONObject()
                        .put("channel_id", session.getString("channelId"))
                        .put("video_id", session.getString("videoId"))
                        .put("session_id", session.getString("sessionId"))
                        .put("input_urls", new JSONArray().put(new JSONObject().put("url", session.getString("ingestUrl")))));
            }
        }
    }
}
