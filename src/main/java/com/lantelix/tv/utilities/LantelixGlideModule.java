/*
 * Empty AppGlideModule subclass that lets Glide's annotation processor generate the app's Glide
 * API.
 */
package com.lantelix.tv.utilities;

import com.bumptech.glide.module.AppGlideModule;

public class LantelixGlideModule extends AppGlideModule {
}
