package com.daasuu.gpuv.composer;

/** Stand-in for GPUVideo's renamed mp4 composer: the app only holds a field of this type. */
public class a {
}
