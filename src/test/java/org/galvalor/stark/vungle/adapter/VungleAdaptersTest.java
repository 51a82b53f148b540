/*
 * Checks the Vungle interstitial and rewarded adapters against a Vungle SDK whose answers the
 * tests set. It covers background start-up and consent, loads, how load and play errors become
 * stark codes, the loaders each adapter keeps, shows on the main looper, and destroy. setUp resets
 * Vungle and turns consent off, so each test starts uninitialized and opted out unless it grants
 * consent. Loads go through the application context, and shows run only when the main looper is
 * idled.
 */
package org.galvalor.stark.vungle.adapter;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import bolts.Task;

import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.galvalor.stark.EventRecorder;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.InterstitialParameter;
import org.galvalor.stark.core.reward.RewardParameter;
import org.galvalor.stark.openapi.PrivacyConsent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class VungleAdaptersTest {
    private static final String INTERSTITIAL = "interstitial-unit";
    private static final String REWARD = "reward-unit";

    private Application app;
    private final VungleInterstitial interstitial = new VungleInterstitial();
    private final VungleRewardAd reward = new VungleRewardAd();
    private final EventRecorder interstitialEvents = new EventRecorder();
    private final EventRecorder rewardEvents = new EventRecorder();

    @Before
    public void setUp() {
        Vungle.reset();
        PrivacyConsent.setGranted(false);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the adapter's init and waits, at most five seconds, for its background task to end. */
    private void initAndWait(BaseCustomNetWork adapter) throws InterruptedException {
        // The adapter's start-up runs on the Bolts background executor, which is cast here to
        // ThreadPoolExecutor to read its completed-task count.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        long done = background.getCompletedTaskCount();
        adapter.init(app);
        long deadline = System.currentTimeMillis() + 5000;
        // The wait ends when any one more task has completed, not necessarily the init's, or after
        // the five seconds with no error. The assertions that follow then catch an init that never
        // ran.
        while (background.getCompletedTaskCount() == done && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
    }

    private void loadInterstitial() {
        interstitial.loadAd(app, new InterstitialParameter(INTERSTITIAL), interstitialEvents);
    }

    private void loadReward() {
        reward.loadAd(app, new RewardParameter(REWARD), rewardEvents);
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpInitializesInTheBackgroundAndSetsConsent() throws InterruptedException {
        PrivacyConsent.setGranted(true);
        initAndWait(interstitial);

        assertTrue(Vungle.isInitialized());
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
    }

    @Test
    public void startUpOptsOutWithoutConsentAndInitializesOnce() throws InterruptedException {
        initAndWait(reward);
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());

        PrivacyConsent.setGranted(true);
        // A second start-up after consent is granted leaves OPTED_OUT, which shows the SDK is
        // initialized only once.
        initAndWait(interstitial);
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
    }

    @Test
    public void interstitialLoadsWhenTheSdkServesItsUnit() throws InterruptedException {
        initAndWait(interstitial);
        // No unit is set up beforehand, yet the load is expected to complete synchronously.
        loadInterstitial();

        assertEquals(asList("loaded"), interstitialEvents.events);
        assertTrue(interstitialEvents.ad.isAdLoaded());
    }

    @Test
    public void rewardLoadsWhenTheSdkServesItsUnit() throws InterruptedException {
        initAndWait(reward);
        loadReward();

        assertEquals(asList("loaded"), rewardEvents.events);
        assertTrue(rewardEvents.ad.isAdLoaded());
    }

    @Test
    public void loadsInitializeTheSdkAndSetConsentFirst() {
        PrivacyConsent.setGranted(true);
        // Without initAndWait the load itself initializes the SDK. The assertions right after it
        // expect the SDK initialized, consent set and "loaded" reported, with no wait.
        loadInterstitial();
        assertTrue(Vungle.isInitialized());
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
        assertEquals(asList("loaded"), interstitialEvents.events);

        // Reset makes the reward's load initialize the SDK again, this time opting out.
        Vungle.reset();
        PrivacyConsent.setGranted(false);
        loadReward();
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
        assertEquals(asList("loaded"), rewardEvents.events);
    }

    /** Without an app key the SDK's init fails, and so do the loads that wait on it. */
    @Test
    public void loadsFailWhenTheSdkCannotInitialize() {
        // Only the package name is changed, and the test expects that alone to leave no app key.
        Context unknownApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        interstitial.loadAd(unknownApp, new InterstitialParameter(INTERSTITIAL), interstitialEvents);
        reward.loadAd(unknownApp, new RewardParameter(REWARD), rewardEvents);

        assertEquals(asList("failed AD_SOURCE_NOT_INIT"), interstitialEvents.events);
        assertEquals(asList("failed AD_SOURCE_NOT_INIT"), rewardEvents.events);
    }

    @Test
    public void loadErrorsAreMappedToStarkCodes() {
        // These pair by position with expected. Code 1 expects NETWORK_NO_FILL, 0 expects
        // NETWORK_INVALID_PARAMETER, 8 expects LOAD_TOO_FREQUENTLY and 9 expects
        // AD_SOURCE_NOT_INIT, while 2, 5 and a non-Vungle exception all expect UNSPECIFIED.
        Throwable[] errors = {new VungleException(1), new VungleException(0), new VungleException(8),
                new VungleException(9), new VungleException(2), new VungleException(5), new IllegalStateException()};
        List<String> expected = asList("failed NETWORK_NO_FILL", "failed NETWORK_INVALID_PARAMETER",
                "failed LOAD_TOO_FREQUENTLY", "failed AD_SOURCE_NOT_INIT", "failed UNSPECIFIED", "failed UNSPECIFIED",
                "failed UNSPECIFIED");
        for (Throwable error : errors) {
            // The failure is set for both units before each pair of loads. Each load adds exactly
            // one entry, which keeps the lists aligned with the errors.
            Vungle.failWith(INTERSTITIAL, error);
            Vungle.failWith(REWARD, error);
            loadInterstitial();
            loadReward();
        }
        assertEquals(expected, interstitialEvents.events);
        assertEquals(expected, rewardEvents.events);
    }

    /** The interstitial's first request stays in effect; each rewarded request gets its own loader. */
    @Test
    public void interstitialKeepsItsFirstLoaderAndRewardsGetANewOne() {
        EventRecorder second = new EventRecorder();
        loadInterstitial();
        // The second request goes to the first loader, so the first recorder gets a second
        // "loaded" and the new recorder gets nothing.
        interstitial.loadAd(app, new InterstitialParameter("other-unit"), second);
        assertEquals(asList("loaded", "loaded"), interstitialEvents.events);
        assertEquals(emptyList(), second.events);

        loadReward();
        // For rewards the second request gets its own loader, reports to the new recorder and
        // keeps its own unit.
        reward.loadAd(app, new RewardParameter("other-unit"), second);
        assertEquals(asList("loaded"), rewardEvents.events);
        assertEquals(asList("loaded"), second.events);
        assertEquals("other-unit", second.ad.getUnitId());
    }

    @Test
    public void interstitialPlaysOnTheMainLooper() {
        loadInterstitial();
        interstitialEvents.ad.showAd();
        assertEquals(asList("loaded"), interstitialEvents.events);

        idleMainLooper();
        assertEquals(asList("loaded", "shown", "dismissed"), interstitialEvents.events);
        // Playing consumes the ad, so it no longer counts as loaded.
        assertFalse(interstitialEvents.ad.isAdLoaded());
    }

    @Test
    public void interstitialReportsAClickBeforeTheDismissalAndAPlayErrorAsUnspecified() {
        // A click is set for this play, and it is expected between "shown" and "dismissed".
        Vungle.setViewerAction(false, true);
        loadInterstitial();
        interstitialEvents.ad.showAd();
        idleMainLooper();
        assertEquals(asList("loaded", "shown", "clicked", "dismissed"), interstitialEvents.events);

        interstitialEvents.events.clear();
        loadInterstitial();
        // The failure is set after the load has succeeded, so it hits the play. The show reports
        // it through onAdLoadFailed as UNSPECIFIED, with no "shown".
        Vungle.failWith(INTERSTITIAL, new VungleException(10));
        interstitialEvents.ad.showAd();
        idleMainLooper();
        assertEquals(asList("loaded", "failed UNSPECIFIED"), interstitialEvents.events);
    }

    @Test
    public void completedRewardPlaysOnTheMainLooperAndIsRewardedBeforeTheDismissal() {
        loadReward();
        rewardEvents.ad.showAd();
        assertEquals(asList("loaded"), rewardEvents.events);

        idleMainLooper();
        assertEquals(asList("loaded", "shown", "rewarded", "dismissed"), rewardEvents.events);
    }

    @Test
    public void rewardIsGivenOnlyForACompletedViewWithTheClickFirst() {
        List<String> seen = new ArrayList<>();
        for (boolean completed : new boolean[]{false, true}) {
            // The loop variable is passed first, so the first play is not completed and expects no
            // "rewarded". Both plays report the click before any reward.
            Vungle.setViewerAction(completed, true);
            loadReward();
            rewardEvents.ad.showAd();
            idleMainLooper();
            seen.addAll(rewardEvents.events);
            rewardEvents.events.clear();
        }
        assertEquals(asList("loaded", "shown", "clicked", "dismissed",
                "loaded", "shown", "clicked", "rewarded", "dismissed"), seen);
    }

    /** Only the current loader is destroyed, and it tells its listener nothing more. */
    @Test
    public void destroyReachesTheCurrentLoader() {
        loadInterstitial();
        // After destroy, the loaded ad's showAd reports nothing more, even though its unit was
        // loaded.
        interstitial.destroy();
        interstitialEvents.ad.showAd();

        EventRecorder current = new EventRecorder();
        loadReward();
        // The newer request gets the current loader, which reward.destroy reaches. The first
        // loader is left alone and still plays in full when shown.
        reward.loadAd(app, new RewardParameter("other-unit"), current);
        reward.destroy();
        current.ad.showAd();
        rewardEvents.ad.showAd();
        // One idle runs whatever the three shows posted.
        idleMainLooper();

        assertEquals(asList("loaded"), interstitialEvents.events);
        assertEquals(asList("loaded"), current.events);
        assertEquals(asList("loaded", "shown", "rewarded", "dismissed"), rewardEvents.events);
    }
}
