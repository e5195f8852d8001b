package lib.audio.sound.pool;

import java.util.ArrayDeque;

import kotlin.jvm.internal.DefaultConstructorMarker;
import rs.lib.mp.sound.SoundManager;

/**
 * Plays short sounds on a sound manager, each on a stream of its own, at a volume and a pan
 * (-1 left to 1 right); at most {@code maxStreams} play at once, the oldest stops for a new one.
 */
public class SoundPool {
    private static final int DEFAULT_MAX_STREAMS = 4;
    private final SoundManager manager;
    private final int maxStreams;
    private final ArrayDeque<SoundManager.Stream> streams = new ArrayDeque<>();

    /** Kotlin's default-argument form that decompiled callers use: bit 2 of mask takes the default stream count. */
    public SoundPool(SoundManager manager, int maxStreams, int mask, DefaultConstructorMarker marker) {
        this.manager = manager;
        this.maxStreams = (mask & 2) != 0 ? DEFAULT_MAX_STREAMS : maxStreams;
    }

    public void play(String name, float volume, float pan, int loop) {
        if (streams.size() >= maxStreams) {
            manager.close(streams.removeFirst());
        }
        SoundManager.Stream stream = manager.open(name);
        stream.volume = volume;
        stream.pan = pan;
        stream.loop = loop;
        stream.playing = true;
        streams.add(stream);
    }

    public void dispose() {
        while (!streams.isEmpty()) {
            manager.close(streams.removeFirst());
        }
    }
}
