package com.lantelix.tv.models

import java.io.Serializable

/**
 * Every field is nullable because the no-argument constructor passes nulls instead of the
 * defaults.
 */
data class InputUrlModel(
    val input_id: String? = "",
    val primary: Boolean? = false,
    val stream_key: String? = "",
    val url: String? = ""
) : Serializable {
    // The no-argument constructor leaves every field null rather than using the defaults
    constructor() : this(null, null, null, null)

    override fun toString(): String {
        return "InputUrlModel(input_id=$input_id, primary=$primary, stream_key=$stream_key, url=$url)"
    }
}
