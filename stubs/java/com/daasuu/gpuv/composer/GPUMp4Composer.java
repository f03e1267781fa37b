// Stand-in for GPUVideo's mp4 composer: the app only holds a field of this type.
package com.daasuu.gpuv.composer;

public class GPUMp4Composer {
}
