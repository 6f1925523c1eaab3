/*
 * Outcomes of a redeem attempt; RedeemService maps each one to a player message.
 */
package dev.evrovia.starcodes.model;

public enum RedeemResult {

    SUCCESS,
    INVALID_FORMAT,
    NOT_FOUND,
    DISABLED,
    ALREADY_USED,
    MAX_USES_REACHED
}
