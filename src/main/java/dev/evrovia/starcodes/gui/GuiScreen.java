package dev.evrovia.starcodes.gui;

/**
 * Which admin inventory a holder belongs to. MAIN uses the page, and the other screens use the
 * code id.
 */
public enum GuiScreen {
    MAIN,
    EDIT,
    COMMANDS
}
