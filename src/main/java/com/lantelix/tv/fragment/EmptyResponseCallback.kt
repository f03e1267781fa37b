/*
 * Implements FollowCallback with empty handlers, so follow results are discarded.
 */
package com.lantelix.tv.fragment

import com.lantelix.tv.utilities.FollowCallback

class EmptyResponseCallback : FollowCallback {

    override fun onSuccess(responce: String) {
    }

    override fun onFailure(responce: String) {
    }
}
