package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat push of the backend stand-in (API.md §5.13): a notification sent to a user is kept on the
 * receiver's profile under "notifications", newest last.
 */
class ChatEndpoints {
    private final BackendServer server;

    ChatEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/chat/notify", this::notify);
    }

    private JSONObject notify(BackendServer.Request request) throws Exception {
        BackendServer.User sender = BackendServer.requireUser(request);
        BackendServer.User receiver = server.users.get(request.body.optString("receiverid"));
        if (receiver == null) throw new BackendServer.Failure(404, "User not found");
        JSONArray notifications = receiver.profile.optJSONArray("notifications");
        if (notifications == null) receiver.profile.put("notifications", notifications = new JSONArray());
        JSONObject push = new JSONObject(request.body.toString()).put("senderid", sender.userId);
        notifications.put(push);
        return new JSONObject().put("sent", true);
    }
}
