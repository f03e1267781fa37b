/*
 * Carries one message between ChatDatabase and the chat list as twelve text fields with a getter
 * and setter each; nothing is parsed or checked here, so times stay in the text they were stored
 * as.
 */
package com.lantelix.tv;

/**
 * One chat message: a row of ChatDatabase's message table, all values kept as text.
 */
public class MessageGroupModel {
    private String groupId;
    private String messageId;
    /**
     * fromId is compared with the current user id to place a message on the right or the left.
     */
    private String fromId;
    private String fromName;
    private String fromImage;
    private String toId;
    private String toName;
    private String toImage;
    /**
     * sentAt goes into the time label as is, so whatever text it holds is what the row shows.
     */
    private String sentAt;
    /**
     * ChatNewAdapter reads "images" and "gif" as pictures, "audio" as a voice note and any other
     * value, null included, as text.
     */
    private String type;
    /**
     * A text message's words, an image's URL, or for a GIF the id placed between the adapter's GIF
     * base URL and suffix.
     */
    private String messageBody;
    /**
     * Kept as text; this class never turns it into a number.
     */
    private String timestampLong;

    /**
     * Leaves every field null for code that fills the message through the setters.
     */
    public MessageGroupModel() {
    }

    public MessageGroupModel(String groupId, String messageId, String fromId, String fromName, String fromImage, String toId,
                             String toName, String toImage, String sentAt, String type, String messageBody, String timestampLong) {
        this.groupId = groupId;
        this.messageId = messageId;
        this.fromId = fromId;
        this.fromName = fromName;
        this.fromImage = fromImage;
        this.toId = toId;
        this.toName = toName;
        this.toImage = toImage;
        this.sentAt = sentAt;
        this.type = type;
        this.messageBody = messageBody;
        this.timestampLong = timestampLong;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public String getSentAt() {
        return sentAt;
    }

    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getTimestampLong() {
        return timestampLong;
    }

    public void setTimestampLong(String timestampLong) {
        this.timestampLong = timestampLong;
    }
}
