/*
 * Describes a notification channel; only the id and name are required, and active defaults to
 * true.
 */
package com.lantelix.tv.models

data class NotificationChannels(var channelId: String , var channelName: String , var channelDescription: String = "" , var channelGroupId: String = "" , var channelGroupName: String = "", var active: Boolean = true)
