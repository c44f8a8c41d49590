/*
 * Checks the plug-in by what players and the console see: each test builds a fresh Server in a
 * temporary folder, feeds it console lines, advances its ticks and matches substrings of the
 * printed text. run drains the captured output after each batch, so an assertion sees only what
 * that batch or those ticks printed. answer works out the reply from a printed challenge, so tests
 * need not know its operands.
 */
package com.obderex.fastmathmc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.entity.Firework;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test runs the plug-in in the stand-in server of stubs/ and drives it as its console would
class FastMathMCTest {
    /**
     * Server.main runs one tick every 50 ms, so 20 a second times 60 gives 1200; ten minutes is
     * 12000 ticks.
     */
    private static final int MINUTE = 1200;

    /**
     * JUnit gives each test a new empty directory, so a saved config.yml never carries over from
     * one test to another.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(output, true));
        server.start();
    }

    // Sends console lines and returns what the server printed since the last call
    private String run(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
        String printed = output.toString();
        output.reset();
        return printed;
    }

    /**
     * Ticks one at a time so any task due within the range runs, then returns what those ticks
     * printed.
     */
    private String ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return run();
    }

    private Path config() {
        return folder.toPath().resolve("plugins/FastMathMC/config.yml");
    }

    private static void assertShows(String printed, String... texts) {
        for (String text : texts) {
            assertTrue(printed.contains(text), "expected \"" + text + "\" in:\n" + printed);
        }
    }

    private static int answer(String printed) {
        // For "Quick Math Challenge: 12 * 3" the groups give 12, "*" and 3, so the answer is 36;
        // when nothing matches, the test fails and shows the printed text.
        Matcher challenge = Pattern.compile("Quick Math Challenge: (\\d+) (.) (\\d+)").matcher(printed);
        assertTrue(challenge.find(), printed);
        int a = Integer.parseInt(challenge.group(1));
        int b = Integer.parseInt(challenge.group(3));
        switch (challenge.group(2)) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            default: return a / b;
        }
    }

    @Test
    void startsWithDefaultConfigAndStopsEveryTask() throws IOException {
        assertShows(run(), "FastMathMC", "Version 1.2");
        assertShows(Files.readString(config()), "event-interval: 10");
        for (String command : new String[] {"fma", "fmnextevent", "fmsettime", "fmforceevent", "fmeditrewards", "fmsubmitrewards"}) {
            assertTrue(server.getCommand(command).getExecutor() instanceof FastMathMC, command);
        }
        // Naming Alex brings a player online to receive a challenge; after stop, ten minutes of
        // ticks must show none, so onDisable has to end the plug-in's tasks.
        run("Alex /fmnextevent", "stop");
        assertFalse(ticks(10 * MINUTE).contains("Quick Math Challenge"));
    }

    @Test
    void challengeComesEachIntervalAndEndsUnanswered() {
        run("Alex /fmnextevent");
        // At the default ten minutes the challenge comes exactly on tick 12000, not 11999, and the
        // unanswered end comes exactly 1200 ticks later.
        assertFalse(ticks(10 * MINUTE - 1).contains("Quick Math Challenge"));
        assertShows(ticks(1), "[Alex] Quick Math Challenge: ", "[Alex] Type /fma <answer> to submit your answer!", "[Alex] sound ENTITY_PLAYER_LEVELUP");
        assertFalse(ticks(MINUTE - 1).contains("Event ended"));
        assertShows(ticks(1), "[Alex] No one answered in time! Event ended.");
        assertShows(ticks(10 * MINUTE), "[Alex] Quick Math Challenge: ");
    }

    @Test
    void editSubmitWinAndKeepRewardPools() throws Exception {
        run("op Alex", "give Alex STONE 4");
        // Edit mode empties Alex's inventory, shows the pool on the action bar from the next tick
        // and cancels his moving and breaking.
        assertShows(run("Alex /fmeditrewards 1", "inv Alex"), "[Alex] title REWARD POOL EDIT MODE", "[Alex] sound BLOCK_NOTE_BLOCK_HARP", "Alex's inventory: []");
        assertShows(ticks(1), "[Alex] action bar EDITING POOL: 1");
        assertShows(run("move Alex", "break Alex"), "move by Alex was cancelled", "break by Alex was cancelled");
        // Submitting stores the held diamonds as pool 1, gives back the 4 stone held before
        // editing and lifts the locks.
        assertShows(run("give Alex DIAMOND 3", "Alex /fmsubmitrewards", "inv Alex", "move Alex", "break Alex"),
                "[Alex] Your rewards for pool 1 have been updated", "Alex's inventory: [4 STONE]", "move by Alex went through", "break by Alex went through");
        assertShows(Files.readString(config()), "minecraft-rewards-pool-1:\n- ");

        int answer = answer(run("Sam /fmnextevent", "Alex /fmforceevent"));
        assertShows(run("Alex /fmforceevent"), "[Alex] An event is already in progress.");
        assertShows(run("Alex /fma " + (answer + 1)), "[Alex] Incorrect answer. Try again!");
        assertShows(run("Alex /fma " + answer), "[Sam] Alex answered correctly!", "[Alex] Congratulations! You received a reward!");
        // The reward firework goes off a tick later, and the plug-in's listener cancels its damage
        // to both online players.
        assertShows(ticks(1), "Firework exploded", "Alex was spared by the firework", "Sam was spared by the firework");
        assertShows(run("inv Alex", "Sam /fma " + answer), "Alex's inventory: [4 STONE, 3 DIAMOND]", "[Sam] No event is currently active.");
        // Stone and diamonds hold slots 0 and 1, so 34 dirt fill slots 2 to 35 and the next
        // reward, finding no free slot, is dropped.
        for (int slot = 2; slot < 36; slot++) {
            run("give Alex DIRT");
        }
        answer = answer(run("Alex /fmforceevent"));
        assertShows(run("Alex /fma " + answer), "[console] 3 DIAMOND dropped at Alex's feet");

        run("stop");
        // After a restart on the same folder, the bad pool 2 entry is reported, yet pool 1 still
        // shows 3 DIAMOND; Alex needs op again, as the new server has new players.
        Files.writeString(config(), Files.readString(config()).replace("minecraft-rewards-pool-2: []", "minecraft-rewards-pool-2: [broken]"));
        start();
        assertShows(run(), "Invalid reward entry in config for pool 2: broken");
        assertShows(run("op Alex", "Alex /fmeditrewards 1", "inv Alex"), "Alex's inventory: [3 DIAMOND]");
    }

    @Test
    void showAndSetInterval() throws IOException {
        assertShows(run("Alex /fmnextevent"), "[Alex] Current event interval is: 10 minutes.");
        // Reading the interval needs no permission but setting it does; at 5 minutes the challenge
        // comes exactly on tick 6000.
        assertShows(run("op Alex", "Alex /fmsettime 5", "Alex /fmnextevent"), "[Alex] Event interval set to: 5 minutes.", "[Alex] Current event interval is: 5 minutes.");
        assertShows(Files.readString(config()), "event-interval: 5");
        assertFalse(ticks(5 * MINUTE - 1).contains("Quick Math Challenge"));
        assertShows(ticks(1), "[Alex] Quick Math Challenge: ");
    }

    @Test
    void quitWhileEditingRestoresInventory() {
        run("op Alex", "give Alex STONE 4", "Alex /fmeditrewards 1");
        // Quitting mid-edit clears the title, returns the stone, unlocks movement and ends edit
        // mode, so a later submit is refused.
        assertShows(run("quit Alex", "inv Alex", "move Alex", "Alex /fmsubmitrewards"),
                "[Alex] title cleared", "Alex's inventory: [4 STONE]", "move by Alex went through", "[Alex] Use /fmeditrewards first");
    }

    @Test
    void answerMistakes() {
        assertShows(run("/fma 3", "Alex /fma 3", "Alex /fma"), "[console] This command can only be used by players.",
                "[Alex] No event is currently active.", "[Alex] Usage: /fma <answer>");
        // The console holds every permission, so it can force a challenge; with every pool empty,
        // the right answer finds no reward.
        int answer = answer(run("/fmforceevent"));
        assertShows(run("Alex /fma x", "Alex /fma " + answer), "[Alex] Invalid number format.", "[Alex] No rewards are configured in any pool.");
    }

    @Test
    void intervalMistakes() throws IOException {
        // Sam is never opped, so both his commands are refused; the bad settime calls leave 10 in
        // the config and start no challenge.
        String printed = run("Sam /fmsettime 5", "Sam /fmforceevent", "op Alex", "Alex /fmsettime", "Alex /fmsettime x");
        assertShows(printed, "[Sam] You do not have permission to use this command.", "[Alex] Usage: /fmsettime <minutes>", "[Alex] Invalid time format.");
        assertFalse(printed.contains("Quick Math Challenge"));
        assertShows(Files.readString(config()), "event-interval: 10");
    }

    @Test
    void rewardPoolMistakes() {
        // Pool 6 is outside 1 to 5, and pool 2 stays locked while pool 1 is empty.
        assertShows(run("/fmeditrewards 1", "Sam /fmeditrewards 1", "op Alex", "Alex /fmeditrewards 6", "Alex /fmeditrewards x", "Alex /fmeditrewards 2"),
                "[console] This command can only be used by players.", "[Sam] You do not have permission", "[Alex] Usage: /fmeditrewards <1-5>",
                "[Alex] Invalid pool index. Please enter a number.", "[Alex] You cannot edit this reward pool until the lower pools are fully filled.");
        assertShows(run("Alex /fmsubmitrewards", "Alex /fmeditrewards 1", "Alex /fmeditrewards 1"),
                "[Alex] Use /fmeditrewards first", "[Alex] You are already in edit mode.");
    }

    @Test
    void otherFireworksStillHurt() {
        // A firework made here has no nodamage metadata, so the listener leaves its damage on
        // Alex.
        run("Alex /fmnextevent");
        new Firework(server).detonate();
        assertShows(run(), "Alex was hurt by the firework");
    }
}
