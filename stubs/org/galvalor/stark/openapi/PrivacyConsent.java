/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.openapi;

/** The user's consent to personalised ads, as the app sets it. */
public final class PrivacyConsent {
    private static volatile boolean granted;

    private PrivacyConsent() {
    }

    public static boolean isGranted() {
        return granted;
    }

    public static void setGranted(boolean granted) {
        PrivacyConsent.granted = granted;
    }
}
