package com.lantelix.tv;

/**
 * The block state of one conversation as a user-groups entry holds it (blockUser, isBlocked,
 * readTill, recieverId), each kept as the text the database value turns into.
 */
public class BlockStatus {
    private final String blockUser;
    private final String isBlocked;
    private final String readTill;
    private final String recieverId;

    public BlockStatus(String blockUser, String isBlocked, String readTill, String recieverId) {
        this.blockUser = blockUser;
        this.isBlocked = isBlocked;
        this.readTill = readTill;
        this.recieverId = recieverId;
    }

    public String getBlockUser() {
        return blockUser;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public String getReadTill() {
        return readTill;
    }

    public String getRecieverId() {
        return recieverId;
    }

    public String getReceiverId() {
        return recieverId;
    }
}
