/*
 * Describes the notification setup as plain models: four groups, and eleven channels that each
 * name their group by key and repeat that group's display name, so renaming a group means changing
 * both texts together.
 */
package com.lantelix.tv.kotlin.utils

import com.lantelix.tv.models.NotificationChannels
import com.lantelix.tv.models.NotificationGroup

/**
 * The app's notification channel groups and channels, created at launch by
 * KotlinUtils.createNotificationChannels.
 */
object NotificationChannelConfig {
    /**
     * Group keys, each passed as the fourth argument of the channels in that group.
     */
    private const val socialGroup = "social"
    private const val messagesGroup = "messages"
    private const val creatorGroup = "creator"
    private const val updatesGroup = "updates"

    /**
     * Each call returns a new group object; the second argument is the display text that the
     * group's channels copy.
     */
    fun group1() = NotificationGroup(socialGroup, "Activity")
    fun group2() = NotificationGroup(messagesGroup, "Messages")
    fun group3() = NotificationGroup(creatorGroup, "Your videos and live streams")
    fun group4() = NotificationGroup(updatesGroup, "Recommendations and updates")

    /**
     * Arguments run id, name, description, group key, group name; the ids are distinct across all
     * eleven channels.
     */
    fun channel1() = NotificationChannels("likes", "Likes", "Likes on your videos", socialGroup, "Activity")
    fun channel2() = NotificationChannels("comments", "Comments", "Comments on your videos", socialGroup, "Activity")
    fun channel3() = NotificationChannels("followers", "New followers", "People who follow you", socialGroup, "Activity")
    fun channel4() = NotificationChannels("mentions", "Mentions", "Videos and comments that mention you", socialGroup, "Activity")
    /**
     * The only channel in the messages group.
     */
    fun channel5() = NotificationChannels("chat", "Chat messages", "Messages sent to you", messagesGroup, "Messages")
    /**
     * The creator group's three channels follow.
     */
    fun channel6() = NotificationChannels("uploads", "Uploads", "Progress of your video uploads", creatorGroup, "Your videos and live streams")
    fun channel7() = NotificationChannels("live", "Live streams", "Creators you follow going live", creatorGroup, "Your videos and live streams")
    fun channel8() = NotificationChannels("reactions", "Duets and reactions", "Duets and reactions to your videos", creatorGroup, "Your videos and live streams")
    /**
     * The updates group's three channels close the list.
     */
    fun channel9() = NotificationChannels("recommendations", "Recommended videos", "Videos picked for you", updatesGroup, "Recommendations and updates")
    fun channel10() = NotificationChannels("trending", "Trending", "Trending hashtags and sounds", updatesGroup, "Recommendations and updates")
    fun channel11() = NotificationChannels("app_updates", "App updates", "News about the app", updatesGroup, "Recommendations and updates")
}
