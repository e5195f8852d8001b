package yo.lib.sound;

import media.sound.player.LoopingSoundPlayer;

/** A controller of one looping sound of a sound context: update() plays it at the volume that the context calls for. */
public abstract class LoopSoundController {
    protected final UniversalSoundContext context;
    protected final LoopingSoundPlayer player;

    LoopSoundController(UniversalSoundContext context, String sound) {
        this.context = context;
        player = new LoopingSoundPlayer(context.manager, sound);
        context.add(player);
    }

    /** The volume to play at, or 0 for silence. */
    protected abstract float computeVolume();

    public void update() {
        float volume = computeVolume();
        player.setPlay(volume > 0);
        if (volume > 0) {
            player.setVolume(volume);
        }
    }
}
