/*
 * Builds template zips for tests: data.json from DATA_JSON, one image entry and, when a config is
 * given, config.json with generated audio and video clips. Every entry goes through put in the
 * order written, under an optional folder prefix.
 */
package com.dordavia;

import com.lantelix.tv.TestClips;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes AE template zips as the template catalogue serves them. */
public class AeTestSupport {

    /**
     * A 10 s (25 fps, 720x1280) Lottie template with three image layers that take media (0-4 s,
     * 3-7 s, 6-10 s) and a background layer.
     */
    public static final String DATA_JSON = "{\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":250,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"image_1\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_1.png\"},"
            + "{\"id\":\"image_2\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_2.png\"},"
            + "{\"id\":\"image_3\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"bg.png\"}],"
            + "\"layers\":[{\"ty\":2,\"nm\":\"ReplaceableVideoOrPic1\",\"refId\":\"image_0\",\"ip\":0,\"op\":100},"
            + "{\"ty\":2,\"nm\":\"ReplaceableVideoOrPic2\",\"refId\":\"image_1\",\"ip\":75,\"op\":175},"
            + "{\"ty\":2,\"nm\":\"ReplaceablePic3\",\"refId\":\"image_2\",\"ip\":150,\"op\":250},"
            + "{\"ty\":2,\"nm\":\"background\",\"refId\":\"image_3\",\"ip\":0,\"op\":250}]}";

    /**
     * zip holding, under folder/ (none when empty), data.json, config.json (when config is not
     * null) with the music, background and blend files it names.
     */
    public static File templateZip(File zip, String folder, String config) throws IOException {
        // Generated clips are written to a fresh temp directory beside the zip, then their bytes
        // are copied in.
        File work = Files.createTempDirectory(zip.getParentFile().toPath(), "parts").toFile();
        // An empty folder puts every entry at the zip root; otherwise each name gets the folder in
        // front, e.g. "t1/data.json".
        String prefix = folder.isEmpty() ? "" : folder + "/";
        // Closing the stream in try-with-resources finishes the zip before the file is returned.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, prefix + "data.json", DATA_JSON.getBytes(StandardCharsets.UTF_8));
            // One byte at the path the first image asset names ("u" images/ plus "p" img_0.png).
            put(out, prefix + "images/img_0.png", new byte[]{1});
            if (config != null) {
                put(out, prefix + "config.json", config.getBytes(StandardCharsets.UTF_8));
                // These three files are written only alongside config.json; bg.mp4 and light.mp4
                // are each a 30-frame clip from TestClips.
                put(out, prefix + "music.aac", Files.readAllBytes(
                        TestClips.aac(new File(work, "music.aac"), 20, 64).toPath()));
                put(out, prefix + "bg.mp4", Files.readAllBytes(
                        TestClips.mp4(new File(work, "bg.mp4"), 30).toPath()));
                put(out, prefix + "light.mp4", Files.readAllBytes(
                        TestClips.mp4(new File(work, "light.mp4"), 30).toPath()));
            }
        }
        return zip;
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes) throws IOException {
        // Each entry is opened, written whole and closed before the next one is put.
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }
}
