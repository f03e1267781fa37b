// Stand-in for Lottie's SimpleLottieValueCallback: gives the value of a property.
package com.airbnb.lottie.value;

import com.airbnb.lottie.x.b_2;

public interface SimpleLottieValueCallback<T> {

    T getValue(b_2 frameInfo);
}
