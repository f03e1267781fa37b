// Stand-in for Media for Mobile's renamed video format: i(..) sets the bit rate in kbit/s, k(..)
// the frame rate and m(..) the key frame interval in seconds.
package j.a;

public class h_2 {
    final String mimeType;
    final int width;
    final int height;
    int bitRateKbps;
    int frameRate;
    int keyFrameInterval;

    protected h_2(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public void i(int bitRateKbps) {
        this.bitRateKbps = bitRateKbps;
    }

    public void k(int frameRate) {
        this.frameRate = frameRate;
    }

    public void m(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }
}
