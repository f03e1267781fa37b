/*
 * Callback pair that marks the start of a load and its end, which comes with a Bundle.
 */
package com.lantelix.tv.utilities;

import android.os.Bundle;

public interface LoadCallback {
    void onLoadStart();

    void onLoadFinish(Bundle data);
}
