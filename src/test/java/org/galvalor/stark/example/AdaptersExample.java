/*
 * Drives the two Unity adapters and the two Vungle adapters through the calls the stark SDK makes
 * (init, initActivity and loadAd) and prints every event each adapter reports back. The listener
 * shows each ad as soon as it loads. Those shows run only when the main looper is idled, and each
 * adapter is destroyed before the next one starts. The Unity placements are marked ready up front,
 * so their loads can complete.
 */
package org.galvalor.stark.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.unity3d.ads.UnityAds;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdParameter;
import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.core.interstitial.InterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialParameter;
import org.galvalor.stark.core.reward.BaseRewardAd;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.core.reward.RewardParameter;
import org.galvalor.stark.openapi.ActivityTracker;
import org.galvalor.stark.openapi.PrivacyConsent;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.unity.adapter.UnityInterstitial;
import org.galvalor.stark.unity.adapter.UnityRewardAd;
import org.galvalor.stark.vungle.adapter.VungleInterstitial;
import org.galvalor.stark.vungle.adapter.VungleRewardAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's example (README.md): does the stark SDK's part for the four adapters, on the
 * stand-ins in stubs/, and prints what each adapter reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The tracker is created before the activity is set up, the same order UnityAdaptersTest
        // uses. The adapter tests show that a load fails with CONTEXT_ERROR when no activity is
        // resumed, and setup() leaves this activity resumed.
        ActivityTracker.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is set before any adapter initializes. The tests show each SDK is initialized
        // once and keeps the consent it saw at that time.
        PrivacyConsent.setGranted(true);

        // What the ad servers answer: Unity has both units filled; Vungle fills every unit it is asked for.
        UnityAds.setPlacementState("unity-interstitial", UnityAds.PlacementState.READY);
        UnityAds.setPlacementState("unity-rewarded", UnityAds.PlacementState.READY);

        // Both Unity adapters share the one UnityAds state, so the reward's init finds Unity Ads
        // already initialized.
        run(new UnityInterstitial(), activity, new InterstitialParameter("unity-interstitial"));
        run(new UnityRewardAd(), activity, new RewardParameter("unity-rewarded"));
        run(new VungleInterstitial(), activity, new InterstitialParameter("vungle-interstitial"));
        run(new VungleRewardAd(), activity, new RewardParameter("vungle-rewarded"));
    }

    /**
     * For the Unity interstitial the printed lines are: the tags line, then "loaded unit
     * unity-interstitial" with isAdLoaded true, then "shown" and "dismissed" once the looper
     * idles. A reward adapter adds "rewarded" before "dismissed", as the adapter tests expect.
     */
    private static void run(BaseCustomNetWork adapter, Activity activity, AdParameter parameter) {
        String name = adapter.getClass().getSimpleName();
        System.out.println(name + ": source tag " + adapter.getSourceTag() + ", parse tag "
                + adapter.getSourceParseTag() + ", isSupport " + adapter.isSupport());
        adapter.init(activity.getApplication());
        adapter.initActivity(activity);
        adapter.loadAd(activity, parameter, new PrintingListener(name));
        // The shows are posted to the main looper. Without idling it they would not run before
        // destroy, and only "loaded" would be printed.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.destroy();
    }

    /** Prints every event; shows the ad once it is loaded. */
    private static class PrintingListener implements InterstitialListener, RewardListener {
        private final String name;

        PrintingListener(String name) {
            this.name = name;
        }

        private void print(String event) {
            System.out.println("  " + name + ": " + event);
        }

        @Override
        public void onAdLoaded(BaseInterstitialAd<?> ad) {
            loaded(ad);
        }

        @Override
        public void onAdLoaded(BaseRewardAd<?> ad) {
            loaded(ad);
        }

        private void loaded(BaseAd<?> ad) {
            print("loaded unit " + ad.getUnitId() + ", isAdLoaded " + ad.isAdLoaded());
            ad.showAd();
        }

        @Override
        public void onAdLoadFailed(AdErrorCode code) {
            print("load failed: " + code);
        }

        @Override
        public void onAdShown() {
            print("shown");
        }

        @Override
        public void onAdClicked() {
            print("clicked");
        }

        @Override
        public void onAdDismissed() {
            print("dismissed");
        }

        @Override
        public void onRewarded(RewardTerm term) {
            print("rewarded");
        }
    }
}
