/*
 * Plays the birds' loop at half volume in every season but winter. In winter the base class stops
 * the player.
 */
package yo.lib.sound;

/** Songbirds: they sing outside winter. */
public class BirdMultiSoundController1 extends LoopSoundController {
    public BirdMultiSoundController1(UniversalSoundContext context) {
        super(context, "yolib/birds_loop_1.ogg");
    }

    @Override
    protected float computeVolume() {
        return "winter".equals(context.seasonId) ? 0 : 0.5f;
    }
}
