/*
 * Runs the banner loader once, the way the Unity player would. The activity is built on the main
 * thread and the loader is created on a separate script thread. The main looper is then drained so
 * that the stub banner's posted load answer runs. It prints the loader's state and the banner's
 * visibility after showAd and after hideAd, and asserts nothing.
 */
package com.unity3d.player.utils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity player's part: the game's activity, and a script thread that creates the loader
 * and calls it. Run it with: mvn -q test -Dtest=BannerExample -Dplacement=PLACEMENT_ID
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XMilesBannerAdLoader[] loader = new XMilesBannerAdLoader[1];
        // The placement comes from the -Dplacement system property. With none given it is empty,
        // and the stub banner answers that with a failed load.
        Thread script = new Thread(() -> loader[0] = new XMilesBannerAdLoader(activity, System.getProperty("placement", "")));
        script.start();
        // join makes the constructor finish first, so anything it posted is already queued when
        // the looper is idled.
        script.join();
        shadowOf(getMainLooper()).idle();

        // The banner is taken as the content view's first child, which the loader is expected to
        // have added there.
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("isReady " + loader[0].isReady() + ", isLoading " + loader[0].isLoading()
                + ", session " + loader[0].getSessionId());
        loader[0].showAd();
        System.out.println("after showAd visible " + (banner.getVisibility() == View.VISIBLE));
        loader[0].hideAd();
        System.out.println("after hideAd visible " + (banner.getVisibility() == View.VISIBLE));
    }
}
