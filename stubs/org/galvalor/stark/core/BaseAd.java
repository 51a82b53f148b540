/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core;

import android.content.Context;

/** What interstitial and rewarded ads share: the request, the listener and the events. */
public abstract class BaseAd<L extends AdListener> {
    protected Context context;
    protected String unitId;
    protected final L listener;

    protected BaseAd(Context context, AdParameter parameter, L listener) {
        this.context = context;
        this.unitId = parameter.getUnitId();
        this.listener = listener;
    }

    public String getUnitId() {
        return unitId;
    }

    public void load() {
        startLoad();
    }

    public void destroy() {
        onDestroy();
    }

    /** Reaches the listener unless the adapter says it took the error. */
    protected void notifyLoadFailed(AdErrorCode code) {
        if (!takesError(code)) {
            listener.onAdLoadFailed(code);
        }
    }

    public void notifyShown() {
        listener.onAdShown();
    }

    public void notifyClicked() {
        listener.onAdClicked();
    }

    public void notifyDismissed() {
        listener.onAdDismissed();
    }

    protected abstract boolean takesError(AdErrorCode code);

    public abstract boolean isAdLoaded();

    public abstract void showAd();

    public abstract void startLoad();

    public abstract void onDestroy();
}
