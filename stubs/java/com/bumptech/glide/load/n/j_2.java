// Stand-in for Glide's DiskCacheStrategy (renamed). The stand-in loader has no disk cache, so the
// strategies are names only.
package com.bumptech.glide.load.n;

public class j_2 {

    public static final j_2 a_4 = new j_2();
    public static final j_2 b = new j_2();
    public static final j_2 d = new j_2();
    public static final j_2 e = new j_2();

    protected j_2() {
    }
}
