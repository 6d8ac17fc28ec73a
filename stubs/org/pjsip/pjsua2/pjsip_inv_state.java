package org.pjsip.pjsua2;

/**
 * Stand-in for PJSIP's pjsip_inv_state (the SIP stack, native telephony code): the states of a
 * call's INVITE session, by their numbers.
 */
public enum pjsip_inv_state {
    PJSIP_INV_STATE_NULL,
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_INCOMING,
    PJSIP_INV_STATE_EARLY,
    PJSIP_INV_STATE_CONNECTING,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED;

    public final int swigValue() {
        return ordinal();
    }

    public static pjsip_inv_state swigToEnum(int swigValue) {
        if (swigValue < 0 || swigValue >= values().length) {
            throw new IllegalArgumentException("No enum " + pjsip_inv_state.class + " with value " + swigValue);
        }
        return values()[swigValue];
    }
}
