package com.dordavia.utils;

import com.alvaza.base.lib.utils.FileUtils;
import com.dordavia.model.ShortVideoInfoImp;

import java.io.File;

/**
 * The editor's draft store: each draft lives in its own folder (named by its id) under the
 * drafts folder, its settings in config.json (see ShortVideoStorage).
 */
public class EditorDraftStore {

    private static EditorDraftStore instance;

    public static synchronized EditorDraftStore getInstance() {
        if (instance == null) {
            instance = new EditorDraftStore();
        }
        return instance;
    }

    /**
     * The draft with this id, or null when there is none.
     */
    public ShortVideoInfoImp getDraft(int draftId) {
        if (draftId <= 0) {
            return null;
        }
        File dir = draftDir(draftId);
        if (!new File(dir, "config.json").exists()) {
            return null;
        }
        ShortVideoInfoImp info = ShortVideoStorage.loadShortVideo(dir.getAbsolutePath());
        if (info != null) {
            info.setId(draftId);
            info.setBasePath(dir.getAbsolutePath());
        }
        return info;
    }

    /**
     * Saves the draft; a new draft (id 0) gets the next free id first.
     *
     * @return the draft's id
     */
    public synchronized int save(ShortVideoInfoImp info) {
        if (info.getId() <= 0) {
            info.setId(nextId());
        }
        File dir = draftDir(info.getId());
        dir.mkdirs();
        info.setBasePath(dir.getAbsolutePath());
        ShortVideoStorage.saveShortVideo(info);
        return info.getId();
    }

    /**
     * Removes the draft's folder with all its files.
     */
    public void delete(ShortVideoInfoImp info) {
        if (info != null && info.getId() > 0) {
            FileUtils.deleteAll(draftDir(info.getId()));
        }
    }

    private int nextId() {
        int max = 0;
        String[] names = new File(PathUtils.getDraftDir()).list();
        if (names != null) {
            for (String name : names) {
                try {
                    max = Math.max(max, Integer.parseInt(name));
                } catch (NumberFormatException ignored) {
                    // not a draft folder
                }
            }
        }
        return max + 1;
    }

    private File draftDir(int id) {
        return new File(PathUtils.getDraftDir(), Integer.toString(id));
    }
}
