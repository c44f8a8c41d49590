// Stand-in (stubs/) for the Bukkit API's Player: a UUID, a 36-slot inventory, and what it is shown
// (messages, sounds, titles, the action bar) printed by the server. Its location is the player itself.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final Inventory inventory = new Inventory();
    private boolean op;
    private String actionBar = "";

    public Player(Server server, String name) {
        super(server, name);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Player getLocation() {
        return this;
    }

    public Server getWorld() {
        return server;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || server.isDefaultPermission(permission);
    }

    public void playSound(Player location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored here; Bukkit plays the sound at that spot with
        // them.
        sendMessage("sound " + sound);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("title " + title + " / " + subtitle);
    }

    public void resetTitle() {
        sendMessage("title cleared");
    }

    public Player spigot() {
        return this;
    }

    // Only a change of the action bar is printed, as the player would notice it
    public void sendMessage(ChatMessageType type, BaseComponent... components) {
        String text = BaseComponent.toPlainText(components);
        if (!text.equals(actionBar)) {
            actionBar = text;
            sendMessage(type.name().toLowerCase().replace('_', ' ') + " " + text);
        }
    }
}
