package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The video editor's catalogues (effects, captions, templates…; very/ConfigData's typeData and
 * appData): the categories of a catalogue type and the items of a category. Catalogues are put in
 * with /v1/ext/publish and answered from what was published.
 */
class EditorEndpoints {
    private final BackendServer server;
    /** type -> category id -> {category, items}. */
    private final Map<String, Map<String, JSONObject>> catalogues = new LinkedHashMap<>();

    EditorEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.route("/v1/ext/typeData", this::typeData);
        server.route("/v1/ext/appData", this::appData);
        server.route("/v1/ext/publish", this::publish);
    }

    /** {type} -> {data: [category...]} in the order published. */
    private synchronized JSONObject typeData(BackendServer.Request request) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject entry : catalogue(request.body.getString("type")).values()) {
            data.put(entry.getJSONObject("category"));
        }
        return new JSONObject().put("data", data);
    }

    /** {type, category} -> {data: [item...]}; a category never published has none. */
    private synchronized JSONObject appData(BackendServer.Request request) throws Exception {
        JSONObject entry = catalogue(request.body.getString("type")).get(request.body.getString("category"));
        return new JSONObject().put("data", entry == null ? new JSONArray() : entry.getJSONArray("items"));
    }

    /** {type, category: {id, name, icon, iconChecked}, items: [...]}: puts or replaces a category. */
    private synchronized JSONObject publish(BackendServer.Request request) throws Exception {
        JSONObject category = request.body.getJSONObject("category");
        JSONArray items = request.body.optJSONArray("items");
        catalogue(request.body.getString("type")).put(category.getString("id"),
                new JSONObject().put("category", category).put("items", items == null ? new JSONArray() : items));
        return new JSONObject().put("items", items == null ? 0 : items.length());
    }

    private Map<String, JSONObject> catalogue(String type) {
        return catalogues.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }
}
