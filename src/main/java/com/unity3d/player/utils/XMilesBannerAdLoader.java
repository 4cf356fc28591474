/*
 * Shows a TopOn banner across the bottom of an Activity and reports its load, fill, error,
 * impression, click and close events to the SceneAdSdk tracker. The constructor builds the view,
 * attaches it to the content frame on the UI thread, starts loading, opens a tracking session and
 * hides the banner; showAd and hideAd then only toggle visibility. SDK callbacks drive the
 * reporting helpers, which share the session id, the latest ATAdInfo and three timestamps. Each
 * report is built by getAdTypeInfo, so its source fields appear only after the first show or
 * refresh has stored an ATAdInfo.
 */
package com.unity3d.player.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk;
import com.xmiles.sceneadsdk.base.services.IModuleSceneAdService;
import com.xmiles.sceneadsdk.base.services.ModuleService;
import com.xmiles.sceneadsdk.base.utils.device.Machine;
import com.xmiles.sceneadsdk.encode.EncodeUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XMilesBannerAdLoader implements ATBannerListener {

    private final String TAG = "XMilesBannerAdLoader:";

    private final Activity mActivity;
    private final ATBannerView mBannerView;
    private ATAdInfo mATAdInfo;

    private long adFillTime = 0;
    private long adShowTime = 0;
    private long adCloseTime = 0;
    /**
     * Maps a TopOn network firm id to a readable network name for the source_id field; ids not
     * listed are sent as their number in text, and some names appear under two ids.
     */
    private static final HashMap<Integer, String> topOnNetworkMaps = new HashMap<Integer, String>() {{
        put(1, "Facebook");
        put(2, "Admob");
        put(3, "InMobi");
        put(4, "Flurry");
        put(5, "AppLovin");
        put(6, "Mintegral");
        put(7, "Mopub");
        put(8, "腾讯广告（GDT）");
        put(9, "Chartboost");
        put(10, "Tapjoy");
        put(11, "IronSource");
        put(12, "Unity Ads");
        put(13, "Vungle");
        put(14, "AdColony");
        put(15, "Pangle");
        put(16, "聚量传媒");
        put(17, "Oneway");
        put(19, "金山云");
        put(21, "Appnext");
        put(22, "Baidu");
        put(23, "Nend");
        put(24, "Maio");
        put(25, "StartApp");
        put(26, "SuperAwesome");
        put(28, "快手");
        put(29, "Sigmob");
        put(32, "myTarget");
        put(36, "Ogury");
        put(35, "交叉推广（MyOffer）");
        put(37, "Fyber");
        put(39, "Huawei");
        put(40, "Helium");
        put(44, "Chartboost");
        put(45, "Kidoz");
        put(47, "AppLovin");
        put(50, "Pangle");
        put(66, "TopOn Adx");
        put(100364, "Yeahmobi");
    }};

    public XMilesBannerAdLoader(Activity activity, String placementId) {
        mBannerView = new ATBannerView(activity);
        mBannerView.setPlacementId(placementId);
        mActivity = activity;

        // The banner fills the screen width at a 6.4:1 ratio; a 1080-pixel-wide screen gives a
        // height of 1080 / 6.4 = 168.75, cast down to 168.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int) (width / 6.4f));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mBannerView.setLayoutParams(layoutParams);

        ViewGroup contentViewGroup = activity.findViewById(android.R.id.content);
        // View changes must run on the UI thread, and the listener is set before loadAd so that no
        // load callback is missed.
        activity.runOnUiThread(() -> {
            contentViewGroup.addView(mBannerView);
            mBannerView.setBannerAdListener(this);
            mBannerView.loadAd();

            // A fresh session id is created before any fill or error report can read it, so every
            // report from this loader shares one id.
            adRequestStaticsUpload();
            // The banner stays attached but invisible until showAd is called, so showing it needs
            // no new load.
            hideAd();
        });
    }

    public boolean isReady() {
        // Asks the SDK for the current status on each call instead of caching it.
        return mBannerView.checkAdStatus().isReady();
    }

    public boolean isLoading() {
        return mBannerView.checkAdStatus().isLoading();
    }

    public void loadAd() {
        mBannerView.loadAd();
    }

    public void showAd() {
        mActivity.runOnUiThread(() -> {
            // bringToFront draws the banner above views added to the content frame after it.
            mBannerView.bringToFront();
            mBannerView.setVisibility(View.VISIBLE);
        });
    }

    public void hideAd() {
        mActivity.runOnUiThread(() -> mBannerView.setVisibility(View.INVISIBLE));
    }

    @Override
    public void onBannerLoaded() {
        adFillStaticsUpload();
    }

    @Override
    public void onBannerFailed(AdError adError) {
        adErrorStaticsUpload(-1, adError.getDesc());
    }

    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {
        Log.d(TAG, "onBannerClicked");
        adClickStaticsUpload();
    }

    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {
        Log.d(TAG, "onBannerShow");
        // The stored ad info supplies the source, placement and eCPM fields for later reports.
        this.mATAdInfo = atAdInfo;
        adShowStaticsUpload();
    }

    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
        // Detaches the banner from its parent; nothing in this class adds it back, so showAd has
        // no visible effect after a close.
        if (mBannerView != null && mBannerView.getParent() != null) {
            ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
        adCloseStaticsUpload();
    }

    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
        Log.d(TAG, "onBannerAutoRefreshed");
        this.mATAdInfo = atAdInfo;
        // An auto refresh is reported as a new impression, and its show time becomes the new base
        // for the close duration.
        adShowStaticsUpload();
    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {
        Log.d(TAG, "onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
    }

    // ------- X-MILES 数据上报 ----------

    private String sessionId = "";

    private void adRequestStaticsUpload() {
        sessionId = newSessionId();
    }

    private void adFillStaticsUpload() {
        // The fill time becomes the start point for the take duration of the next impression
        // report.
        adFillTime = System.currentTimeMillis();

        JSONObject jsonObject = getAdTypeInfo();
        try {
            jsonObject.put("fill_count", 1);
        } catch (JSONException ignored) {
        }

        SceneAdSdk.track("Mustang_ad_unit_request", jsonObject);
    }

    /**
     * onBannerFailed always passes -1 as the code, and the SDK description goes in wrong_detail.
     */
    private void adErrorStaticsUpload(int code, String desc) {
        try {
            JSONObject jsonObject = getAdTypeInfo();
            jsonObject.put("wrong_code", code);
            jsonObject.put("wrong_detail", desc);
            jsonObject.put("fill_count", 0);
            SceneAdSdk.track("Mustang_ad_unit_request", jsonObject);
        } catch (JSONException ignored) {
        }
    }

    private void adShowStaticsUpload() {
        adShowTime = System.currentTimeMillis();

        JSONObject jsonObject = intergratAdSourceInfo();
        try {
            // take is milliseconds from fill to show; a fill at 1000 and a show at 1350 give 350.
            jsonObject.put("take", adShowTime - adFillTime);
        } catch (JSONException ignored) {
        }

        SceneAdSdk.track("Mustang_ad_impression", jsonObject);

    }

    private void adCloseStaticsUpload() {
        adCloseTime = System.currentTimeMillis();

        JSONObject jsonObject = intergratAdSourceInfo();
        try {
            // Measured from the latest show or auto refresh, not from the first impression.
            jsonObject.put("take", adCloseTime - adShowTime);
        } catch (JSONException ignored) {
        }
        SceneAdSdk.track("Mustang_ad_close", jsonObject);
    }

    private void adClickStaticsUpload() {

        JSONObject jsonObject = intergratAdSourceInfo();
        SceneAdSdk.track("Mustang_ad_click", jsonObject);
        JSON.parseObject(jsonObject.toString());
    }

    private JSONObject getAdTypeInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mediation", "TopOn");
            // These fixed fields identify every report as a TopOn banner and are sent even before
            // any ad info is known.
            jsonObject.put("ad_type", 3);
            jsonObject.put("ad_pos_type", "5");
            jsonObject.put("ad_type_name", "banner");
            jsonObject.put("session_id", sessionId);
            jsonObject.put("stg_type", "-1");
            jsonObject.put("unit_request_type", "0");
            jsonObject.put("ad_mode", "SDK广告");
            jsonObject.put("impression_type", "1");
            jsonObject.put("impression_order", 0);
            if (mATAdInfo != null) {
                int firmId = mATAdInfo.getNetworkFirmId();
                String sourceId = firmId + "";
                // A firm id of 15 is sent as "Pangle", while an unlisted id such as 99 is sent as
                // "99".
                if (topOnNetworkMaps.containsKey(firmId)) {
                    sourceId = topOnNetworkMaps.get(firmId);
                }
                jsonObject.put("source_id", sourceId);
                jsonObject.put("placement_id", mATAdInfo.getNetworkPlacementId());
                jsonObject.put("ad_ecpm_number", mATAdInfo.getEcpm());

                String topOnPlacementId = mATAdInfo.getTopOnPlacementId();
                // The TopOn placement id fills all three position fields.
                jsonObject.put("mediation_id", topOnPlacementId);
                jsonObject.put("adpos_id", topOnPlacementId);
                jsonObject.put("adpos_name", topOnPlacementId);
            }
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }

    private JSONObject intergratAdSourceInfo() {
        // Returns the same payload as getAdTypeInfo, so impression, click and close reports carry
        // the same fields as request reports.
        return getAdTypeInfo();
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Static, so a session id can be made without a loader; it hashes the Android id with a random
     * UUID, wall-clock time and elapsed nanoseconds.
     */
    public static String newSessionId() {
        String deviceId = "";
        try {
            deviceId = Machine.getDeviceAndroidId(ModuleService.getService(IModuleSceneAdService.class).getApplication());
        } catch (Exception ignored) {
        }
        return EncodeUtils.getMD5(deviceId + UUID.randomUUID().toString() + System.currentTimeMillis() + SystemClock.elapsedRealtimeNanos());
    }
}
