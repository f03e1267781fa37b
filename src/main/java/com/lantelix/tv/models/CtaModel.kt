/*
 * Describes a call-to-action as five optional strings that can be written with Java serialization.
 */
package com.lantelix.tv.models

import java.io.Serializable

/**
 * Each field defaults to an empty string when omitted but still accepts an explicit null.
 */
data class CtaModel(
    val text: String? = "",
    val type: String? = "",
    val url: String? = "",
    val urlV2: String? = "",
    val urlType: String? = ""
) : Serializable {
    override fun toString(): String {
        return "CtaModel(text=$text, type=$type, url=$url, urlV2=$urlV2, urlType=$urlType)"
    }
}
