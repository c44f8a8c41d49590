// Stand-in (stubs/) for the Bukkit API's CommandSender: what it is shown is printed by the server.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
    protected final Server server;
    private final String name;

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.print(name, message);
    }

    // The console has every permission
    public boolean hasPermission(String permission) {
        return true;
    }
}
