// Stand-in for the Giphy SDK's MediaType (renamed).
package com.giphy.sdk.core.models.a;

public enum b_2 {
    gif
}
