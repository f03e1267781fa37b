/*
 * Holds one inbox conversation as plain fields with getters and setters; the full constructor
 * turns the stored block text into a boolean and narrows the unread count to int, while the
 * no-argument one leaves every field at its Java default.
 */
package com.lantelix.tv;

/**
 * One conversation of the chat inbox: a row of ChatDatabase's chatgroup table.
 */
public class ChatGroupModel {
    /**
     * The from and to fields each name one side of the conversation by id, name and image.
     */
    private String groupId;
    private String fromId;
    private String fromName;
    private String fromImage;
    private String toId;
    private String toName;
    private String toImage;
    /**
     * modifiedAt and timestamp are kept as the caller gives them; this class never sets or
     * compares them itself.
     */
    private long modifiedAt;
    private String lastMessage;
    private String onlineStatus;
    private long timestamp;
    /**
     * readTill and lastSeen are not taken by the full constructor, so they stay 0 until their
     * setters run.
     */
    private long readTill;
    private long lastSeen;
    private boolean blockUser;
    private int unreadCount;

    /**
     * Leaves the strings null, the numbers 0 and blockUser false, for code that fills the row
     * through the setters.
     */
    public ChatGroupModel() {
    }

    /**
     * The row a new conversation starts with. blockStatus is "true" for a blocked user, as the
     * table stores it.
     */
    public ChatGroupModel(String groupId, String fromId, String fromName, String fromImage, String toId, String toName,
                          String toImage, long modifiedAt, String lastMessage, String onlineStatus, long timestamp,
                          String blockStatus, long unreadCount) {
        this.groupId = groupId;
        this.fromId = fromId;
        this.fromName = fromName;
        this.fromImage = fromImage;
        this.toId = toId;
        this.toName = toName;
        this.toImage = toImage;
        this.modifiedAt = modifiedAt;
        this.lastMessage = lastMessage;
        this.onlineStatus = onlineStatus;
        this.timestamp = timestamp;
        // Only the exact, case-sensitive text "true" sets the flag; "TRUE", "1" or a null
        // blockStatus all leave it false.
        this.blockUser = "true".equals(blockStatus);
        // Narrowed to int: a count such as 5 passes unchanged, while one beyond the int range
        // keeps only its low 32 bits.
        this.unreadCount = (int) unreadCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromImage() {
        return fromImage;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToImage() {
        return toImage;
    }

    public void setToImage(String toImage) {
        this.toImage = toImage;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReadTill() {
        return readTill;
    }

    public void setReadTill(long readTill) {
        this.readTill = readTill;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Gives the boolean form even though the full constructor took the block state as text.
     */
    public boolean isBlockUser() {
        return blockUser;
    }

    public void setBlockUser(boolean blockUser) {
        this.blockUser = blockUser;
    }

    /**
     * Held as int after the constructor's narrowing; the setter takes an int directly.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
