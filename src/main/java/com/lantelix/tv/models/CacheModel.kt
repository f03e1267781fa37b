/*
 * Wraps a mutable list of cache URL strings in a serializable data class.
 */
package com.lantelix.tv.models

import java.io.Serializable
import java.util.ArrayList

data class CacheModel(var cacheUrl: ArrayList<String>) : Serializable
