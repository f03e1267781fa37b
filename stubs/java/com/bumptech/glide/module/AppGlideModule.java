// Stand-in for Glide's AppGlideModule: the app's module subclasses it and adds nothing.
package com.bumptech.glide.module;

public abstract class AppGlideModule {
}
