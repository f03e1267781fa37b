// Stand-in for ExoPlayer's Metadata: a type in listener signatures only.
package com.google.android.exoplayer2.metadata;

public class Metadata {
}
