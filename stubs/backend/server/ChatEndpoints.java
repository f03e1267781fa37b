package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat push and the chat's user search of the backend stand-in: a notification
 * sent to a user is kept on the receiver's profile under "notifications", newest last.
 */
class ChatEndpoints {
    private final BackendServer server;

    ChatEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/chat/notify", this::notify);
        server.route("/search/userList", this::searchUsers);
    }

    /** The users whose username or names contain searchText (one leading @ dropped), caller included. */
    private JSONObject searchUsers(BackendServer.Request request) throws Exception {
        String text = request.body.optString("searchText").toLowerCase();
        if (text.startsWith("@")) text = text.substring(1);
        JSONArray users = new JSONArray();
        for (BackendServer.User user : server.users.values()) {
            JSONObject p = user.profile;
            String names = (p.optString("username") + " " + p.optString("firstName") + " " + p.optString("lastName")).toLowerCase();
            if (!text.isEmpty() && user.loggedIn && names.contains(text)) {
                users.put(new JSONObject().put("userId", user.userId).put("username", p.optString("username"))
                        .put("firstName", p.optString("firstName")).put("lastName", p.optString("lastName"))
                        .put("profilePic", p.optString("profilePic")).put("badge", p.optString("badge")));
            }
        }
        return new JSONObject().put("users", users).put("lastKey", "");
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
