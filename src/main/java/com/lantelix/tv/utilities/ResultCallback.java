/*
 * Single callback that hands back a result as a Bundle.
 */
package com.lantelix.tv.utilities;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(Bundle data);
}
