package org.galvalor.stark.unity.adapter;

import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.core.reward.BaseRewardAd;

/**
 * Ads currently being shown, used to route Unity Ads show callbacks.
 */
public class AdHolder {

    /**
     * Set in showAd just before UnityAds.show. Only one of each kind is held.
     */
    public static BaseRewardAd rewardAd;
    public static BaseInterstitialAd interstitialAd;
}
