package com.welsafen.magis.service.firebase;

/**
 * The push notifications of the app. The message list sets the two flags to 0 while it is in
 * front and to 1 when it leaves.
 */
public class NotificationsReceiver {

    public static int SMS_SOUND_DISABLE = 1;
    public static int SMS_VIBRATION_DISABLE = 1;
}
