package c.b.a;

/**
 * Stand-in for an image asset of the AE player library: the asset's folder getDirName(), file
 * name getFileName() and id getId().
 */
public class ImageAsset {
    private final String id;
    private final String dir;
    private final String fileName;

    public ImageAsset(String id, String dir, String fileName) {
        this.id = id;
        this.dir = dir;
        this.fileName = fileName;
    }

    public String getDirName() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }
}
