// Stand-in for Lottie's LottieFrameInfo: what a value callback is handed; the app reads nothing from it.
package com.airbnb.lottie.value;

public class LottieFrameInfo {
}
