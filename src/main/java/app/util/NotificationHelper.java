/*
 * Shows a notification through NotificationUtils, forwarding every argument and adding one flag
 * derived from the user's message-tip preference.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selsatec.android.NotificationUtils;

public class NotificationHelper {

    public static NotificationManager createNotificationManager(int id, Context ctx, Intent intent,
                                                                int smallIcon, String notificationTitle, String notificationContent, String newMsgTicker,
                                                                boolean canSound, boolean canShake) {

        // canDisable is the inverse of the stored setting: false when message tips are enabled,
        // true when they are off.
        boolean canDisable = !SharedPrefsUtils.getAppMessageTipEnabled(ctx);
        return NotificationUtils.showNotification(id, ctx,
                intent, smallIcon, notificationTitle, notificationContent,
                newMsgTicker, canSound, canShake, canDisable);
    }
}
