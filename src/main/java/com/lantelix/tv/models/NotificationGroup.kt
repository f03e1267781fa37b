/*
 * Pairs a notification group id with its display name; both are required.
 */
package com.lantelix.tv.models

data class NotificationGroup(var groupId: String , var groupName: String)
