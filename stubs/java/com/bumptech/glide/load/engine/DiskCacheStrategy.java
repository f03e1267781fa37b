// Stand-in for Glide's DiskCacheStrategy under its real name; the strategies are names only (see load.n.j_2).
package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.n.j_2;

public class DiskCacheStrategy extends j_2 {

    public static final j_2 AUTOMATIC = e;
}
