package c.b.a;

/**
 * Stand-in for an image asset of the renamed AE player library c.b.a: the asset's folder a(),
 * file name c() and id d().
 */
public class a {
    private final String id;
    private final String dir;
    private final String fileName;

    public a(String id, String dir, String fileName) {
        this.id = id;
        this.dir = dir;
        this.fileName = fileName;
    }

    public String a() {
        return dir;
    }

    public String c() {
        return fileName;
    }

    public String d() {
        return id;
    }
}
