/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core;

/** The app's listener for one load and show. */
public interface AdListener {
    void onAdLoadFailed(AdErrorCode code);

    void onAdShown();

    void onAdClicked();

    void onAdDismissed();
}
