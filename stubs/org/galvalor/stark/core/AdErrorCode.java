/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core;

/** The reasons a load fails, as the adapters report them to the app. */
public enum AdErrorCode {
    CONTEXT_ERROR,
    NETWORK_INVALID_PARAMETER,
    NETWORK_NO_FILL,
    LOAD_TOO_FREQUENTLY,
    AD_SOURCE_NOT_INIT,
    INVALID_ARGUMENT,
    VIDEO_PLAYER_ERROR,
    INIT_SANITY_CHECK_FAIL,
    AD_BLOCKER_DETECTED,
    FILE_IO_ERROR,
    DEVICE_ID_ERROR,
    SHOW_ERROR,
    INTERNAL_ERROR,
    UNSPECIFIED
}
