// Stand-in for Glide's RequestManager under its renamed name; all of its work is in RequestManager.
package com.bumptech.glide;

import android.content.Context;

public class j_2 extends RequestManager {

    j_2(Context context) {
        super(context);
    }
}
