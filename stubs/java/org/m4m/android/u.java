// Stand-in for Media for Mobile's renamed Android video format: mime type and frame size.
package org.m4m.android;

import j.a.h_2;

public class u extends h_2 {
    public u(String mimeType, int width, int height) {
        super(mimeType, width, height);
    }
}
