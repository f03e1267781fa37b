package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interests, the creators to follow and the feed languages of the backend stand-in.
 * The categories are those of the metadata settings ("categories": {id, name, iconCode,
 * trendingUsers: user ids}); the languages those of "lang". What a user chooses is kept in the
 * user's profile: "interests", "following" ({userId: true}), "languages", "allLanguages".
 */
class OnboardingEndpoints {
    private final BackendServer server;

    OnboardingEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/onboarding/interests", this::interests);
        server.route("/onboarding/saveInterests", this::saveInterests);
        server.route("/onboarding/settingUp", this::settingUp);
        server.route("/settings/languages", this::languages);
        server.route("/settings/saveLanguages", this::saveLanguages);
    }

    private JSONObject interests(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONArray chosen = user.profile.optJSONArray("interests");
        JSONArray categories = new JSONArray();
        JSONObject userDetails = new JSONObject();
        JSONArray known = server.settings.getJSONArray("categories");
        for (int i = 0; i < known.length(); i++) {
            JSONObject category = known.getJSONObject(i);
            JSONArray trending = category.optJSONArray("trendingUsers");
            JSONArray creators = new JSONArray();
            for (int j = 0; trending != null && j < trending.length(); j++) {
                BackendServer.User creator = server.users.get(trending.getString(j));
                if (creator != null) {
                    creators.put(creator.userId);
                    userDetails.put(creator.userId, AuthEndpoints.details(server, creator, user));
                }
            }
            categories.put(new JSONObject().put("id", category.getInt("id"))
                    .put("name", category.optString("name"))
                    .put("iconCode", category.optString("iconCode"))
                    .put("selected", chosen != null && AuthEndpoints.contains(chosen, category.getInt("id")))
                    .put("trendingUsers", creators));
        }
        return new JSONObject().put("categories", categories).put("userDetails", userDetails);
    }

    /** {action skip|select, categoryIds, followedUserIds, unFollowedUserIds}. */
    private JSONObject saveInterests(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONObject body = request.body;
        if (body.optString("action").equals("select")) {
            user.profile.put("interests", body.optJSONArray("categoryIds") == null ? new JSONArray() : body.getJSONArray("categoryIds"));
            JSONObject following = AuthEndpoints.following(user);
            JSONArray followed = body.optJSONArray("followedUserIds");
            for (int i = 0; followed != null && i < followed.length(); i++) {
                String id = followed.getString(i);
                if (!server.users.containsKey(id)) {
                    throw new BackendServer.Failure(404, "No such user: " + id);
                }
                following.put(id, true);
            }
            JSONArray unfollowed = body.optJSONArray("unFollowedUserIds");
            for (int i = 0; unfollowed != null && i < unfollowed.length(); i++) {
                following.remove(unfollowed.getString(i));
            }
        } else {
            user.profile.put("interestsSkipped", true);
        }
        return new JSONObject().put("success", true);
    }

    /** The setup the feeds start from: the chosen interests and how many creators are followed. */
    private JSONObject settingUp(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        return new JSONObject().put("success", true)
                .put("interests", user.profile.optJSONArray("interests") == null ? new JSONArray() : user.profile.getJSONArray("interests"))
                .put("followingCount", AuthEndpoints.following(user).length());
    }

    private JSONObject languages(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        JSONArray chosen = user.profile.optJSONArray("languages");
        boolean all = user.profile.optBoolean("allLanguages");
        JSONArray list = new JSONArray();
        JSONArray known = server.settings.getJSONArray("lang");
        for (int i = 0; i < known.length(); i++) {
            JSONObject language = new JSONObject(known.getJSONObject(i).toString());
            language.put("is_selected", all || (chosen != null && AuthEndpoints.contains(chosen, language.getLong("id"))));
            list.put(language);
        }
        return new JSONObject().put("languagePreferenceList", list);
    }

    /** {all_lang_selected: true} or {language_ids: [id]}. */
    private JSONObject saveLanguages(BackendServer.Request request) throws Exception {
        BackendServer.User user = BackendServer.requireUser(request);
        if (request.body.optBoolean("all_lang_selected")) {
            user.profile.put("allLanguages", true).remove("languages");
        } else {
            JSONArray ids = request.body.getJSONArray("language_ids");
            JSONArray known = server.settings.getJSONArray("lang");
            for (int i = 0; i < ids.length(); i++) {
                boolean found = false;
                for (int j = 0; j < known.length(); j++) {
                    found |= known.getJSONObject(j).getLong("id") == ids.getLong(i);
                }
                if (!found) {
                    throw new BackendServer.Failure(400, "Unknown language: " + ids.get(i));
                }
            }
            user.profile.put("allLanguages", false).put("languages", ids);
        }
        return new JSONObject().put("message", "Your language preferences are saved");
    }
}
