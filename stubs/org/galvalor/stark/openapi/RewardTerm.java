/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.openapi;

/** What a rewarded view earned; the adapters send it empty. */
public class RewardTerm {
}
