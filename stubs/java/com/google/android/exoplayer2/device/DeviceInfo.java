// Stand-in for ExoPlayer's DeviceInfo: a type in listener signatures only.
package com.google.android.exoplayer2.device;

public class DeviceInfo {
}
