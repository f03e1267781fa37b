package server;

import org.json.JSONObject;

/** The metadata and launch-report endpoints of the backend stand-in. */
class AppEndpoints {
    private final BackendServer server;

    AppEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/app/metadata", this::metadata);
        server.route("/app/launch", this::launch);
    }

    /**
     * Answers with the settings the server holds and the caller's tokens; a caller without a known
     * token becomes a new guest.
     */
    private JSONObject metadata(BackendServer.Request request) throws Exception {
        BackendServer.User user = request.user;
        if (user == null) {
            user = server.newGuest();
        }
        JSONObject answer = new JSONObject(server.settings.toString());
        answer.put("token", user.token);
        answer.put("refreshToken", user.refreshToken);
        answer.put("userId", user.userId);
        answer.put("profileType", user.loggedIn ? "user" : "guest");
        LiveEndpoints.addStreamDetails(server, user, answer);
        return answer;
    }

    private JSONObject launch(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        user.launches.add(System.currentTimeMillis());
        return new JSONObject().put("launches", user.launches.size());
    }
}
