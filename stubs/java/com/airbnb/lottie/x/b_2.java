// Stand-in for Lottie's LottieFrameInfo (renamed): what a value callback is handed; the app reads nothing from it.
package com.airbnb.lottie.x;

public class b_2 {
}
