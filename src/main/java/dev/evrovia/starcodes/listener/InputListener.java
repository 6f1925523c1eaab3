/*
 * Hands every chat message to InputManager, which consumes it only when the sender has a pending
 * prompt. When a player leaves, their pending prompt is dropped so it can't apply on a later join.
 */
package dev.evrovia.starcodes.listener;

import dev.evrovia.starcodes.service.InputManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class InputListener implements Listener {
    private final InputManager inputManager;

    public InputListener(InputManager inputManager) {

        this.inputManager = inputManager;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {

        inputManager.handle(event);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {

        inputManager.cancel(event.getPlayer());
    }
}
