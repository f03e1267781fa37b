// Stand-in for GPUVideo's renamed player scale type.
package com.daasuu.gpuv.player;

public enum b_2 {
    RESIZE_NONE
}
