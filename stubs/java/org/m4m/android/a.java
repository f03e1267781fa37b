// Stand-in for Media for Mobile's renamed Android media object factory: it holds the context that a
// composer works in.
package org.m4m.android;

import android.content.Context;

public class a {
    final Context context;

    public a(Context context) {
        this.context = context;
    }
}
