package com.lantelix.tv.utilities;

import com.bumptech.glide.m.a;

/**
 * Declares no members, so all behavior comes from its superclass.
 */
public class LantelixGlideModule extends a {
}
