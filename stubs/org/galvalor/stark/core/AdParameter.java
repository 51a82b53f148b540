/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core;

/** A load request for the unit (placement) id that the app configured. */
public class AdParameter {
    private final String unitId;

    public AdParameter(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
