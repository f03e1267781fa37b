/*
 * Holds one live stream session: a video and its user, both optional.
 */
package com.lantelix.tv.models

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties
import java.io.Serializable

/**
 * Unknown database keys are ignored when reading.
 */
@IgnoreExtraProperties
@Keep
data class LiveStreamSessionsModel(
        val video: VideoModel? = null,
        val user: UserModel2? = null
) : Serializable
