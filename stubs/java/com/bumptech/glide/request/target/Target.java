// Stand-in for Glide's Target: only named in listener signatures.
package com.bumptech.glide.request.target;

public interface Target<R> {
}
