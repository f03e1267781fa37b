// Stand-in for Glide's AppGlideModule (renamed): the app's module subclasses it and adds nothing.
package com.bumptech.glide.m;

public abstract class a {
}
