/*
 * Stand-in for the Vungle SDK 6.x, an ad service that is not served. Only the members the
 * adapters call; what the ad server and the viewer do is set by tests and the example.
 */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
