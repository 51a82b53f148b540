/*
 * Stand-in for the Vungle SDK 6.x, an ad service that is not served. Only the members the
 * adapters call; what the ad server and the viewer do is set by tests and the example.
 */
package com.vungle.warren.error;

/** An SDK failure, told apart by its code. */
public class VungleException extends Exception {
    private final int exceptionCode;

    public VungleException(int exceptionCode) {
        super("Vungle error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
