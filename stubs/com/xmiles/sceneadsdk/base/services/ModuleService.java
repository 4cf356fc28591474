// Stand-in for the XMiles SDK's service registry: its one service answers with the running application.
package com.xmiles.sceneadsdk.base.services;

import android.app.ActivityThread;

public class ModuleService {

    public static <T> T getService(Class<T> serviceClass) {
        IModuleSceneAdService service = ActivityThread::currentApplication;
        return serviceClass.cast(service);
    }
}
