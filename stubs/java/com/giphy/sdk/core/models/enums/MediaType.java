// Stand-in for the Giphy SDK's MediaType.
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif
}
