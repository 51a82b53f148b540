/*
 * Checks the Unity interstitial and rewarded adapters against a Unity Ads SDK whose state the
 * tests set. It covers start-up and consent, loads that finish at once or when a unit turns ready,
 * failure codes, shows and their events, and destroy. Both adapters feed one shared
 * UnityAdsDispatcher, and AdHolder and each adapter's cached game id are static, so setUp clears
 * all of them, along with UnityAds, before every test. Each adapter has its own EventRecorder, and
 * each test asserts the exact event list it expects.
 */
package org.galvalor.stark.unity.adapter;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.PlacementState;
import com.unity3d.ads.UnityAds.UnityAdsError;
import com.unity3d.ads.metadata.MetaData;

import org.galvalor.stark.EventRecorder;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.InterstitialParameter;
import org.galvalor.stark.core.reward.RewardParameter;
import org.galvalor.stark.openapi.ActivityTracker;
import org.galvalor.stark.openapi.PrivacyConsent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdaptersTest {
    private static final String INTERSTITIAL = "interstitial-unit";
    private static final String REWARD = "reward-unit";

    private Application app;
    private ActivityController<Activity> controller;
    private Activity activity;
    private final UnityInterstitial interstitial = new UnityInterstitial();
    private final UnityRewardAd reward = new UnityRewardAd();
    private final EventRecorder interstitialEvents = new EventRecorder();
    private final EventRecorder rewardEvents = new EventRecorder();

    /** A fresh process: Unity Ads uninitialized, no dispatcher, no game id read yet. */
    @Before
    public void setUp() throws Exception {
        UnityAds.reset();
        // The dispatcher singleton outlives a test. Dropping it keeps the previous test's pending
        // loads from hearing this test's callbacks.
        UnityAdsDispatcher.instance = null;
        AdHolder.interstitialAd = null;
        AdHolder.rewardAd = null;
        // gameId is a private static field of each adapter, so reflection is needed, and set(null,
        // null) writes a static field. If it were left set, a later test would skip reading the
        // game id.
        for (Class<?> adapter : asList(UnityInterstitial.class, UnityRewardAd.class)) {
            Field gameId = adapter.getDeclaredField("gameId");
            gameId.setAccessible(true);
            gameId.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // The tracker is created before the activity is built, as the example does. controller is
        // kept so that one test can pause the activity.
        ActivityTracker.getInstance(app);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private void loadInterstitial(Context context) {
        interstitial.loadAd(context, new InterstitialParameter(INTERSTITIAL), interstitialEvents);
    }

    private void loadReward(Context context) {
        reward.loadAd(context, new RewardParameter(REWARD), rewardEvents);
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpCommitsConsentThenInitializesOnce() {
        PrivacyConsent.setGranted(true);
        interstitial.initActivity(activity);

        assertTrue(UnityAds.isInitialized());
        assertEquals("1234567", UnityAds.getGameId());
        // Consent reaches Unity Ads as the committed gdpr.consent value, which is read back here
        // through a new MetaData.
        assertEquals(true, new MetaData(app).get("gdpr.consent"));

        // Turning consent off and then running the other adapter's start-up must leave the
        // committed true in place, because Unity Ads is already initialized.
        PrivacyConsent.setGranted(false);
        reward.initActivity(activity);
        assertEquals(true, new MetaData(app).get("gdpr.consent"));
    }

    @Test
    public void interstitialLoadsAtOnceWhenItsUnitIsReady() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.READY);
        loadInterstitial(activity);

        assertEquals(asList("loaded"), interstitialEvents.events);
        assertTrue(interstitialEvents.ad.isAdLoaded());
    }

    @Test
    public void rewardLoadsAtOnceWhenItsUnitIsReady() {
        reward.initActivity(activity);
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        loadReward(activity);

        assertEquals(asList("loaded"), rewardEvents.events);
        assertTrue(rewardEvents.ad.isAdLoaded());
    }

    @Test
    public void loadInitializesUnityAdsAndLoadsWhenTheUnitTurnsReady() {
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.READY);
        // No initActivity was run, so this load itself initializes Unity Ads. The unit was ready
        // beforehand, so the load completes at once.
        loadInterstitial(activity);
        assertEquals("1234567", UnityAds.getGameId());
        assertEquals(asList("loaded"), interstitialEvents.events);

        UnityAds.setPlacementState(REWARD, PlacementState.WAITING);
        loadReward(activity);
        assertEquals(emptyList(), rewardEvents.events);
        // The unit turns ready twice, and UnityAds announces each change to READY, yet only one
        // "loaded" is expected because a load reports once.
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        UnityAds.setPlacementState(REWARD, PlacementState.WAITING);
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        assertEquals(asList("loaded"), rewardEvents.events);
    }

    /** A load that has to initialize Unity Ads commits the consent first, as the start-up does. */
    @Test
    public void loadsThatInitializeUnityAdsCommitConsentFirst() {
        MetaData consent = new MetaData(app);
        consent.set("gdpr.consent", false);
        consent.commit();
        // The false committed above shows that the load overwrote it. Here the load, not
        // initActivity, triggers the initialize.
        PrivacyConsent.setGranted(true);
        loadInterstitial(activity);
        assertEquals(true, consent.get("gdpr.consent"));

        // After reset Unity Ads is uninitialized again, so the reward's load initializes it and
        // commits the now false consent.
        UnityAds.reset();
        PrivacyConsent.setGranted(false);
        loadReward(activity);
        assertEquals(false, consent.get("gdpr.consent"));
    }

    @Test
    public void loadsFailWithNoFillForNoFillAndUnavailableUnits() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.NO_FILL);
        UnityAds.setPlacementState(REWARD, PlacementState.NO_FILL);
        loadInterstitial(activity);
        loadReward(activity);
        // An unknown unit has no state, which UnityAds reports as NOT_AVAILABLE. It fails the same
        // way as NO_FILL, and each load adds one entry.
        interstitial.loadAd(activity, new InterstitialParameter("unknown-unit"), interstitialEvents);
        reward.loadAd(activity, new RewardParameter("unknown-unit"), rewardEvents);

        assertEquals(asList("failed NETWORK_NO_FILL", "failed NETWORK_NO_FILL"), interstitialEvents.events);
        assertEquals(asList("failed NETWORK_NO_FILL", "failed NETWORK_NO_FILL"), rewardEvents.events);
    }

    @Test
    public void loadsFailWithContextErrorWhenNoActivityIsResumed() {
        // Pausing leaves no resumed activity, and the loads get only the application context.
        controller.pause();
        loadInterstitial(app);
        loadReward(app);

        assertEquals(asList("failed CONTEXT_ERROR"), interstitialEvents.events);
        assertEquals(asList("failed CONTEXT_ERROR"), rewardEvents.events);
        // The failure comes before Unity Ads is initialized.
        assertFalse(UnityAds.isInitialized());
    }

    /** With no game id, the interstitial fails at once; the reward's initialize reports the SDK's error. */
    @Test
    public void loadsFailWhenTheGameIdCannotBeRead() {
        // Only the package name is changed, and the test expects that alone to leave no game id.
        Context unknownApp = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        loadInterstitial(unknownApp);
        loadReward(unknownApp);

        assertEquals(asList("failed NETWORK_INVALID_PARAMETER"), interstitialEvents.events);
        // The reward's code is the one UnityAds.initialize reports for an empty game id,
        // INVALID_ARGUMENT, passed through as the stark code of the same name.
        assertEquals(asList("failed INVALID_ARGUMENT"), rewardEvents.events);
        assertFalse(UnityAds.isInitialized());
    }

    @Test
    public void eachUnityErrorFailsThePendingLoadsOfBothTypes() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.WAITING);
        UnityAds.setPlacementState(REWARD, PlacementState.WAITING);
        loadInterstitial(activity);
        loadReward(activity);

        List<String> expected = new ArrayList<>();
        // There is one stark code per UnityAdsError, in declaration order. Index 0,
        // NOT_INITIALIZED, expects AD_SOURCE_NOT_INIT, and index 1, INITIALIZE_FAILED, expects the
        // same code.
        String[] codes = {"AD_SOURCE_NOT_INIT", "AD_SOURCE_NOT_INIT", "INVALID_ARGUMENT", "VIDEO_PLAYER_ERROR",
                "INIT_SANITY_CHECK_FAIL", "AD_BLOCKER_DETECTED", "FILE_IO_ERROR", "DEVICE_ID_ERROR", "SHOW_ERROR",
                "INTERNAL_ERROR"};
        for (int i = 0; i < codes.length; i++) {
            // The same two loads stay pending through every error. Each call therefore adds one
            // failure to both recorders, ten in all.
            UnityAdsDispatcher.getInstance().onUnityAdsError(UnityAdsError.values()[i], "some placement");
            expected.add("failed " + codes[i]);
        }
        // This is checked after the loop because a new UnityAdsError value would pass the loop
        // unnoticed; the check keeps the table complete.
        assertEquals(codes.length, UnityAdsError.values().length);
        assertEquals(expected, interstitialEvents.events);
        assertEquals(expected, rewardEvents.events);
    }

    @Test
    public void interstitialShowsOnTheMainLooperAndIsDismissed() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.READY);
        loadInterstitial(activity);
        // The show is only posted, so until the main looper idles nothing beyond "loaded" is
        // reported.
        interstitialEvents.ad.showAd();
        assertEquals(asList("loaded"), interstitialEvents.events);

        idleMainLooper();
        // UnityAds.show plays a ready unit straight to COMPLETED, which the interstitial reports
        // as "shown" then "dismissed".
        assertEquals(asList("loaded", "shown", "dismissed"), interstitialEvents.events);
    }

    @Test
    public void interstitialShowEventsCountForItsOwnUnitAndAnErrorFinishIsNoDismissal() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.READY);
        loadInterstitial(activity);
        interstitialEvents.ad.showAd();
        idleMainLooper();
        // The list is cleared so only the events below are counted.
        interstitialEvents.events.clear();

        UnityAdsDispatcher dispatcher = UnityAdsDispatcher.getInstance();
        // The start, click and finish of another unit must reach nobody. For its own unit, the
        // click counts and an ERROR finish reports no dismissal.
        dispatcher.onUnityAdsStart("other-unit");
        dispatcher.onUnityAdsClick("other-unit");
        dispatcher.onUnityAdsFinish("other-unit", FinishState.COMPLETED);
        dispatcher.onUnityAdsClick(INTERSTITIAL);
        dispatcher.onUnityAdsFinish(INTERSTITIAL, FinishState.ERROR);
        assertEquals(asList("clicked"), interstitialEvents.events);
    }

    /** Its own unit, not any ready unit, tells whether the interstitial is loaded. */
    @Test
    public void interstitialIsNotLoadedOnceItsUnitHasNoFill() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.READY);
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        loadInterstitial(activity);
        // The reward unit is still ready, so a check of any ready unit would wrongly say loaded.
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.NO_FILL);

        assertFalse(interstitialEvents.ad.isAdLoaded());
    }

    @Test
    public void completedRewardIsRewardedThenDismissed() {
        reward.initActivity(activity);
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        loadReward(activity);
        rewardEvents.ad.showAd();
        idleMainLooper();

        // A COMPLETED finish gives the reward before the dismissal.
        assertEquals(asList("loaded", "shown", "rewarded", "dismissed"), rewardEvents.events);
    }

    @Test
    public void skippedRewardIsOnlyDismissedAndAnErrorIsNeither() {
        reward.initActivity(activity);
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        loadReward(activity);
        rewardEvents.ad.showAd();
        idleMainLooper();
        rewardEvents.events.clear();

        // SKIPPED dismisses without a reward, ERROR reports neither, and a later click is still
        // reported.
        UnityAdsDispatcher.getInstance().onUnityAdsFinish(REWARD, FinishState.SKIPPED);
        UnityAdsDispatcher.getInstance().onUnityAdsFinish(REWARD, FinishState.ERROR);
        UnityAdsDispatcher.getInstance().onUnityAdsClick(REWARD);
        assertEquals(asList("dismissed", "clicked"), rewardEvents.events);
    }

    /** Destroying a session empties its type's slot, whichever newer session filled it. */
    @Test
    public void destroyEmptiesTheDispatcherSlots() {
        interstitial.initActivity(activity);
        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.WAITING);
        UnityAds.setPlacementState(REWARD, PlacementState.WAITING);
        loadInterstitial(activity);
        loadReward(activity);
        EventRecorder newerInterstitial = new EventRecorder();
        EventRecorder newerReward = new EventRecorder();
        // Newer sessions of each type, on new adapter instances, take the dispatcher slots from
        // the first two.
        new UnityInterstitial().loadAd(activity, new InterstitialParameter(INTERSTITIAL), newerInterstitial);
        new UnityRewardAd().loadAd(activity, new RewardParameter(REWARD), newerReward);
        // Destroying the older sessions still empties the slots, so the ready announcements and
        // the error below reach no session at all.
        interstitial.destroy();
        reward.destroy();

        UnityAds.setPlacementState(INTERSTITIAL, PlacementState.READY);
        UnityAds.setPlacementState(REWARD, PlacementState.READY);
        UnityAdsDispatcher.getInstance().onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "any");
        assertEquals(emptyList(), newerInterstitial.events);
        assertEquals(emptyList(), newerReward.events);
    }
}
