/*
 * Pending chat prompt: the expected kind of input and the target code id, which is null when
 * creating a code.
 */
package dev.evrovia.starcodes.service;

public record InputSession(
        InputType type,
        String code
) {

}
