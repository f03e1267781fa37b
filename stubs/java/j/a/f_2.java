// Stand-in for Media for Mobile's renamed media composer: q(..) sets the target video format.
package j.a;

public class f_2 {
    protected h_2 videoFormat;

    public void q(h_2 videoFormat) {
        this.videoFormat = videoFormat;
    }
}
