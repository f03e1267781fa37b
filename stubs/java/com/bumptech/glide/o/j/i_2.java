// Stand-in for Glide's Target (renamed): only named in listener signatures.
package com.bumptech.glide.o.j;

public interface i_2<R> {
}
