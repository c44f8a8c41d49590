// Stand-in (stubs/) for the Bukkit API's Sound: the sounds this plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_ARROW_HIT_PLAYER, UI_TOAST_CHALLENGE_COMPLETE, BLOCK_NOTE_BLOCK_HARP
}
