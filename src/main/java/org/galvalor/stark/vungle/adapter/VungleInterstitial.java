/*
 * Adapts the Vungle SDK to the stark ad framework's interstitial contract: the network object
 * builds one InterstitialAdLoader, which initialises the SDK if needed, loads the placement named
 * by unitId and later plays it. init warms the SDK up on a Bolts background thread, while
 * startLoad repeats the initialisation on demand, so a load also works when that warm-up has not
 * finished or has failed. Both init paths push the current PrivacyConsent state to the SDK on
 * success. SDK load and play callbacks are turned into the base class's notify calls, which is how
 * results reach the InterstitialListener.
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
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.core.interstitial.InterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialParameter;
import org.galvalor.stark.openapi.PrivacyConsent;

/**
 * Keeps one loader for its whole lifetime; appKey caches the manifest meta-data value so later
 * calls can skip the lookup.
 */
public class VungleInterstitial extends BaseCustomNetWork {
    /**
     * Created by the first requestAd and then kept; destroy does nothing until a request has built
     * it.
     */
    private InterstitialAdLoader adLoader;
    private String appKey;

    @Override
    public void loadAd(Context context, AdParameter request, AdListener listener) {
        // The casts assume the framework passes interstitial parameter and listener types; any
        // other type throws ClassCastException here.
        requestAd(context, (InterstitialParameter) request, (InterstitialListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Runs on Task.BACKGROUND_EXECUTOR so the meta-data read and SDK init do not block the
        // caller; the returned Task is not kept, so nothing waits on it or sees its errors.
        Task.call(new Callable() {
            @Override
            public Object call() {
                return initSdk();
            }

            public Void initSdk() {
                if (isSupport()) {
                    // The key is read only while unset; if the lookup throws, appKey keeps its old
                    // value and Vungle.init below still runs with it.
                    if (TextUtils.isEmpty(appKey)) {
                        try {
                            appKey = AppUtils.getMetaDataString(context, "com.vungle.app.key");
                        } catch (Exception e) {
                        }
                    }
                    // Skips init when the SDK is already up, for example after a loader's
                    // startLoad initialised it first.
                    if (!Vungle.isInitialized()) {
                        Vungle.init(appKey, context, new InitCallback() {
                            @Override
                            public void onSuccess() {
                                // Consent is pushed right after a successful init so the SDK
                                // starts with the app's current opt-in or opt-out choice; init
                                // errors are ignored here, and startLoad tries again on the next
                                // load.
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
        return "vun1";
    }

    @Override
    public void destroy() {
        if (adLoader != null){
            adLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Probes for the SDK class so the adapter can ship without the SDK on the classpath; a
            // missing class throws and yields false.
            Class<?> vungle = Class.forName("com.vungle.warren.Vungle");
            if (vungle != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public void requestAd(Context context, InterstitialParameter request, InterstitialListener listener) {
        // Only the first call builds a loader, so later requests reuse the first request's
        // parameters and listener and just call load again.
        if (adLoader == null) {
            // init's background task may not have run yet, so the key is looked up here as well.
            if (TextUtils.isEmpty(appKey)) {
                try {
                    appKey = AppUtils.getMetaDataString(context, "com.vungle.app.key");
                } catch (Exception e) {
                }
            }
            adLoader = new InterstitialAdLoader(context, request, listener, appKey);
        }
        adLoader.load();
    }



    /**
     * Implements the BaseInterstitialAd hooks; unitId and context come from the base class, and
     * the notify calls report state back through it.
     */
    static class InterstitialAdLoader extends BaseInterstitialAd<InterstitialAdLoader> {

        /**
         * Bound to the main looper so showAd can move playAd onto the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Default play options, shared by every show of this loader.
         */
        private AdConfig adConfig = new AdConfig();
        private String appId;

        public InterstitialAdLoader(Context context, InterstitialParameter request, InterstitialListener listener, String appId) {
            super(context, request, listener);
            this.appId = appId;
        }

        @Override
        public void startLoad() {
            // When the SDK is not initialised yet, the load is chained into onSuccess so it starts
            // only after init completes; an init failure is reported as AD_SOURCE_NOT_INIT.
            if (!Vungle.isInitialized()) {
                Vungle.init(appId, context, new InitCallback() {
                    @Override
                    public void onSuccess() {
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
        public BaseInterstitialAd<InterstitialAdLoader> wrapAd(InterstitialAdLoader ad) {
            // The loader itself is the ad object handed to notifyLoaded, so wrapping returns this.
            return this;
        }

        @Override
        public boolean interceptError(AdErrorCode error) {
            // Returning false intercepts no error code.
            return false;
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public boolean isAdLoaded() {
            // Readiness is asked of the SDK on each call rather than kept in a local flag, so it
            // follows the SDK's own cache state.
            return Vungle.canPlayAd(unitId);
        }

        @Override
        public void showAd() {
            try {
                // Posted to the main looper whatever thread calls showAd; canPlayAd is checked
                // again inside the runnable, and when it fails nothing is notified.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Vungle.canPlayAd(unitId)) {
                            Vungle.playAd(unitId, adConfig, playCallback);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        /**
         * Shared by both startLoad branches; onAdLoad reports this loader as the loaded ad.
         */
        private final LoadAdCallback loadCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                notifyLoaded(InterstitialAdLoader.this);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // A throwable that is not a VungleException (or is null) makes the cast throw, and
                // the catch reports UNSPECIFIED.
                try {
                    AdErrorCode errorCode;
                    // Map Vungle exception codes to stark error codes
                    int code = ((VungleException) throwable).getExceptionCode();
                    // Example: code 8 gives LOAD_TOO_FREQUENTLY and 9 gives AD_SOURCE_NOT_INIT,
                    // while 2 and any unlisted code both give UNSPECIFIED.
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
                // A call-to-action click is reported before dismissal; the completed flag is not
                // used for interstitials.
                if (isCTAClicked) {
                    notifyClicked();
                }
                notifyDismissed();
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // Playback errors go through notifyLoadFailed as UNSPECIFIED.
                notifyLoadFailed(AdErrorCode.UNSPECIFIED);
            }
        };
    }
}
