/*
 * Mutable definition of one redeemable code: id, enabled flag, display name, once-per-player flag,
 * global use limit and the reward commands. A null or blank display name falls back to the id in
 * both the constructor and the setter. The command list is copied into a private ArrayList that
 * editors change through commands(), while readers iterate commandsView().
 */
package dev.evrovia.starcodes.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StarCode {

    private final String id;

    private boolean enabled;
    private String displayName;
    private boolean perPlayerOnce;
    private int maxGlobalUses;

    private final List<String> commands;

    public StarCode(
            String id,
            boolean enabled,
            String displayName,
            boolean perPlayerOnce,
            int maxGlobalUses,
            List<String> commands
    ) {

        this.id = id;
        this.enabled = enabled;
        this.displayName =
                displayName == null || displayName.isBlank()
                ? id
                : displayName;
        this.perPlayerOnce = perPlayerOnce;
        this.maxGlobalUses = maxGlobalUses;

        // The list is copied so later changes to the caller's list don't reach this code; a null
        // list becomes an empty one.
        this.commands = new ArrayList<>(
                commands == null
                ? Collections.emptyList()
                : commands
        );
    }

    /**
     * Defaults for a new code: enabled, once per player, unlimited uses (-1) and a single
     * announcement command.
     */
    public static StarCode empty(String id) {

        return new StarCode(
                id,
                true,
                "<yellow>" + id,
                true,
                -1,
                List.of(
                        "say %player% redeemed %code%!"
                )
        );
    }

    public String id() {

        return id;
    }

    public boolean enabled() {

        return enabled;
    }

    public void enabled(boolean enabled) {

        this.enabled = enabled;
    }

    public String displayName() {

        return displayName;
    }

    public void displayName(String displayName) {

        this.displayName =
                displayName == null || displayName.isBlank()
                ? id
                : displayName;
    }

    public boolean perPlayerOnce() {

        return perPlayerOnce;
    }

    public void perPlayerOnce(boolean perPlayerOnce) {

        this.perPlayerOnce = perPlayerOnce;
    }

    public int maxGlobalUses() {

        return maxGlobalUses;
    }

    public void maxGlobalUses(int maxGlobalUses) {

        // Any negative value collapses to -1, the unlimited marker RedeemService checks for. For
        // example, -5 is stored as -1, while 0 blocks every use.
        this.maxGlobalUses =
                Math.max(-1, maxGlobalUses);
    }

    public List<String> commands() {

        return commands;
    }

    public List<String> commandsView() {

        return Collections.unmodifiableList(
                commands
        );
    }
}
