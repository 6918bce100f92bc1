/*
 * Plays the device's default notification sound once. Any exception, such as a null Ringtone when
 * none can be resolved, is passed to Logger.logException with the tag below and swallowed.
 */
package net.fenmetor.hackguardenterprise.launch.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import net.fenmetor.hackguardenterprise.log.Logger;

public class NotificationPlayer {

    private static String TAG = "NotificationManager";

    public static void playNotificationSound(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
