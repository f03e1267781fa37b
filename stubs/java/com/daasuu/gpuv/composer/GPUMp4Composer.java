// Stand-in for GPUVideo's renamed mp4 composer: the app only holds a field of this type.
package com.daasuu.gpuv.composer;

public class a {
}
