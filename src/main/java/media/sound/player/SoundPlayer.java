package media.sound.player;

import android.os.SystemClock;

import rs.lib.mp.sound.SoundManager;

/**
 * Plays one sound on a sound manager's stream, at its volume; its position is how long it has
 * played (at its stream's rate), in seconds.
 */
public class SoundPlayer {
    private final SoundManager manager;
    private final SoundManager.Stream stream;
    private boolean looping;
    private long playStart;
    private long playedMs;

    public SoundPlayer(SoundManager manager, String name) {
        this.manager = manager;
        stream = manager.open(name);
    }

    /** Whether the sound starts again when it ends (the device's loop). */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        stream.volume = volume;
    }

    public void setPlay(boolean play) {
        if (play == stream.playing) {
            return;
        }
        if (play) {
            playStart = SystemClock.uptimeMillis();
        } else {
            playedMs += SystemClock.uptimeMillis() - playStart;
        }
        stream.playing = play;
    }

    public float getPosition() {
        long ms = playedMs + (stream.playing ? SystemClock.uptimeMillis() - playStart : 0);
        return ms * stream.rate / 1000f;
    }

    public void dispose() {
        setPlay(false);
        manager.close(stream);
    }
}
