package rs.lib.mp.effect;

/** Plays a named effect (such as a thunder sound) with a strength, a pan offset and a delay. */
public interface EffectPlayer {
    void play(String name, float value, float offset, int delayMs);
}
