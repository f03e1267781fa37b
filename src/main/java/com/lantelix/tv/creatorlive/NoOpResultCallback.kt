/*
 * Implements ApiCallback with empty success and failure handlers, discarding every response.
 */
package com.lantelix.tv.creatorlive

import com.lantelix.tv.utilities.ApiCallback

class NoOpResultCallback : ApiCallback {
    override fun failure(resp: String) {
    }

    override fun success(resp: String) {
    }
}
