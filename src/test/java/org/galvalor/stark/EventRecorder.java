/*
 * Records, in arrival order, the callbacks an adapter sends to the app's listener as plain strings
 * such as "loaded" or "failed NETWORK_NO_FILL", and keeps the last loaded ad so a test can show
 * it. Both load callbacks write the same field, so each instance serves one adapter.
 */
package org.galvalor.stark;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.core.interstitial.InterstitialListener;
import org.galvalor.stark.core.reward.BaseRewardAd;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.openapi.RewardTerm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's listener in the tests: records every event in order, and the ad that loaded. */
public class EventRecorder implements InterstitialListener, RewardListener {
    /**
     * A CopyOnWriteArrayList lets callbacks append from any thread while the test thread reads or
     * clears the list. Tests compare it whole with asList(...).
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile BaseAd<?> ad;

    @Override
    public void onAdLoaded(BaseInterstitialAd<?> ad) {
        this.ad = ad;
        events.add("loaded");
    }

    @Override
    public void onAdLoaded(BaseRewardAd<?> ad) {
        this.ad = ad;
        events.add("loaded");
    }

    @Override
    public void onAdLoadFailed(AdErrorCode code) {
        events.add("failed " + code);
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdDismissed() {
        events.add("dismissed");
    }

    @Override
    public void onRewarded(RewardTerm term) {
        events.add("rewarded");
    }
}
