/*
 * Plugs Unity Ads interstitials into the stark ad framework as a custom network. The SDK is
 * initialized from initActivity, or from startLoad if it is still uninitialized, with the consent
 * flag committed first and the shared UnityAdsDispatcher as listener. Each loadInterstitial builds
 * an InterstitialSession that registers its callback with the dispatcher, then reports loaded at
 * once if the placement is ready or later from onReady. showAd records the session in AdHolder,
 * and the start, click and finish events report through it.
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
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.core.interstitial.InterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialParameter;
import org.galvalor.stark.openapi.ActivityTracker;
import org.galvalor.stark.openapi.PrivacyConsent;

/**
 * Unity 自定义插屏广告适配
 */
public class UnityInterstitial extends BaseCustomNetWork {

    /**
     * Static, so a game id read by one instance is reused by later ones; it is read as integer
     * meta-data and kept as a string.
     */
    private static String gameId;
    /**
     * Holds only the latest session, since each loadInterstitial replaces it, and destroy acts on
     * that session alone.
     */
    private InterstitialSession session;

    @Override
    public void loadAd(Context context, AdParameter
            adData, AdListener listener) {
        loadInterstitial(context, (InterstitialParameter) adData, (InterstitialListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        // Skipped once the SDK reports initialized, and any exception is swallowed, which leaves
        // the SDK uninitialized so that startLoad initializes it later.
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
        // Fixed tags for this network; the source tag is shared with the reward adapter, while the
        // parse tag differs.
        return "un";
    }

    @Override
    public String getSourceParseTag() {
        return "un1";
    }

    @Override
    public void destroy() {
        if (session != null)
            session.destroy();
    }

    @Override
    public boolean isSupport() {
        try {
            // Reports support only when the Unity Ads class can be loaded; any Throwable, such as
            // a missing class, gives false.
            Class unityAdsClass = Class.forName("com.unity3d.ads.UnityAds");
            if (unityAdsClass != null) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    public void loadInterstitial(Context context, final InterstitialParameter
            adData, final InterstitialListener listener) {

        ActivityTracker.getInstance(context).getActivity();

        // Reads the game id here when initActivity has not set it. If this read also fails, the id
        // stays empty and startLoad then fails the load.
        if (TextUtils.isEmpty(gameId)) {
            try {
                gameId = String.valueOf(AppUtils.getMetaDataInt(context, "reward.sdk.unity.gameid"));
            } catch (Exception e) {
            }

        }
        session = new InterstitialSession(context, adData, listener, gameId);
        session.load();
    }

    /**
     * One load-and-show cycle for the placement in unitId; the session is itself the ad object
     * passed to notifyLoaded and held in AdHolder.
     */
    static class InterstitialSession extends BaseInterstitialAd<InterstitialSession> {

        private String gameId;
        /**
         * True from the start of startLoad until the first ready report, so notifyLoaded fires at
         * most once per load.
         */
        private boolean awaitingReady;

        public InterstitialSession(Context context, InterstitialParameter adLoad, InterstitialListener listener, String gameId) {
            super(context, adLoad, listener);

            this.gameId = gameId;

        }

        /**
         * Main-looper handler, so UnityAds.show is called on the UI thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public boolean isAdLoaded() {
            // Asks Unity each time rather than caching the load result, so this can turn false
            // after a load was reported.
            return UnityAds.isReady(unitId);
        }

        @Override
        public BaseInterstitialAd<InterstitialSession> wrapAd(InterstitialSession interstitialSession) {

            return this;
        }

        @Override
        public void showAd() {
            try {
                // Readiness and the activity are checked when the posted task runs, not when
                // showAd is called; if either check fails, nothing is shown and no listener is
                // called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UnityAds.isReady(InterstitialSession.this.unitId)) {
                            Activity activity = null;
                            try {
                                activity = ActivityTracker.getInstance(context).getActivity();

                                if (activity != null) {
                                    // Set before show so that the start, click and finish
                                    // callbacks, which read AdHolder rather than their own
                                    // session, report to this session.
                                    AdHolder.interstitialAd = InterstitialSession.this;
                                    UnityAds.show(activity, InterstitialSession.this.unitId);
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
        public boolean interceptError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void startLoad() {
            // Initialization needs an activity, so without a tracked one the load fails at once
            // with CONTEXT_ERROR.
            Activity activity = ActivityTracker.getInstance(context).getActivity();
            if (activity == null) {
                notifyLoadFailed(AdErrorCode.CONTEXT_ERROR);
                return;
            }

            // The game id comes from loadInterstitial. If it is empty, the load fails here.
            if (TextUtils.isEmpty(gameId)) {
                notifyLoadFailed(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            // Registered before the readiness check and any initialize call so that an onReady
            // raised afterwards reaches this session; it replaces any earlier interstitial
            // callback.
            UnityAdsDispatcher.getInstance().setInterstitialCallback(new InterstitialCallback() {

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
                    InterstitialSession.this.notifyLoadFailed(adErrorCode);
                }

                @Override
                public void onReady(String placementId) {
                    // Ignores ready events for other placements, since the dispatcher forwards all
                    // of them.
                    if (placementId.equals(InterstitialSession.this.unitId)) {
                        if (awaitingReady) {
                            awaitingReady = false;
                            InterstitialSession.this.notifyLoaded(InterstitialSession.this);
                        }
                    }
                }

                @Override
                public void onStart(String placementId) {
                    // Matches the placement against this session's unitId, then reports through
                    // the session that showAd stored in AdHolder.
                    if (AdHolder.interstitialAd != null && placementId.equals(InterstitialSession.this.unitId)) {
                        AdHolder.interstitialAd.notifyShown();
                    }
                }

                @Override
                public void onClick(String placementId) {
                    if (AdHolder.interstitialAd != null && placementId.equals(InterstitialSession.this.unitId)) {
                        AdHolder.interstitialAd.notifyClicked();
                    }
                }

                @Override
                public void onFinish(String placementId, UnityAds.FinishState finishState) {
                    if (AdHolder.interstitialAd != null && placementId.equals(InterstitialSession.this.unitId)) {
                        // COMPLETED and SKIPPED both dismiss; an ERROR finish sends no dismissal.
                        if (finishState != UnityAds.FinishState.ERROR) {
                            AdHolder.interstitialAd.notifyDismissed();
                        }
                    }
                }
            });

            // Set before the checks, so a ready state seen here and a later onReady cannot both
            // report loaded.
            awaitingReady = true;
            if (UnityAds.isInitialized()) {
                // If the SDK is initialized but the placement is not ready, only NO_FILL or
                // NOT_AVAILABLE fail the load at once; any other state leaves the load waiting on
                // onReady or onError.
                if (UnityAds.isReady(getUnitId())) {
                    if (awaitingReady) {
                        awaitingReady = false;
                        notifyLoaded(InterstitialSession.this);
                    }
                } else if (UnityAds.getPlacementState(getUnitId()) == UnityAds.PlacementState.NO_FILL
                        || UnityAds.getPlacementState(getUnitId()) == UnityAds.PlacementState.NOT_AVAILABLE) {
                    notifyLoadFailed(AdErrorCode.NETWORK_NO_FILL);
                }
            } else {
                // Here the SDK is not yet initialized, so consent is committed and initialize is
                // called; readiness then arrives through the dispatcher's onReady.
                MetaData consent = new MetaData(activity.getApplication());
                consent.set("gdpr.consent", PrivacyConsent.isGranted());
                consent.commit();
                UnityAds.initialize(activity, gameId, UnityAdsDispatcher.getInstance());
            }
        }


        @Override
        public void onDestroy() {
            // Empties the dispatcher's interstitial slot, so interstitial events are no longer
            // forwarded.
            UnityAdsDispatcher.getInstance().clearInterstitialCallback();
        }


    }

}
