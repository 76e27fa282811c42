/*
 * Plain stand-in for the Unity Ads SDK: a loaded placement becomes ready, show logs a ready one
 * as shown and finishes it as completed. A placement's callbacks go to the listener of the
 * initialize that came before its load. Callbacks come later, on the main thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final Map<String, IUnityAdsListener> listeners = new HashMap<>();
    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
    }

    public static void load(final String placementId) {
        final IUnityAdsListener placementListener = listener;
        listeners.put(placementId, placementListener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.add(placementId);
                placementListener.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener placementListener = listeners.containsKey(placementId) ? listeners.get(placementId) : listener;
        final boolean shown = ready.remove(placementId);
        if (shown) {
            Log.i("UnityAds", "placement shown: " + placementId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    placementListener.onUnityAdsStart(placementId);
                    placementListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                } else {
                    placementListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
                }
            }
        });
    }
}
