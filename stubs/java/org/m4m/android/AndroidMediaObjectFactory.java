// Stand-in for Media for Mobile's AndroidMediaObjectFactory: it holds the context that a
// composer works in.
package org.m4m.android;

import android.content.Context;

public class AndroidMediaObjectFactory {
    final Context context;

    public AndroidMediaObjectFactory(Context context) {
        this.context = context;
    }
}
