// Stand-in (stubs/) for the Bukkit API's ConsoleCommandSender: the server's console.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender(Server server) {
        super(server, "console");
    }
}
