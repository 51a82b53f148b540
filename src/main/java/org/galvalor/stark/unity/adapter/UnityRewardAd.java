/*
 * Plugs Unity Ads rewarded video into the stark ad framework as a custom network, following the
 * same flow as the interstitial adapter. initActivity initializes the SDK through initializeUnity,
 * and startLoad does it instead if that has not happened. Each loadReward builds a RewardSession
 * that registers its callback with the shared UnityAdsDispatcher and reports loaded either at once
 * or from onReady. showAd records the session in AdHolder, and a COMPLETED finish grants the
 * reward before the dismissal.
 */
package org.galvalor.stark.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdListener;
import org.galvalor.stark.core.AdParameter;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseRewardAd;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.core.reward.RewardParameter;
import org.galvalor.stark.openapi.ActivityTracker;
import org.galvalor.stark.openapi.PrivacyConsent;
import org.galvalor.stark.openapi.RewardTerm;

/**
 * Unity RewardAd
 * stark ad sdk 自定义广告方式接入
 */
public class UnityRewardAd extends BaseCustomNetWork {

    /**
     * Static and shared across instances; it is read as integer meta-data and kept as a string.
     */
    private static String gameId;
    /**
     * Only the latest session, replaced on each loadReward.
     */
    private RewardSession session;

    @Override
    public void loadAd(Context context, AdParameter adData, AdListener listener) {
        loadReward(context, (RewardParameter) adData, (RewardListener) listener);

    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        initializeUnity(activity);
    }

