/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.openapi.RewardTerm;

public interface RewardedAd {
    void notifyRewarded(RewardTerm term);
}
