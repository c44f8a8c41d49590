// Stand-in (stubs/) for the Bukkit API's FireworkEffect; its builder is the effect itself.
package org.bukkit;

public class FireworkEffect {
    public enum Type { BURST }

    private Type type;
    private Color color;
    private Color fade;
    private boolean flicker;

    public static FireworkEffect builder() {
        return new FireworkEffect();
    }

    public FireworkEffect with(Type type) {
        this.type = type;
        return this;
    }

    public FireworkEffect withColor(Color color) {
        this.color = color;
        return this;
    }

    public FireworkEffect withFade(Color fade) {
        this.fade = fade;
        return this;
    }

    public FireworkEffect flicker(boolean flicker) {
        this.flicker = flicker;
        return this;
    }

    /**
     * Returns this same mutable object; Bukkit's build gives a new, immutable FireworkEffect.
     */
    public FireworkEffect build() {
        return this;
    }

    @Override
    public String toString() {
        return type + " " + color + " fading to " + fade + (flicker ? " with flicker" : "");
    }
}
