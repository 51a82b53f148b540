/*
 * Stand-in for the Vungle SDK 6.x, an ad service that is not served. Only the members the
 * adapters call; what the ad server and the viewer do is set by tests and the example.
 */
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, Throwable throwable);
}
