/*
 * Serializable holder for a streaming channel's identifiers, input URL list, output URL, status
 * and update time, all nullable with defaults.
 */
package com.lantelix.tv.models

import java.io.Serializable
import java.util.ArrayList

data class StreamingChannelModel(
    val channel_id:String? = "",
    val input_key: String? = "",
    val input_urls: ArrayList<InputUrlModel>? = null,
    val output_url:String? = "",
    val status: String ? = "",
    val updatedOn: Long? = 0L
): Serializable{
    /**
     * Lists every constructor property in declaration order.
     */
    override fun toString(): String {
        return "StreamingChannelModel(channel_id=$channel_id, input_key=$input_key, input_urls=$input_urls, output_url=$output_url, status=$status, updatedOn=$updatedOn)"
    }
}
