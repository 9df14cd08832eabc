/*
 * Maps glow mode 0 to template 1 and mode 1 to template 2; any other mode gives 0.
 */
package glow;

/**
 * The glow templates of a caption: glow mode 0 and 1 each have one, numbered from 1, and 0 stands
 * for no glow.
 */
public final class GlowModes {
    private GlowModes() {
    }

    public static int getTemplate(int mode) {
        return mode == 0 || mode == 1 ? mode + 1 : 0;
    }
}
