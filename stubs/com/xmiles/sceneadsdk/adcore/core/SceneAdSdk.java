// Stand-in for the XMiles SDK's event upload: each event is one log line, tag SceneAdSdk.
package com.xmiles.sceneadsdk.adcore.core;

import android.util.Log;

import org.json.JSONObject;

public class SceneAdSdk {

    public static void track(String event, JSONObject properties) {
        Log.i("SceneAdSdk", event + " " + properties);
    }
}
