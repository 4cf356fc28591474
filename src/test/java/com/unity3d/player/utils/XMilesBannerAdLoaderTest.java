/*
 * Checks the banner loader under Robolectric against stub SDKs: where the banner is placed and how
 * big it is, its visibility on show and hide, and the events it reports. Events are read back from
 * the log, because the stub SceneAdSdk.track writes each one as a line tagged SceneAdSdk: the
 * event name, a space, then the JSON properties. A load completes only when the main looper is
 * idled, since the stub banner view posts its answer there. So tests idle it before they check
 * readiness or fill reports.
 */
package com.unity3d.player.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XMilesBannerAdLoaderTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    /** The properties of each SceneAdSdk.track call for this event, oldest first. */
    private static List<JSONObject> events(String event) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SceneAdSdk")) {
            // Matching the name plus a space keeps out events whose names merely start with this
            // one, and substring then strips that prefix to leave the JSON text.
            if (item.msg.startsWith(event + " ")) {
                events.add(new JSONObject(item.msg.substring(event.length() + 1)));
            }
        }
        return events;
    }

    private static JSONObject last(String event) throws Exception {
        List<JSONObject> events = events(event);
        // With no such event logged this is get(-1), which throws IndexOutOfBoundsException and
        // fails the test.
        return events.get(events.size() - 1);
    }

    private XMilesBannerAdLoader loaded(String placementId) {
        XMilesBannerAdLoader loader = new XMilesBannerAdLoader(activity, placementId);
        // Draining the looper runs the stub's posted load answer, so the first load has finished,
        // filled or failed, by the time this returns.
        shadowOf(getMainLooper()).idle();
        return loader;
    }

    @Test
    public void createPlacesHiddenBannerAndReportsFill() throws Exception {
        XMilesBannerAdLoader loader = new XMilesBannerAdLoader(activity, "b1");
        // This runs before any idling: the banner must already be in the content view, hidden, as
        // soon as the constructor returns.
        View banner = content.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, params.width);
        // Height keeps a 6.4:1 ratio to the screen width; for example, a 480-pixel width gives
        // (int) 75.0 = 75.
        assertEquals((int) (width / 6.4f), params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params.gravity);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        shadowOf(getMainLooper()).idle();
        assertTrue(loader.isReady());
        assertFalse(loader.isLoading());
        List<JSONObject> requests = events("Mustang_ad_unit_request");
        assertEquals(1, requests.size());
        assertEquals(1, requests.get(0).getInt("fill_count"));
        assertEquals(loader.getSessionId(), requests.get(0).getString("session_id"));
        // The fill report is expected to carry no source_id, unlike the impression and click
        // events below.
        assertFalse(requests.get(0).has("source_id"));
    }

    @Test
    public void failedLoadReportsSdkDescription() throws Exception {
        // An empty placement makes the stub's load fail with code "4001". The loader is expected
        // to report -1 as wrong_code but pass the SDK's description through as wrong_detail.
        loaded("");
        JSONObject request = last("Mustang_ad_unit_request");
        assertEquals(0, request.getInt("fill_count"));
        assertEquals(-1, request.getInt("wrong_code"));
        assertEquals("placement id is empty", request.getString("wrong_detail"));
    }

    @Test
    public void reloadIsLoadingUntilItFillsAgain() throws Exception {
        XMilesBannerAdLoader loader = loaded("b1");
        loader.loadAd();
        // The reload's posted answer has not run yet, so the stub still reports loading.
        assertTrue(loader.isLoading());
        shadowOf(getMainLooper()).idle();
        assertTrue(loader.isReady());
        assertFalse(loader.isLoading());
        assertEquals(2, events("Mustang_ad_unit_request").size());
        // The second request keeps the same session id, so a reload does not start a new session.
        assertEquals(loader.getSessionId(), last("Mustang_ad_unit_request").getString("session_id"));
    }

    @Test
    public void showBringsBannerToFrontAndHideHidesIt() {
        XMilesBannerAdLoader loader = loaded("b1");
        View banner = content.getChildAt(0);
        // This view is added after the banner and covers it, until showAd moves the banner to the
        // last child position, which a FrameLayout draws on top.
        content.addView(new View(activity));
        loader.showAd();
        assertSame(banner, content.getChildAt(content.getChildCount() - 1));
        assertEquals(View.VISIBLE, banner.getVisibility());
        loader.hideAd();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void impressionsAndClicksReportTheLatestNetwork() throws Exception {
        XMilesBannerAdLoader loader = loaded("b1");
        loader.onBannerShow(new ATAdInfo(15, "p1", 1.5, "b1"));
        JSONObject impression = last("Mustang_ad_impression");
        // Firm id 15 is expected to be reported by the name Pangle, while id 999 below is reported
        // as the text "999".
        assertEquals("Pangle", impression.getString("source_id"));
        assertEquals("p1", impression.getString("placement_id"));
        assertEquals(1.5, impression.getDouble("ad_ecpm_number"), 0);
        // The TopOn placement id fills mediation_id and both adpos fields.
        assertEquals("b1", impression.getString("mediation_id"));
        assertEquals("b1", impression.getString("adpos_id"));
        assertEquals("b1", impression.getString("adpos_name"));
        assertEquals(loader.getSessionId(), impression.getString("session_id"));

        ATAdInfo refreshed = new ATAdInfo(999, "p2", 2, "b1");
        // An auto-refresh is reported as another impression, carrying the refreshed ad's network.
        loader.onBannerAutoRefreshed(refreshed);
        assertEquals("999", last("Mustang_ad_impression").getString("source_id"));
        loader.onBannerClicked(refreshed);
        assertEquals("999", last("Mustang_ad_click").getString("source_id"));
    }

    @Test
    public void closeRemovesBannerAndReportsClose() throws Exception {
        XMilesBannerAdLoader loader = loaded("b1");
        ATAdInfo info = new ATAdInfo(8, "p1", 1, "b1");
        loader.onBannerShow(info);
        loader.onBannerClose(info);
        // Closing is expected to remove the banner from the content view entirely, not just hide
        // it.
        assertEquals(0, content.getChildCount());
        assertEquals("腾讯广告（GDT）", last("Mustang_ad_close").getString("source_id"));
        // A second close, after the banner is already removed, must not throw and is reported
        // again.
        loader.onBannerClose(info);
        assertEquals(2, events("Mustang_ad_close").size());
    }

    @Test
    public void sessionIdsAreFreshMd5Keys() {
        String sessionId = XMilesBannerAdLoader.newSessionId();
        // A session id is 32 lowercase hex digits, the form of an MD5 hex digest, and two calls
        // must give different ids.
        assertTrue(sessionId.matches("[0-9a-f]{32}"));
        assertNotEquals(sessionId, XMilesBannerAdLoader.newSessionId());
    }
}
