package c.b.a;

/**
 * Stand-in for the image delegate of the AE player library: it supplies the image drawn for an
 * asset (fetchImage), for a background asset (fetchBackgroundImage), and forgets what it
 * remembered (invalidate).
 */
public abstract class ImageDelegate {

    /**
     * An image the delegate hands to the player.
     */
    public abstract static class Image {
    }

    public abstract void invalidate();

    public abstract Image fetchImage(ImageAsset asset);

    public abstract Image fetchBackgroundImage(ImageAsset asset);
}
