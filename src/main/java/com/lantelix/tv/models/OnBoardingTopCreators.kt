/*
 * Holds one creator offered during onboarding, with profile details, follower count and follow
 * state, observable for data binding.
 */
package com.lantelix.tv.models

import androidx.databinding.BaseObservable

/**
 * Of all fields, only badge may be null.
 */
data class OnBoardingTopCreators
    (
    var userId: String = "",
    var firstName: String = "",
    var badge: String? = "",
    var lastName: String = "",
    var userName: String = "",
    var profilePic: String = "",
    var followerCount: Long = 0,
    var famous: Boolean = false,
    var isFollowed: Boolean = false,
    var defaultFollowState: Boolean = false
) : BaseObservable()
