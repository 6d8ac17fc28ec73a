package com.welsafen.magis.broadcast;

/**
 * The state of the SIP telephony that the call screens and services share.
 */
public class CallState {

    /** True while a SIP call to this user rings or is being answered. */
    public static boolean SIP_INCOMING_CALL;

    /** True once the SIP stack runs with the user's account. */
    public static boolean SIP_STACK_STARTED;
}
