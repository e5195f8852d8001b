package yo.lib.sound;

/** Frogs in the pond: heard above 10 °C. */
public class PondSoundController extends LoopSoundController {
    public PondSoundController(UniversalSoundContext context) {
        super(context, "yolib/pond_loop_1.ogg");
    }

    @Override
    protected float computeVolume() {
        return context.tem > 10 ? 0.4f : 0;
    }
}
