// Stand-in for Glide's RequestOptions under its renamed name: the placeholder, size, center-crop and
// memory-cache choices that a request applies. The disk cache and downsample choices are accepted and
// have no effect (the stand-in has no disk cache and always downsamples to the asked size).
package com.bumptech.glide.o;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.n.j_2;
import com.bumptech.glide.load.p.d.l;

public class f_2 {

    public Drawable placeholder;
    public int placeholderRes;
    public Boolean skipMemory;
    public int width;
    public int height;
    public boolean centerCrop;

    /** ≈ skipMemoryCacheOf(boolean). */
    public static f_2 w0(boolean skip) {
        f_2 options = new f_2();
        options.skipMemory = skip;
        return options;
    }

    /** ≈ diskCacheStrategyOf(DiskCacheStrategy). */
    public static f_2 s0(j_2 strategy) {
        return new f_2();
    }

    /** ≈ downsampleOf(DownsampleStrategy). */
    public static f_2 t0(l strategy) {
        return new f_2();
    }

    /** ≈ override(int, int). */
    public f_2 Z(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** ≈ placeholder(Drawable). */
    public f_2 b0(Drawable drawable) {
        this.placeholder = drawable;
        this.placeholderRes = 0;
        return this;
    }

    /** ≈ centerCrop(). */
    public f_2 c() {
        this.centerCrop = true;
        return this;
    }

    /** Takes over the choices that other sets, as applying options does. */
    public void merge(f_2 other) {
        if (other.placeholder != null || other.placeholderRes != 0) {
            placeholder = other.placeholder;
            placeholderRes = other.placeholderRes;
        }
        if (other.skipMemory != null) {
            skipMemory = other.skipMemory;
        }
        if (other.width > 0 && other.height > 0) {
            width = other.width;
            height = other.height;
        }
        centerCrop |= other.centerCrop;
    }

    public f_2 copy() {
        f_2 copy = new f_2();
        copy.merge(this);
        return copy;
    }
}
