// Stand-in for Glide's RequestOptions as one caller names it (renamed package, real name); the work is in o.f_2.
package com.bumptech.glide.o;

public class RequestOptions extends com.bumptech.glide.request.RequestOptions {
}
