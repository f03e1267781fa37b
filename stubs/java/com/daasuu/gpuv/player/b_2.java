package com.daasuu.gpuv.player;

/** Stand-in for GPUVideo's renamed player scale type. */
public enum b_2 {
    RESIZE_NONE
}
