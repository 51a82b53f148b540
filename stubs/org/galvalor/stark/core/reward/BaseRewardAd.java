/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core.reward;

import android.content.Context;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.openapi.RewardTerm;

/** A rewarded load and show; T is the adapter's own ad type. */
public abstract class BaseRewardAd<T> extends BaseAd<RewardListener> {

    public BaseRewardAd(Context context, RewardParameter parameter, RewardListener listener) {
        super(context, parameter, listener);
    }

    protected void notifyLoaded(T ad) {
        emit(l -> l.onAdLoaded(wrapAd(ad)));
    }

    public void notifyRewarded(RewardTerm term) {
        emit(l -> l.onRewarded(term));
    }

    @Override
    protected boolean takesError(AdErrorCode code) {
        return Boolean.TRUE.equals(interceptError(code));
    }

    public abstract BaseRewardAd<T> wrapAd(T ad);

    public abstract Boolean interceptError(AdErrorCode code);
}
