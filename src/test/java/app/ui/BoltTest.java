/*
 * Checks Bolt's timer sequence on the paused main looper: start, peak, then the effect and end.
 * bolt() wires every listener and the effect to append to log, so each test compares the log after
 * advancing looper time.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.ui.bolt.Bolt;
import app.ui.bolt.BoltEvent;
import app.ui.landscape.ReflectionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoltTest {
    private final List<String> log = new ArrayList<>();

    private Bolt bolt(String text) {
        // The test timings give start at 100 ms, peak at 300 and end at 600.
        Bolt bolt = new Bolt(5f, 100, 200, 300);
        bolt.setText(text);
        bolt.setValue(0.7f);
        bolt.setOffset(-0.5f);
        // The effect logs its name, value and offset, so its arguments can be checked.
        bolt.setEffect((name, value, offset, delay) -> log.add("play " + name + " " + value + " " + offset));
        bolt.setStartListener(new Listener("start"));
        bolt.setPeakListener(new Listener("peak"));
        bolt.setEndListener(new Listener("end"));
        return bolt;
    }

    private class Listener extends Bolt.Listener {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onBolt(Bolt bolt) {
            // " playing" shows whether the bolt was playing when the listener ran.
            log.add(new BoltEvent(name, bolt).type + (bolt.isPlaying() ? " playing" : ""));
        }
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timerTicksGiveStartPeakEffectAndEnd() {
        bolt("thunder").reset();
        advance(100);
        assertEquals(List.of("start playing"), log);
        advance(200);
        assertEquals(List.of("start playing", "peak"), log);
        // At 599 ms the end has not yet come.
        advance(299);
        assertEquals(2, log.size());
        // At 600 ms the effect plays and then the end fires, in that order.
        advance(1);
        assertEquals(List.of("start playing", "peak", "play thunder 0.7 -0.5", "end"), log);
        // Nothing more fires later, so the bolt runs only once.
        advance(5000);
        assertEquals(4, log.size());
    }

    @Test
    public void nullTextEndsAtThePeak() {
        bolt(null).reset();
        // With no text there is no effect, and the end comes at the 300 ms peak.
        advance(300);
        assertEquals(List.of("start playing", "peak", "end"), log);
        assertEquals("reflection", new ReflectionEvent("reflection").getType());
    }
}
