package c.b.a;

/**
 * Stand-in for the image delegate of the renamed AE player library c.b.a: it supplies the
 * image drawn for an asset (This), for a background asset (thing), and forgets what it
 * remembered (This()).
 */
public abstract class j_2 {

    /**
     * An image the delegate hands to the player.
     */
    public abstract static class a {
    }

    public abstract void This();

    public abstract a This(c.b.a.a asset);

    public abstract a thing(c.b.a.a asset);
}
