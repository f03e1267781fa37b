// Stand-in for the renamed EpMedia clip (EpVideo): one input file of a merge.
package b;

public class d_2 {
    final String path;

    public d_2(String path) {
        this.path = path;
    }
}
