// Stand-in for ExoPlayer's DeviceInfo under its R8 name t2.b_2: a type in listener signatures only.
package com.google.android.exoplayer2.t2;

public class b_2 {
}
