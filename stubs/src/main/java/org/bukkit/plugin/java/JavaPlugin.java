// Stand-in (stubs/) for the Bukkit API's JavaPlugin: its server, commands, logger and config.yml
// in its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File configFile;
    private Logger logger;
    private YamlConfiguration config;

    // Called by the server that loads the plug-in
    public void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                server.print("console", "[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Command getCommand(String name) {
        return server.getCommand(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    /**
     * Unlike Bukkit, whose getConfig also takes default values from the config.yml bundled in the
     * plug-in, this stub reads only the file in the data folder and, when that read fails, logs an
     * error and keeps an empty configuration.
     */
    public YamlConfiguration getConfig() {
        if (config == null) {
            config = new YamlConfiguration();
            try {
                config.loadFromString(Files.readString(configFile.toPath()));
            } catch (IOException | InvalidConfigurationException e) {
                logger.severe("Could not load config.yml: " + e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            Files.writeString(configFile.toPath(), getConfig().saveToString());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
