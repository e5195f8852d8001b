package media.sound.player;

import rs.lib.mp.sound.SoundManager;

/**
 * Plays one sound in a loop on a sound manager's stream: it plays while it is on and not paused,
 * at its volume and rate.
 */
public class LoopingSoundPlayer {
    public int mode;
    private final SoundManager manager;
    private final SoundManager.Stream stream;
    private boolean play;
    private boolean paused;

    public LoopingSoundPlayer(SoundManager manager, String name) {
        this.manager = manager;
        stream = manager.open(name);
    }

    public void setPlay(boolean play) {
        this.play = play;
        stream.playing = play && !paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        setPlay(play);
    }

    public void setVolume(float volume) {
        stream.volume = volume;
    }

    public void setRate(float rate) {
        stream.rate = rate;
    }

    public void dispose() {
        manager.close(stream);
    }
}
