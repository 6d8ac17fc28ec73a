/*
 * Plain data holder for one row of the CALL_LOG table. LogCallDao copies it to and from the
 * database one field per column, in the field order below. The no-argument constructor leaves id
 * null, which LogCallDao treats as a row not yet inserted.
 */
package com.welsafen.magis.data;

/**
 * One entry of the call log of a user: the other number, its name, the kind of call
 * (DialerActivity.*_CALL_LOG) and whether the user has seen it.
 */
public class CallLog {

    /**
     * Null until LogCallDao inserts the row. After the insert it holds the row id that the
     * database assigned.
     */
    private Long id;
    private int toUserId;
    private String callNumber;
    private String callerName;
    /**
     * An int code rather than a boolean. LogCallDao writes it unchanged into INCOMING_CALL and
     * reads it back with getInt.
     */
    private int incomingCall;
    private long timeStamp;
    /**
     * Kept in the database as 1 for true and 0 for false.
     */
    private boolean logViewed;

    public CallLog() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public int getIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(int incomingCall) {
        this.incomingCall = incomingCall;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean getLogViewed() {
        return logViewed;
    }

    public void setLogViewed(boolean logViewed) {
        this.logViewed = logViewed;
    }
}
