// Stand-in for ExoPlayer's Timeline under its R8 name m2: a type in listener signatures only.
package com.google.android.exoplayer2;

public class m2 {
}
