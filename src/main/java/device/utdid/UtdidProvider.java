/*
 * Returns whatever UTDevice.getUtdid gives for the given context.
 */
package device.utdid;

import android.content.Context;

import com.ta.utdid2.device.UTDevice;

public class UtdidProvider {
    public static String getUtdid(Context context) {
        return UTDevice.getUtdid(context);
    }

}
