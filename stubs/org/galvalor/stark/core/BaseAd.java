/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core;

import android.content.Context;

import java.util.function.Consumer;

/**
 * What interstitial and rewarded ads share: the request, the listener and the events. Once
 * destroyed, an ad tells the app nothing more.
 */
public abstract class BaseAd<L extends AdListener> {
    protected Context context;
    protected String unitId;
    private L listener;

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
        listener = null;
    }

    protected void emit(Consumer<L> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }

    /** Reaches the listener unless the adapter says it took the error. */
    protected void notifyLoadFailed(AdErrorCode code) {
        if (!takesError(code)) {
            emit(l -> l.onAdLoadFailed(code));
        }
    }

    public void notifyShown() {
        emit(AdListener::onAdShown);
    }

    public void notifyClicked() {
        emit(AdListener::onAdClicked);
    }

    public void notifyDismissed() {
        emit(AdListener::onAdDismissed);
    }

    protected abstract boolean takesError(AdErrorCode code);

    public abstract boolean isAdLoaded();

    public abstract void showAd();

    public abstract void startLoad();

    public abstract void onDestroy();
}
