/*
 * Adapts the Vungle SDK to the stark framework's rewarded-ad contract, following the same path as
 * the interstitial adapter: a background init, then a RewardAdLoader that initialises the SDK on
 * demand, loads the placement named by unitId and plays it on the main thread. Unlike the
 * interstitial adapter, each requestAd builds a fresh loader, so every request keeps its own
 * parameters and listener. SDK callbacks become the base class's notify calls; a completed
 * playback also grants a reward before dismissal is reported.
 */
package org.galvalor.stark.vungle.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bolts.Task;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.Callable;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdListener;
import org.galvalor.stark.core.AdParameter;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseRewardAd;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.core.reward.RewardParameter;
import org.galvalor.stark.openapi.PrivacyConsent;
import org.galvalor.stark.openapi.RewardTerm;

/**
 * appKey is shared by init and every request, so the meta-data lookup happens only until it
 * succeeds.
 */
public class VungleRewardAd extends BaseCustomNetWork {

    private String appKey;
    /**
     * Holds only the most recent loader; an earlier one is replaced and destroy no longer reaches
     * it.
     */
    private RewardAdLoader adLoader;

    @Override
    public void loadAd(Context context, AdParameter request, AdListener listener) {
        // The casts assume rewarded parameter and listener types; any other type throws
        // ClassCastException here.
        requestAd(context, (RewardParameter) request, (RewardListener) listener);
    }


    @Override
    public void init(Context context) {
        super.init(context);
        // Background init via Bolts; its Task is not kept, so a slow or failed init is only
        // noticed when startLoad checks Vungle.isInitialized.
        Task.call(new Callable() {
            @Override
            public Object call() {
                return initSdk();
            }

            public Void initSdk() {
                if (isSupport()) {
                    // A throwing lookup leaves appKey unchanged, and init still runs with that
                    // value.
                    if (TextUtils.isEmpty(appKey)) {
                        try {
                            appKey = AppUtils.getMetaDataString(context, "com.vungle.app.key");
                        } catch (Exception e) {
                        }
                    }
                    // Avoids a second init when a loader already initialised the SDK.
                    if (!Vungle.isInitialized()) {
                        Vungle.init(appKey, context, new InitCallback() {
                            @Override
                            public void onSuccess() {
                                // Sends the app's current consent choice right after init; init
                                // errors are ignored here, and startLoad tries again.
                                if (!PrivacyConsent.isGranted()) {
                                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                                } else {
                                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onAutoCacheAdAvailable(String placementId) {

                            }
                        });
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }


    @Override
    public String getSourceTag() {
        return "vun";
    }

    @Override
    public String getSourceParseTag() {
        return "vr";
    }

    @Override
    public void destroy() {
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // A missing SDK class throws and yields false, which also keeps init from touching the
            // SDK.
            Class<?> vungle = Class.forName("com.vungle.warren.Vungle");
            if (vungle != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }


    public void requestAd(Context context, RewardParameter request, RewardListener listener) {
        // The key is looked up again here because init's background task may not have filled it
        // yet.
        if (TextUtils.isEmpty(appKey)) {
            try {
                appKey = AppUtils.getMetaDataString(context, "com.vungle.app.key");
            } catch (Exception e) {
            }
        }
        // A new loader on every request, so overlapping requests each get their own callbacks and
        // listener.
        adLoader = new RewardAdLoader(context, request, listener, appKey);
        adLoader.load();
    }


    /**
     * unitId and context come from BaseRewardAd; this class only supplies the SDK calls and the
     * callback translation.
     */
    static class RewardAdLoader extends BaseRewardAd<RewardAdLoader> {

        private AdConfig adConfig = new AdConfig();
        private String appId;
        /**
         * Main-looper handler used by showAd to run playAd on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public RewardAdLoader(Context context, RewardParameter request, RewardListener listener, String appId) {
            super(context, request, listener);
            this.appId = appId;
        }

        private final LoadAdCallback loadCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                // Hands this loader to the base class as the ready ad, matching wrapAd returning
                // this.
                notifyLoaded(RewardAdLoader.this);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // A non-VungleException throwable (or null) makes the cast throw, and the catch
                // reports UNSPECIFIED.
                try {
                    AdErrorCode errorCode;
                    // Map Vungle exception codes to stark error codes
                    int code = ((VungleException) throwable).getExceptionCode();
                    // Example: code 1 gives NETWORK_NO_FILL and 0 gives NETWORK_INVALID_PARAMETER;
                    // 2 and unlisted codes fall to UNSPECIFIED.
                    switch (code) {
                        case 1:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 2:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                        case 0:
                            errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        case 8:
                            errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case 9:
                            errorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    notifyLoadFailed(errorCode);
                } catch (Exception e) {
                    notifyLoadFailed(AdErrorCode.UNSPECIFIED);
                }
            }
        };

        private final PlayAdCallback playCallback = new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                notifyShown();
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                // Order is click, then reward, then dismiss, so listeners see the reward before
                // the ad closes.
                if (isCTAClicked) {
                    notifyClicked();
                }
                // The reward is granted only when the SDK reports the view completed; a skipped ad
                // is still dismissed without a reward.
                if (completed) {
                    notifyRewarded(new RewardTerm());
                }
                notifyDismissed();
            }

            @Override
            public void onError(String placementId, Throwable t) {
                // Playback errors go through notifyLoadFailed as UNSPECIFIED.
                notifyLoadFailed(AdErrorCode.UNSPECIFIED);
            }
        };


        @Override
        public boolean isAdLoaded() {
            // Asks the SDK each time instead of keeping a local loaded flag.
            return Vungle.canPlayAd(unitId);
        }

        /**
         * Playback is posted to the main looper, whichever thread calls this. Nothing happens when
         * the SDK reports the placement unplayable.
         */
        @Override
        public void showAd() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again at run time, since the state may differ from when the
                        // runnable was posted.
                        if (Vungle.canPlayAd(unitId)) {
                            Vungle.playAd(unitId, adConfig, playCallback);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void startLoad() {
            // Loading waits for a successful init; an init failure is reported as
            // AD_SOURCE_NOT_INIT and no load is attempted.
            if (!Vungle.isInitialized()) {
                Vungle.init(appId, context, new InitCallback() {
                    @Override
                    public void onSuccess() {

                        // Consent is set before loadAd so the first request carries the current
                        // choice.
                        if (!PrivacyConsent.isGranted()) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                        } else {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                        }
                        Vungle.loadAd(unitId, loadCallback);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        notifyLoadFailed(AdErrorCode.AD_SOURCE_NOT_INIT);
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {

                    }
                });
            } else {
                Vungle.loadAd(unitId, loadCallback);
            }
        }

        @Override
        public BaseRewardAd<RewardAdLoader> wrapAd(RewardAdLoader rewardAdLoader) {
            // The loader is its own ad object, so nothing is wrapped.
            return this;
        }

        @Override
        public Boolean interceptError(AdErrorCode error) {
            // Returning false intercepts no error code; the boxed Boolean is the type this
            // override declares.
            return false;
        }

        @Override
        public void onDestroy() {

        }
    }
}
