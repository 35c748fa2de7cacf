package app.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Vibration Helper
 */
public class VibrationHelper {
    private static Vibrator vibrator = null;//震动

    /**
     * With haptic feedback enabled, feedback happens only when performHaptic is true. Otherwise
     * the Vibrator runs for 20 ms whatever performHaptic is.
     */
    public static void vibrate(Context context, View view, boolean performHaptic) {
        if (view.isHapticFeedbackEnabled()) {
            // performHapticFeedback. 方法中的参数是需要触发Haptic 时候的参数类型
            if (performHaptic) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        } else {
            // 未开启触感反馈时，使用振动器来做震动
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
        }
    }
}
