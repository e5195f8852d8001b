package yo.lib.sound;

import yo.lib.gl.stage.util.DynamicWindModel;

/** The wind: louder with the wind model's speed, full at 15 m/s, silent in calm air. */
public class WindSoundController extends LoopSoundController {
    private DynamicWindModel windModel;

    public WindSoundController(UniversalSoundContext context, DynamicWindModel windModel) {
        super(context, "yolib/wind_loop_1.ogg");
        this.windModel = windModel;
    }

    @Override
    protected float computeVolume() {
        return Math.min(1, Math.abs(windModel.getSpeed()) / 15);
    }

    public void dispose() {
        windModel = null;
    }
}
