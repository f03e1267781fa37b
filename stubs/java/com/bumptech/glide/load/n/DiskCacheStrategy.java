// Stand-in for Glide's DiskCacheStrategy as one caller names it (renamed package); see j_2.
package com.bumptech.glide.load.n;

public class DiskCacheStrategy extends j_2 {
}
