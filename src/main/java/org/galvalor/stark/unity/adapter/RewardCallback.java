/*
 * Receives Unity Ads events that UnityAdsDispatcher forwards for the rewarded session, with the
 * same methods as InterstitialCallback.
 */
package org.galvalor.stark.unity.adapter;

import com.unity3d.ads.UnityAds;

public interface RewardCallback {
    void onError(UnityAds.UnityAdsError error, String message);

    void onReady(String placementId);

    void onFinish(String placementId, UnityAds.FinishState finishState);

    void onStart(String placementId);

    void onClick(String placementId);
}
