/*
 * Click behaviors stored on items by name; GuiManager maps unknown or missing tags to NONE.
 */
package dev.evrovia.starcodes.gui;

public enum GuiAction {
    NONE,
    MAIN_PREV,
    MAIN_NEXT,
    CREATE_CODE,
    RELOAD,
    OPEN_CODE,
    EDIT_BACK,
    EDIT_TOGGLE_ENABLED,
    EDIT_TOGGLE_ONCE,
    EDIT_SET_DISPLAY,
    EDIT_SET_MAX_USES,
    EDIT_ADD_COMMAND,
    EDIT_OPEN_COMMANDS,
    EDIT_DELETE_CODE,
    COMMAND_BACK,
    COMMAND_REMOVE
}
