package rs.lib.mp.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's sound output: keeps each sound stream that players open (its name,
 * whether it plays, its volume and rate) and the count of interface clicks, and plays nothing.
 */
public class SoundManager {
    /** One open sound stream. */
    public static class Stream {
        public final String name;
        public boolean playing;
        public float volume = 1;
        public float rate = 1;
        /** -1 left to 1 right; the times a pool sound repeats. */
        public float pan;
        public int loop;

        Stream(String name) {
            this.name = name;
        }
    }

    private final List<Stream> streams = new ArrayList<>();

    public Stream open(String name) {
        Stream stream = new Stream(name);
        streams.add(stream);
        return stream;
    }

    public void close(Stream stream) {
        streams.remove(stream);
    }

    /** The open stream of this sound, or null. */
    public Stream find(String name) {
        for (Stream s : streams) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    /** The interface clicks played so far. */
    public int clicks;

    public void playClick() {
        clicks++;
    }
}
