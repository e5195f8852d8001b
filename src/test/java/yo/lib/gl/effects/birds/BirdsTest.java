/*
 * Tests BirdHost spawning and BirdSoundController cries under Robolectric. The package is
 * instrumented so that the host's timer runs on the shadowed main looper, and advance moves that
 * clock forward. The first test follows the flock through spawning, pausing, a lowered cap and
 * dispose. The second checks that a NaN width disposes the host. The third starts cries on
 * hand-built birds and reads the resulting streams from the shared SoundManager.
 */
package yo.lib.gl.effects.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import rs.lib.mp.TimeConfig;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureRegion;
import rs.lib.mp.sound.SoundManager;

/** The bird host's flock on its timer, and the birds' cries through the sound pool. The host's clock is the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "yo.lib.gl.effects.birds")
public class BirdsTest {
    /**
     * One SoundManager per test instance is shared by the host and the controllers, so find can
     * see the streams that the cries started.
     */
    private final SoundManager sound = new SoundManager();

    private BirdHost host() {
        // TimeConfig.timeDivisor is static, so each new host sets it to 1 before construction.
        TimeConfig.timeDivisor = 1;
        return new BirdHost(new TextureRegion[]{new TextureRegion(12, 6)}, sound);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void hostSpawnsOneBirdPerSecondUpToTheCapAndRespawnsOrDropsFinishedBirds() {
        BirdHost host = host();
        host.init(400, 100);
        // init(400, 100) is expected to give the host 40 fps.
        assertEquals(40, host.getFps(), 0);
        host.setPlay(true);
        // 1030 ms is just over one second, so exactly one bird, "bird_01", has spawned, with color
        // 0.
        advance(1030);
        List<DisplayObject> bodies = host.getChildren();
        assertEquals(1, bodies.size());
        assertEquals("bird_01", bodies.get(0).name);
        assertEquals(0, ((Sprite) bodies.get(0)).getColor());
        // The type change applies only to the next bird spawned: the second body gets the seagull
        // color 0xFFFFFE while the first keeps 0.
        host.setBirdType("seagull");
        advance(1030);
        assertEquals(0xFFFFFE, ((Sprite) bodies.get(1)).getColor());

        // Forty more seconds is more than twenty spawn ticks, yet the flock stops at the cap of
        // 20.
        advance(40_000);
        assertEquals(20, bodies.size());
        // Pausing freezes motion, so the first bird's x does not move during five seconds of
        // looper time.
        host.setPlay(false);
        float x = bodies.get(0).getX();
        advance(5000);
        assertEquals(x, bodies.get(0).getX(), 0);

        host.setPlay(true);
        // After the cap is lowered to 5 while playing, finished birds are dropped instead of
        // respawned until only 5 remain.
        host.setBirdsMaxNumber(5);
        advance(40_000);
        assertEquals(5, bodies.size());
        // dispose removes every child, and getChildren returned the live list, so it is now empty.
        host.dispose();
        assertTrue(bodies.isEmpty());
    }

    @Test
    public void initWithoutANumberDisposesTheHost() {
        BirdHost host = host();
        // A NaN width makes init dispose the host.
        host.init(Float.NaN, 100);
        assertTrue(host.isDisposed());
    }

    @Test
    public void criesWaitPerKindAndPlayAtTheBirdsDepthAndSide() {
        BirdHost host = host();
        host.init(800, 600);
        Bird seagull = new Bird(host, new Sprite());
        seagull.type = "seagull";
        // The volume of 4 and the pan of 1 asserted below rest on this setup: the seagull is at
        // sky depth and at x 800, the right edge of an 800-wide host.
        seagull.getPosition().z = host.skyZdepth;
        seagull.getBody().setX(800);
        BirdSoundController cries = new BirdSoundController(seagull);
        // Before start is called, even a long tick plays nothing.
        cries.tick(1_000_000);
        assertNull(sound.find("yolib/seagull1"));
        assertNull(sound.find("yolib/seagull2"));
        cries.start();
        // After start, a 48000 ms tick is enough for one of the two seagull cries to play, once,
        // with loop 0.
        cries.tick(48_000);
        SoundManager.Stream cry = sound.find("yolib/seagull1");
        cry = cry != null ? cry : sound.find("yolib/seagull2");
        assertNotNull(cry);
        assertEquals(4, cry.volume, 1e-5);
        assertEquals(1, cry.pan, 1e-5);
        assertEquals(0, cry.loop);

        // A bird with no type set plays a crow cry; left at its default depth and x, it gets
        // volume 0.8 * 0.2 and pan -1 after a 600000 ms tick.
        Bird crow = new Bird(host, new Sprite());
        BirdSoundController crowCries = new BirdSoundController(crow);
        crowCries.start();
        crowCries.tick(600_000);
        cry = sound.find("yolib/crow1");
        assertEquals(0.8f * 0.2f, cry.volume, 1e-5);
        assertEquals(-1, cry.pan, 1e-5);
    }
}
