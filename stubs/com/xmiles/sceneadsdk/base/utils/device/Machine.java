// Stand-in for the XMiles SDK's device helper: reads Settings.Secure.ANDROID_ID.
package com.xmiles.sceneadsdk.base.utils.device;

import android.content.Context;
import android.provider.Settings;

public class Machine {

    public static String getDeviceAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
