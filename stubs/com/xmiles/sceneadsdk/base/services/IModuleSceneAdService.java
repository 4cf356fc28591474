// Stand-in for the XMiles SDK's service that hands out the application.
package com.xmiles.sceneadsdk.base.services;

import android.app.Application;

public interface IModuleSceneAdService {
    Application getApplication();
}
