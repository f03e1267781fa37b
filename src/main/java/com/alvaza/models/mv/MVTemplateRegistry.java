/*
 * A process-wide singleton that maps paths or keys to templates, and paths to their MV items.
 * Registering an item also links it to its template and stores the template under the same path.
 */
package com.alvaza.models.mv;

import com.alvaza.models.BlendEffectObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered MV templates, by key and by folder.
 */
public class MVTemplateRegistry {
    private static final MVTemplateRegistry instance = new MVTemplateRegistry();

    private final Map<String, MVTemplate> templates = new HashMap<>();
    private final Map<String, MVItem> items = new HashMap<>();

    private MVTemplateRegistry() {
    }

    public static MVTemplateRegistry getInstance() {
        return instance;
    }

    /**
     * The item is bound to the template before both are indexed under path. A repeated path
     * replaces the earlier entries.
     */
    public synchronized void registerItem(MVTemplate template, MVItem item, String path) {
        item.setTemplate(template);
        items.put(path, item);
        templates.put(path, template);
    }

    public synchronized void registerTemplate(MVTemplate template, String key) {
        templates.put(key, template);
    }

    /**
     * Puts the blend effects into the template as its overlay clips.
     */
    public void fill(MVTemplate template, List<BlendEffectObject> effects) {
        if (effects == null) {
            return;
        }
        for (BlendEffectObject effect : effects) {
            // Each effect is added as its clone instead of the caller's object.
            template.addOverlay(effect.clone());
        }
    }
}
