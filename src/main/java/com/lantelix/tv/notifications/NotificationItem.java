/*
 * Empty class with no fields; rows only pass it to the click listener.
 */
package com.lantelix.tv.notifications;

public class NotificationItem {
}
