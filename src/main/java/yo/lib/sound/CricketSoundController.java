/*
 * Plays the crickets' loop at half volume from 15 °C up. An unknown NaN temperature fails the
 * test, so the loop stays silent.
 */
package yo.lib.sound;

/** Crickets: heard from 15 °C. */
public class CricketSoundController extends LoopSoundController {
    public CricketSoundController(UniversalSoundContext context) {
        super(context, "yolib/crickets_loop_1.ogg");
    }

    @Override
    protected float computeVolume() {
        return context.tem >= 15 ? 0.5f : 0;
    }
}
