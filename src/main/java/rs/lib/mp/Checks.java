package rs.lib.mp;

/** Turns on the extra consistency checks of beta builds. */
public final class Checks {
    public static boolean enabled;

    private Checks() {
    }
}
