/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core.interstitial;

import android.content.Context;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAd;

/** An interstitial load and show; T is the adapter's own ad type. */
public abstract class BaseInterstitialAd<T> extends BaseAd<InterstitialListener> {

    public BaseInterstitialAd(Context context, InterstitialParameter parameter, InterstitialListener listener) {
        super(context, parameter, listener);
    }

    protected void notifyLoaded(T ad) {
        emit(l -> l.onAdLoaded(wrapAd(ad)));
    }

    @Override
    protected boolean takesError(AdErrorCode code) {
        return interceptError(code);
    }

    public abstract BaseInterstitialAd<T> wrapAd(T ad);

    public abstract boolean interceptError(AdErrorCode code);
}
