// Stand-in for Glide's DownsampleStrategy under its real name; see load.p.d.l.
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.load.p.d.l;

public class DownsampleStrategy extends l {
}
