/*
 * Loads and saves a short video's data as JSON in config.json inside the video's directory,
 * converting through ShortVideoInfoImp in both directions.
 */
package com.dordavia.utils;

import com.alvaza.base.lib.utils.FileUtils;
import com.dordavia.model.ShortVideoInfoImp;

import java.io.File;

public class ShortVideoStorage {


    /**
     * path names the directory, not the JSON file.
     */
    public static ShortVideoInfoImp loadShortVideo(String path) {
        File ShortVideoDir = new File(path);
        File configFile = new File(ShortVideoDir, "config.json");
        String json = FileUtils.readTxtFile(configFile);
        return ShortVideoInfoImp.toShortVideo(json);
    }

    public static void saveShortVideo(ShortVideoInfoImp info) {
        File ShortVideoDir = new File(info.getBasePath());
        File configFile = new File(ShortVideoDir, "config.json");
        String json = info.toGSONString();
        FileUtils.writeText2File(json, configFile);
    }

}
