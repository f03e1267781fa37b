/*
 * Records a non-null start timestamp and type string as a Serializable, mutable data class.
 */
package com.lantelix.tv.models

import java.io.Serializable

data class LikeLiveModel(
    var startedAt: Long,
    var type: String
) : Serializable {
    override fun toString(): String {
        return "LikeLiveModel(startedAt=$startedAt, type=$type)"
    }
}
