// Stand-in for GPUVideo's player scale type.
package com.daasuu.gpuv.player;

public enum PlayerScaleType {
    RESIZE_NONE
}