    /**
     * Does nothing once the SDK reports initialized; a null activity or any exception skips
     * initialization and leaves it to startLoad.
     */
    private void initializeUnity(Activity activity) {
        if (!UnityAds.isInitialized()) {
            try {
                gameId = String.valueOf(AppUtils.getMetaDataInt(activity, "reward.sdk.unity.gameid"));

                if (activity != null) {
                    MetaData consent = new MetaData(activity.getApplication());
                    consent.set("gdpr.consent", PrivacyConsent.isGranted());
                    consent.commit();

                    UnityAds.initialize(activity, gameId, UnityAdsDispatcher.getInstance());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getSourceTag() {
        return "un";
    }

    @Override
    public String getSourceParseTag() {
        // Shares its source tag with the interstitial adapter but has its own parse tag.
        return "unr";
    }

    @Override
    public void destroy() {
        if (session != null) {
            session.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Supported only when the Unity Ads class loads; any Throwable gives false.
            Class unityAdsClass = Class.forName("com.unity3d.ads.UnityAds");
            if (unityAdsClass != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public void loadReward(Context context, final RewardParameter adData, final RewardListener listener) {
        // Reads the game id here if initActivity has not set it; if the read fails, the value
        // passed to the session is whatever the field already held.
        if (TextUtils.isEmpty(gameId)) {
            try {
                gameId = String.valueOf(AppUtils.getMetaDataInt(context, "reward.sdk.unity.gameid"));
            } catch (Exception e) {
            }
        }
        session = new RewardSession(context, adData, listener, gameId);
        session.load();

    }

    /**
     * One load-and-show cycle for a rewarded placement; the session is itself the ad passed to
     * notifyLoaded and held in AdHolder.
     */
    static class RewardSession extends BaseRewardAd<RewardSession> {

        private String gameId;
        private boolean awaitingReady;
        /**
         * Set from getUnitId in startLoad and null until then. Readiness checks, show and onReady
         * use it, while start, click and finish compare against unitId.
         */
        private String currentPlacement;

        public RewardSession(Context context, RewardParameter adLoad, RewardListener listener, String gameId) {
            super(context, adLoad, listener);

            this.gameId = gameId;
        }

        /**
         * Main-looper handler, so UnityAds.show runs on the UI thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public boolean isAdLoaded() {
            // Asks Unity each time, using the placement captured by startLoad.
            return UnityAds.isReady(currentPlacement);
        }

        @Override
        public BaseRewardAd<RewardSession> wrapAd(RewardSession rewardSession) {
            return this;
        }

        @Override
        public void showAd() {
            try {
                // Readiness and the activity are checked when the posted task runs; if either
                // fails, nothing is shown and no listener is called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UnityAds.isReady(RewardSession.this.currentPlacement)) {
                            Activity activity;
                            try {

                                activity = ActivityTracker.getInstance(RewardSession.this.context).getActivity();
                                if (activity != null) {
                                    // Recorded before show so that the start, click and finish
                                    // callbacks, which read AdHolder, report to this session.
                                    AdHolder.rewardAd = RewardSession.this;
                                    UnityAds.show(activity, RewardSession.this.currentPlacement);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

            } catch (Exception e) {
            }
        }

        @Override
        public Boolean interceptError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void startLoad() {

            Activity activity = ActivityTracker.getInstance(context).getActivity();
            // Initialization needs an activity, so without a tracked one the load fails at once
            // with CONTEXT_ERROR.
            if (activity == null) {
                notifyLoadFailed(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // Captured before the callback is registered, so onReady has a placement to compare
            // with.
            currentPlacement = getUnitId();

            // Registered before the readiness checks and initialization so that a later onReady
            // reaches this session; it replaces any earlier reward callback.
            UnityAdsDispatcher.getInstance().setRewardCallback(new RewardCallback() {
                @Override
                public void onError(UnityAds.UnityAdsError error, String message) {
                    // Every SDK error is reported as a load failure of this session.
                    // NOT_INITIALIZED and INITIALIZE_FAILED both become AD_SOURCE_NOT_INIT, and
                    // any value without a case becomes UNSPECIFIED.
                    AdErrorCode adErrorCode;
                    switch (error) {
                        case NOT_INITIALIZED:
                            adErrorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        case INITIALIZE_FAILED:
                            adErrorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        case INVALID_ARGUMENT:
                            adErrorCode = AdErrorCode.INVALID_ARGUMENT;
                            break;
                        case VIDEO_PLAYER_ERROR:
                            adErrorCode = AdErrorCode.VIDEO_PLAYER_ERROR;
                            break;
                        case INIT_SANITY_CHECK_FAIL:
                            adErrorCode = AdErrorCode.INIT_SANITY_CHECK_FAIL;
                            break;
                        case AD_BLOCKER_DETECTED:
                            adErrorCode = AdErrorCode.AD_BLOCKER_DETECTED;
                            break;
                        case FILE_IO_ERROR:
                            adErrorCode = AdErrorCode.FILE_IO_ERROR;
                            break;
                        case DEVICE_ID_ERROR:
                            adErrorCode = AdErrorCode.DEVICE_ID_ERROR;
                            break;
                        case SHOW_ERROR:
                            adErrorCode = AdErrorCode.SHOW_ERROR;
                            break;
                        case INTERNAL_ERROR:
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    RewardSession.this.notifyLoadFailed(adErrorCode);
                }

                @Override
                public void onReady(String placementId) {
                    // Ignores ready events for other placements, and any ready event after the
                    // first one of a load.
                    if (placementId.equals(RewardSession.this.currentPlacement)) {
                        if (awaitingReady) {
                            awaitingReady = false;
                            RewardSession.this.notifyLoaded(RewardSession.this);
                        }
                    }

                }

                @Override
                public void onStart(String placementId) {
                    if (AdHolder.rewardAd != null && placementId.equals(RewardSession.this.unitId)) {
                        AdHolder.rewardAd.notifyShown();
                    }
                }

                @Override
                public void onClick(String placementId) {
                    if (AdHolder.rewardAd != null && placementId.equals(RewardSession.this.unitId)) {
                        AdHolder.rewardAd.notifyClicked();
                    }
                }

                @Override
                public void onFinish(String placementId, UnityAds.FinishState finishState) {
                    // For a matching placement, COMPLETED sends notifyRewarded with a new
                    // RewardTerm and then notifyDismissed; SKIPPED only dismisses; ERROR sends
                    // neither.
                    if (placementId.equals(RewardSession.this.unitId)) {
                        if (finishState == UnityAds.FinishState.COMPLETED) {
                            if (AdHolder.rewardAd != null) {
                                AdHolder.rewardAd.notifyRewarded(new RewardTerm());
                            }
                        }
                        if (AdHolder.rewardAd != null) {
                            if (finishState != UnityAds.FinishState.ERROR) {
                                AdHolder.rewardAd.notifyDismissed();
                            }
                        }
                    }
                }
            });

            // Set before the checks, so a ready state seen here and a later onReady report loaded
            // only once.
            awaitingReady = true;
            if (UnityAds.isInitialized()) {
                // If the SDK is initialized but the placement is not ready, NO_FILL or
                // NOT_AVAILABLE fail the load at once; other states wait for onReady or onError.
                if (UnityAds.isReady(getUnitId())) {
                    if (awaitingReady) {
                        awaitingReady = false;
                        notifyLoaded(RewardSession.this);
                    }
                } else if (UnityAds.getPlacementState(getUnitId()) == UnityAds.PlacementState.NO_FILL
                        || UnityAds.getPlacementState(getUnitId()) == UnityAds.PlacementState.NOT_AVAILABLE) {
                    notifyLoadFailed(AdErrorCode.NETWORK_NO_FILL);
                }
            } else {
                // Here the SDK is not yet initialized, so consent is committed before initialize
                // is called, and readiness then arrives through the dispatcher's onReady.
                MetaData consent = new MetaData(activity.getApplication());
                consent.set("gdpr.consent", PrivacyConsent.isGranted());
                consent.commit();
                UnityAds.initialize(activity, gameId, UnityAdsDispatcher.getInstance());
            }
        }

        @Override
        public void onDestroy() {
            // Empties the dispatcher's reward slot, whichever session filled it.
            UnityAdsDispatcher.getInstance().clearRewardCallback();
        }
    }
}
