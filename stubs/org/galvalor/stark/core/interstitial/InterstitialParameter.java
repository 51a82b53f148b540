/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.AdParameter;

public class InterstitialParameter extends AdParameter {
    public InterstitialParameter(String unitId) {
        super(unitId);
    }
}
