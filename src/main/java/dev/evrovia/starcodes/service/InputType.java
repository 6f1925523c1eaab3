/*
 * Kinds of chat prompt; each has its own prompt message and handler in InputManager.
 */
package dev.evrovia.starcodes.service;

public enum InputType {

    CREATE_CODE,
    DISPLAY_NAME,
    MAX_USES,
    ADD_COMMAND
}
