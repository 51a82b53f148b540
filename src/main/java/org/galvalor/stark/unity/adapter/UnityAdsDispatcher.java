/*
 * Fans each Unity Ads listener event out to at most one interstitial callback and one reward
 * callback, held in two slots on one shared instance. That instance is the listener passed to
 * UnityAds.initialize, so every SDK event reaches both slots when both are set. Callbacks that
 * care about the placement must compare ids themselves. A session fills its slot in startLoad and
 * empties it in onDestroy, and a later set replaces the earlier callback.
 */
package org.galvalor.stark.unity.adapter;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Forwards Unity Ads events to the current interstitial and reward callbacks.
 */
public class UnityAdsDispatcher implements IUnityAdsExtendedListener {
    /**
     * Created lazily by getInstance, and the same object is handed to UnityAds.initialize from
     * every initialization path.
     */
    public static UnityAdsDispatcher instance;
    private InterstitialCallback interstitialCallback;
    private RewardCallback rewardCallback;

    public static UnityAdsDispatcher getInstance() {
        if (instance == null) {
            // The second null check, made under the class lock, stops two threads that both saw
            // null from building separate dispatchers.
            synchronized (UnityAdsDispatcher.class) {
                if (instance == null) {
                    instance = new UnityAdsDispatcher();
                }
            }
        }
        return instance;
    }

    public void setInterstitialCallback(InterstitialCallback interstitialCallback) {
        this.interstitialCallback = interstitialCallback;
    }

    public void setRewardCallback(RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    /**
     * Clears whichever callback is in the slot, even one registered by a newer session.
     */
    public void clearInterstitialCallback(){
        interstitialCallback = null;
    }

    public void clearRewardCallback(){
        rewardCallback = null;
    }

    /**
     * For every forwarded event the interstitial slot is called before the reward slot.
     */
    @Override
    public void onUnityAdsClick(String placementId) {
        if (interstitialCallback != null)
            interstitialCallback.onClick(placementId);
        if (rewardCallback != null)
            rewardCallback.onClick(placementId);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        if (interstitialCallback != null)
            interstitialCallback.onError(unityAdsError, message);
        if (rewardCallback != null)
            rewardCallback.onError(unityAdsError, message);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (interstitialCallback != null)
            interstitialCallback.onFinish(placementId, finishState);
        if (rewardCallback != null)
            rewardCallback.onFinish(placementId, finishState);
    }

    /**
     * Placement state changes are not forwarded, because sessions read the placement state
     * directly in startLoad.
     */
    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (interstitialCallback != null)
            interstitialCallback.onReady(placementId);
        if (rewardCallback != null)
            rewardCallback.onReady(placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (interstitialCallback != null)
            interstitialCallback.onStart(placementId);
        if (rewardCallback != null)
            rewardCallback.onStart(placementId);
    }
}
