// Stand-in for Lottie's SimpleLottieValueCallback: gives the value of a property.
package com.airbnb.lottie.value;

public interface SimpleLottieValueCallback<T> {

    T getValue(LottieFrameInfo frameInfo);
}
