/*
 * Describes one sound's metadata, URLs and video count; every field is nullable with a default, so
 * a no-argument constructor exists.
 */
package com.lantelix.tv.models

import java.io.Serializable

data class SoundsModel(
	val bookmarked: Boolean? = false,
	val createdAt: String? = "",
	val description: String? = "",
	val id: String? = "",
	val language: Int? = 0,
	val name: String? = "",
	val thumbUrl: String? = "",
	val url: String? = "",
	val userId: String? = "",
	val videoCount: Int? = 0
):Serializable
