/*
 * Stand-in for the Unity Ads SDK 3.x, an ad service that is not served. Only the members the
 * adapters call; placement states stand for the ad server's answer and are set by tests and
 * the example.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

public final class UnityAds {

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum PlacementState {
        READY,
        WAITING,
        NOT_AVAILABLE,
        NO_FILL
    }

    private static final Map<String, PlacementState> placements = new HashMap<>();
    private static IUnityAdsExtendedListener listener;
    private static String gameId;
    private static boolean initialized;

    private UnityAds() {
    }

    /** An empty game id is reported as an error and leaves the SDK uninitialized. */
    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsExtendedListener listener) {
        UnityAds.listener = listener;
        if (TextUtils.isEmpty(gameId)) {
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty");
            return;
        }
        UnityAds.gameId = gameId;
        initialized = true;
        for (Map.Entry<String, PlacementState> placement : new HashMap<>(placements).entrySet()) {
            if (placement.getValue() == PlacementState.READY) {
                listener.onUnityAdsReady(placement.getKey());
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isReady(String placementId) {
        return initialized && getPlacementState(placementId) == PlacementState.READY;
    }

    public static synchronized PlacementState getPlacementState(String placementId) {
        PlacementState state = placements.get(placementId);
        return state == null ? PlacementState.NOT_AVAILABLE : state;
    }

    /** Plays the ready placement to the end. */
    public static synchronized void show(Activity activity, String placementId) {
        // Here show is synchronous and plays every ready placement to COMPLETED without ever
        // reporting a click. The Unity Ads SDK instead opens a full-screen ad and reports the
        // start, clicks and finish state later.
        if (isReady(placementId)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }

    /** The ad server's answer for a placement; once initialized, READY is announced. */
    public static synchronized void setPlacementState(String placementId, PlacementState state) {
        PlacementState old = getPlacementState(placementId);
        placements.put(placementId, state);
        // Only a change to READY is announced here, and onUnityAdsPlacementStateChanged is never
        // called. The Unity Ads SDK reports state changes through that callback.
        if (initialized && old != state && state == PlacementState.READY) {
            listener.onUnityAdsReady(placementId);
        }
    }

    /** The game id that the SDK was initialized with. */
    public static synchronized String getGameId() {
        return gameId;
    }

    /** Back to a fresh process: uninitialized, with no placements. */
    public static synchronized void reset() {
        placements.clear();
        listener = null;
        gameId = null;
        initialized = false;
    }
}
