/*
 * Stand-in for the Vungle SDK 6.x, an ad service that is not served. Only the members the
 * adapters call; what the ad server and the viewer do is set by tests and the example.
 */
package com.vungle.warren;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static final Set<String> playable = new HashSet<>();
    private static final Map<String, Throwable> failures = new HashMap<>();
    private static boolean initialized;
    private static Consent consent;
    private static boolean viewCompleted = true;
    private static boolean viewClicked;

    private Vungle() {
    }

    /** An empty app id fails the init. */
    public static synchronized void init(String appId, Context context, InitCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onError(new VungleException(0));
            return;
        }
        // In this stub init succeeds at once on the calling thread, unlike the Vungle SDK, which
        // initializes in the background and calls back later.
        initialized = true;
        callback.onSuccess();
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * This stub ignores the consent message version, unlike the Vungle SDK, which keeps it for
     * getConsentMessageVersion.
     */
    public static synchronized void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
    }

    /** The consent last set. */
    public static synchronized Consent getConsentStatus() {
        return consent;
    }

    /** Before init a load fails with code 9; else the placement becomes playable. */
    public static synchronized void loadAd(String placementId, LoadAdCallback callback) {
        if (!initialized) {
            callback.onError(placementId, new VungleException(9));
        } else if (failures.containsKey(placementId)) {
            callback.onError(placementId, failures.get(placementId));
        } else {
            playable.add(placementId);
            callback.onAdLoad(placementId);
        }
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return initialized && playable.contains(placementId);
    }

    /** Plays the ad once, ending with what the viewer did. */
    public static synchronized void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (failures.containsKey(placementId)) {
            callback.onError(placementId, failures.get(placementId));
        } else if (playable.remove(placementId)) {
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, viewCompleted, viewClicked);
        }
    }

    /** Loads and plays of the placement fail with this from now on. */
    public static synchronized void failWith(String placementId, Throwable failure) {
        failures.put(placementId, failure);
    }

    /** What the viewer does in each later play. */
    public static synchronized void setViewerAction(boolean completed, boolean clicked) {
        viewCompleted = completed;
        viewClicked = clicked;
    }

    /** Back to a fresh process: uninitialized, nothing loaded, no consent. */
    public static synchronized void reset() {
        playable.clear();
        failures.clear();
        initialized = false;
        consent = null;
        viewCompleted = true;
        viewClicked = false;
    }
}
