// Stand-in for Glide's DataSource (renamed): where a delivered picture came from.
package com.bumptech.glide.load;

public enum a {
    LOCAL, REMOTE, MEMORY_CACHE
}
