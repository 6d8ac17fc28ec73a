/*
 * Holds one news message as plain fields with getters and setters, persisted by NewsMessageDao,
 * with no logic of its own. The id stays null until the row is inserted. Primitive fields default
 * to 0 or false, and every string field may be null.
 */
package com.welsafen.magis.data;

/**
 * One news message sent to a user; news of one sender share the conversation id.
 */
public class NewsMessage {

    private Long id;
    /**
     * Primitive, so a message always has a user id, which is 0 if it was never set.
     */
    private long userId;
    private int convId;
    private String fromUser;
    private String toUser;
    private String toUserName;
    private String message;
    /**
     * A long that is stored as is; this class assigns it no unit or time zone.
     */
    private long timeStamp;
    private String type;
    private String pictureUri;
    /**
     * Both flags start false on a new message and are saved as 1 or 0.
     */
    private boolean viewed;
    private boolean opened;

    public NewsMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getConvId() {
        return convId;
    }

    public void setConvId(int convId) {
        this.convId = convId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public boolean getViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean getOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
