// Stand-in for the EpMedia clip (EpVideo): one input file of a merge.
package VideoHandle;

public class EpVideo {
    final String videoPath;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }
}
