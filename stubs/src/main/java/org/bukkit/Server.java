// Stand-in (stubs/) for a Minecraft server running Bukkit: loads the plug-in that plugin.yml names,
// runs its commands, tick scheduler and events in one world, and takes the console lines of the README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new HashMap<>();
    private final Set<Player> onlinePlayers = new LinkedHashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("target/server"), System.out);
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(nextTick - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                nextTick += 50;
            } else {
                try {
                    if (!server.line(line)) {
                        return;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new Command(name));
        }
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((permission, details) -> {
            if (Boolean.TRUE.equals(details.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    // Handles one console line; false once the server has stopped
    public boolean line(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            // Only onDisable runs here, and tasks and listeners stay registered; Bukkit's disable
            // also cancels the plug-in's tasks and unregisters its listeners.
            plugin.onDisable();
            return false;
        } else if (words[0].startsWith("/")) {
            dispatch(console, words, 0);
        } else if (line.isBlank()) {
            return true;
        } else if (words.length == 1) {
            print("console", "Unknown line: " + line);
        } else if (words[1].startsWith("/")) {
            dispatch(player(words[0]), words, 1);
        } else if (words[0].equals("op")) {
            player(words[1]).setOp(true);
        } else if (words[0].equals("give")) {
            Material material = Material.matchMaterial(words.length > 2 ? words[2] : "");
            if (material == null) {
                print("console", "Unknown item. Items: " + Arrays.toString(Material.values()));
            } else {
                player(words[1]).getInventory().addItem(new ItemStack(material, words.length > 3 ? Integer.parseInt(words[3]) : 1));
            }
        } else if (words[0].equals("inv")) {
            print("console", words[1] + "'s inventory: " + player(words[1]).getInventory());
        } else if (words[0].equals("move") || words[0].equals("break")) {
            Player player = player(words[1]);
            Event event = words[0].equals("move") ? new PlayerMoveEvent(player) : new BlockBreakEvent(player);
            callEvent(event);
            print("console", words[0] + " by " + words[1] + (event.isCancelled() ? " was cancelled" : " went through"));
        } else if (words[0].equals("quit")) {
            Player player = player(words[1]);
            callEvent(new PlayerQuitEvent(player));
            onlinePlayers.remove(player);
            print("console", words[1] + " left the game");
        } else {
            print("console", "Unknown line: " + line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        Command command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Commands: " + commands.keySet());
        } else {
            // The returned boolean is ignored; Bukkit sends the command's plugin.yml usage when it
            // is false.
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
        }
    }

    // A player joins when first named, and comes back as it left
    private Player player(String name) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n));
        if (onlinePlayers.add(player)) {
            print("console", name + " joined the game");
        }
        return player;
    }

    public void tick() {
        currentTick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            task.runIfDue(currentTick);
        }
        tasks.removeIf(BukkitRunnable::isCancelled);
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    public void print(String who, String text) {
        out.println("[" + who + "] " + text.replaceAll("\u00A7.", ""));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        // The live set is returned; Bukkit hands out an unmodifiable view.
        return onlinePlayers;
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    // The server is its own plug-in manager and its one world
    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler throws out of callEvent and the remaining handlers are
                    // skipped; Bukkit logs the error and still calls the rest.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Only prints; Bukkit spawns an item entity at the location.
     */
    public void dropItemNaturally(Player location, ItemStack item) {
        print("console", item + " dropped at " + location.getName() + "'s feet");
    }

    /**
     * Ignores the location and always creates a Firework, so the cast fails for any other type;
     * Bukkit spawns the requested entity class there.
     */
    public <T> T spawn(Player location, Class<T> type) {
        return type.cast(new Firework(this));
    }
}
