/*
 * Groups users under one trending interest, and the user list can be replaced.
 */
package com.lantelix.tv.models

import androidx.databinding.BaseObservable
import java.io.Serializable

data class TrendingInterestModel(
    val id: Int,
    val name: String,
    var users: ArrayList<TrendingUserModel>
): BaseObservable(), Serializable
