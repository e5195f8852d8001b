/*
 * Drives the ocean landscape through a real LandscapeHost and checks its scene, sound, water
 * effects, reflection pass, scheduled ocean life and Titanic event. setUp registers a /landscape/
 * handler that records each request path, points ServerSettings.baseUrl at the started local
 * server, builds a GL 2 host whose renderer records each draw's matrix and clip, and pins the app
 * clock to Wednesday noon. Tests move time with setTime, advance and idle. tearDown unloads the
 * host, clears the time shift and puts a fresh ocean info, so one test's custom JSON does not
 * reach the next.
 */
package app.titanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.lib.landscape.nativelib.NativeLandscapeLoader;
import app.winter.WinterLandscapeTest;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import lib.core.LibContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.RenderTexture;
import rs.lib.mp.display.Stage;
import rs.lib.mp.gl.render.GlRenderer;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimeUtil;
import server.LandscapeDataHandler;
import server.LocalServer;
import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.landscape.LandscapeHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationInfo;

/** The ocean landscape as the landscape host loads it by id, its data from the local data server. The app's clock is the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "rs.lib.mp.time")
public class OceanLandscapeTest {
    /** Wednesday 1 January 2025, noon GMT: day at (0, 0), and no Titanic night. */
    private static final long WEDNESDAY_NOON = Instant.parse("2025-01-01T12:00:00Z").toEpochMilli();
    /**
     * Milliseconds in an hour; schedule tests jump the clock by multiples of it.
     */
    private static final long HOUR = 3600000;
    /**
     * Paths the /landscape/ handler served, in order; tests check downloads with contains. It is a
     * copy-on-write list, so appends never disturb a read in progress.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Copies of the renderer's override matrix, one per draw, kept at the same index as drawClipY.
     */
    private final List<float[]> drawMatrices = new ArrayList<>();
    /**
     * The override clip rectangle's y at each draw, matching drawMatrices by index.
     */
    private final List<Float> drawClipY = new ArrayList<>();
    private LandscapeHost host;
    /**
     * The app time last set by setTime; the Titanic test compares the saved launch timestamp with
     * it.
     */
    private long now;

    @Before
    public void setUp() {
        LibContext.init(RuntimeEnvironment.getApplication());
        // The handler is in place before the server starts, so the first landscape download is
        // already recorded.
        LocalServer.register("/landscape/", request -> {
            requests.add(request.path);
            return new LandscapeDataHandler().handle(request);
        });
        // start returns the server's base URL, which the landscape loader then uses for its data.
        ServerSettings.baseUrl = LocalServer.start();
        // GL version 2 by default; waterEffectsFollowSdkAndGlVersion swaps in a version 3 host.
        host = newHost(2);
        setTime(WEDNESDAY_NOON);
    }

    @After
    public void tearDown() {
        host.unload();
        TimeUtil.setTimeShift(0);
        // Replaces the ocean's stored info with a new one, dropping custom JSON such as "sand" or
        // "titanicTimestamp" that a test wrote.
        LandscapeInfoCollection.put(new yo.lib.mp.gl.landscape.model.LandscapeInfo(NativeLandscapeRegistry.OCEAN));
    }

    private LandscapeHost newHost(int glVersion) {
        GlRenderer renderer = new GlRenderer(glVersion) {
            @Override
            public void draw(DisplayObject d) {
                // Cloned because the renderer clears overrideMatrix after the pass (reflection
                // test asserts null), so only a copy keeps the value used at draw time.
                drawMatrices.add(overrideMatrix.clone());
                drawClipY.add(overrideClipRect.y);
                super.draw(d);
            }
        };
        // 720 by 1280 is the viewport the width and clip assertions are measured against.
        renderer.setSize(720, 1280);
        LandscapeHost result = new LandscapeHost(new Stage(renderer));
        // Location id "0,0" at latitude 0, longitude 0; day and night in the schedule tests are
        // judged at this point.
        result.getContext().setLocation(new Location(new LocationInfo("0,0", new EarthPosition(0, 0)), "0,0"));
        return result;
    }

    private void setTime(long time) {
        now = time;
        // Clearing the shift first makes TimeUtil.now() read the unshifted clock. For example, if
        // that reads T0, the new shift is time - T0 and now() then returns time exactly.
        TimeUtil.setTimeShift(0);
        TimeUtil.setTimeShift(time - TimeUtil.now());
    }

    /** Runs the looper to the landscape's next frame and no further; the app's clock makes that frame ms from now. */
    private void advance(long ms) {
        // The target is read on the app clock, so it includes any shift from an earlier setTime.
        long target = TimeUtil.now() + ms;
        // A one-element array, because the lambda cannot assign a local boolean.
        boolean[] ticked = {false};
        // addOnce flags only the next ticker tick, which is the frame this method waits for.
        host.getContext().ticker.onTick.addOnce(e -> ticked[0] = true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !ticked[0]; i++) {
            // Before each task the app clock is set to the target minus the looper's wait for that
            // task. Since the clock follows the looper, it reads exactly the target when the task
            // runs. For example, with ms 1000 and the next task due in 16 ms, the time is set to
            // target - 16.
            setTime(target - (looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()));
            // Runs only one task, so the loop stops at the first frame and never overshoots it.
            looper.runOneTask();
        }
        // Fails if 1000 tasks pass without a ticker tick.
        assertTrue(ticked[0]);
    }

    private static void idle(long ms) {
        // Moves the looper and, with it, the app clock by ms, running every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private OceanLandscape load(LandscapeHost host, boolean specialEvents) throws InterruptedException {
        // Set before load, because the Titanic launch in titanicSpecialEventAndSchedule happens
        // during loading.
        host.getContext().setSpecialEventsEnabled(specialEvents);
        OceanLandscape landscape = (OceanLandscape) host.load(NativeLandscapeRegistry.OCEAN);
        // Loading finishes off the test thread; this waits until ocean life is attached and the
        // water has a sound controller.
        WinterLandscapeTest.waitFor(() -> landscape.getOceanLifePart().isAttached && landscape.getWaterLayer().getSoundController() != null);
        // One millisecond more than a frame, so at least one frame runs before the test inspects
        // the scene.
        idle(LandscapeHost.FRAME_MS + 1);
        return landscape;
    }

    private static List<DisplayObject> children(OceanLandscape landscape, String prefix) {
        List<DisplayObject> result = new ArrayList<>();
        for (DisplayObject d : landscape.getOceanLifePart().getContainer().getChildren()) {
            // A prefix match, so "Speedboat" counts every speedboat variant and "Speedboat9" only
            // those names.
            if (d.name.startsWith(prefix)) {
                result.add(d);
            }
        }
        return result;
    }

    private static void setCustomJson(OceanLandscape landscape, Map<String, Boolean> values) {
        Map<String, kotlinx.serialization.json.JsonElement> map = new java.util.HashMap<>();
        values.forEach((k, v) -> map.put(k, JsonElementKt.JsonPrimitive(v)));
        // This replaces the whole custom JSON, so keys left out of a later call are gone rather
        // than kept.
        landscape.getInfo().setCustomJson(new JsonObject(map));
        // apply makes the landscape act on the new values at once; the assertions right after
        // depend on it.
        landscape.getInfo().apply();
    }

    @Test
    public void oceanSceneBuildsWaterLifeAndReflectionAndPreloadsSoundAndWater() throws Exception {
        OceanLandscape landscape = load(host, false);
        assertTrue(landscape.getView() instanceof OceanView);
        assertEquals(25, landscape.getProjector().getFovAngle(), 0);
        DisplayObjectContainer land = landscape.getLandPart().getContainer();
        WaterLayer water = landscape.getWaterLayer();
        // The water layer is the land's first child and the "life" container its second.
        assertSame(water, land.getChildren().get(0));
        assertEquals("life", land.getChildren().get(1).name);
        assertSame(landscape.getReflection(), landscape.getChildren().get(0));
        // The reflection's render texture is the same object the water samples as its reflection.
        assertSame(landscape.getReflection().getRenderTexture(), water.reflectionTexture);
        assertEquals(720, water.width, 0);
        // Flags of a GL 2 host on the test SDK: beach, subsurface scattering and both foams on,
        // interactive and deep water off.
        assertTrue(water.loaded && water.showBeach && water.showSSS && water.showGlobalFoam && water.showLocalFoam);
        assertFalse(water.showInteractiveWater || water.showDeepWater);

        // The surf sound was downloaded and loops while the landscape plays.
        assertTrue(requests.contains("/landscape/ocean/surf_loop.ogg"));
        File surf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/landscape/ocean/surf_loop.ogg");
        // Gives the sound manager time to start the stream.
        idle(100);
        SoundManager.Stream stream = host.getContext().soundManager.find(surf.getPath());
        assertTrue(stream.playing);
        assertEquals(0.2f, stream.volume, 1e-6);
        landscape.setPlay(false);
        idle(100);
        assertFalse(stream.playing);

        // "sand" and "fishAndShips" from the landscape's settings.
        setCustomJson(landscape, Map.of("sand", false, "fishAndShips", false));
        assertFalse(water.showBeach);
        assertFalse(landscape.getOceanLifePart().isAttached);
        assertNull(land.getChildByNameOrNull("life"));
        // "sand" is now missing, and the beach shows again, so a missing key counts as on.
        setCustomJson(landscape, Map.of("fishAndShips", true));
        assertTrue(water.showBeach);
        assertNotNull(land.getChildByNameOrNull("life"));
    }

    @Test
    public void waterEffectsFollowSdkAndGlVersion() throws Exception {
        // Unloads the GL 2 host from setUp before it is replaced by a version 3 one.
        host.unload();
        host = newHost(3);
        assertTrue(load(host, false).getWaterLayer().showInteractiveWater);
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK 23; the finally block restores the real value so other tests never see the
        // fake.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // Loads again on the same host; with the lower SDK the water effects below are all
            // off.
            WaterLayer water = load(host, false).getWaterLayer();
            assertFalse(water.showSSS || water.showGlobalFoam || water.showFoamShadow || water.showInteractiveWater);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void reflectionDrawsTheSkyFlippedIntoATextureOfTheViewport() throws Exception {
        OceanLandscape landscape = load(host, false);
        // The sky at y 50 sets the mirror line of the reflection pass.
        landscape.getSkyPart().getSkyView().setY(50);
        GlRenderer renderer = (GlRenderer) landscape.getRenderer();
        renderer.render();
        RenderTexture texture = landscape.getReflection().getRenderTexture();
        assertEquals(720, texture.getWidth());
        // Clear colour channels as fractions of 255, with alpha 1.
        assertEquals(0x26 / 255f, texture.clearColor[0], 1e-6);
        assertEquals(0x41 / 255f, texture.clearColor[1], 1e-6);
        assertEquals(0x67 / 255f, texture.clearColor[2], 1e-6);
        assertEquals(1, texture.clearColor[3], 0);
        // The sky view is the only object drawn into the reflection texture.
        assertEquals(1, texture.drawn.size());
        assertSame(landscape.getSkyPart().getSkyView(), texture.drawn.get(0));
        // The first recorded draw is the reflection pass.
        float[] m = drawMatrices.get(0);
        // A y scale of -1 with a y offset of 100 mirrors about the sky's y of 50: y' = 2 * 50 - y.
        assertEquals(-1, m[4], 0);
        assertEquals(100, m[5], 0);
        // The mirrored viewport's top is 100 - 1280 = -1180.
        assertEquals(-1180, drawClipY.get(0), 0);
        // After render the override alpha is back to 1 and the matrix is cleared.
        assertEquals(1f, renderer.overrideAlpha, 0);
        assertNull(renderer.overrideMatrix);

        // The texture follows a renderer resize in both dimensions.
        renderer.setSize(800, 600);
        assertEquals(800, texture.getWidth());
        assertEquals(600, texture.getHeight());
    }

    @Test
    public void oceanLifeSchedulesVesselsAndAnimalsFromItsSpriteAtlas() throws Exception {
        // Until the jump the wind keeps the dolphins away, so no earlier one has followers on their way.
        host.getContext().setWindSpeed(14);
        OceanLandscape landscape = load(host, false);
        OceanLife life = landscape.getOceanLifePart();
        assertTrue(requests.contains("/landscape/ocean/sprites_0.zip"));
        // The downloaded zip is unpacked to a .bin under appdata/landscape/ocean.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/landscape/ocean/sprites_0.bin").exists());
        assertNotNull(life.getSpriteTree().buildDob("Titanic"));

        // Hours on, every kind is due: each vessel but the special ones, and the animals, dolphins in threes.
        host.getContext().setWindSpeed(0);
        advance(4 * HOUR);
        for (String key : new String[]{"Speedboat9", "Yacht7", "SailingShip2", "Boat3", "Tugboat1", "Carrier8", "ContainerShip3", "MotorVessel", "Ferry2", "KillerWhale", "WhaleTail", "WhaleProfile"}) {
            // The key is the message, so a failure names the missing kind.
            assertEquals(key, 1, children(landscape, key).size());
        }
        // Without a special event, no Titanic, iceberg or yellow submarine appears on the normal
        // schedule.
        assertTrue(children(landscape, "Titanic").isEmpty() && children(landscape, "Iceberg").isEmpty() && children(landscape, "YellowSubmarine").isEmpty());
        List<DisplayObject> dolphins = children(landscape, "Dolphin");
        assertEquals(1, dolphins.size());
        // The two others come within 1.4 s; each stays 0.75 s.
        for (int i = 0; i < 50; i++) {
            idle(LandscapeHost.FRAME_MS);
            children(landscape, "Dolphin").stream().filter(d -> !dolphins.contains(d)).forEach(dolphins::add);
        }
        assertEquals(3, dolphins.size());
        // Vessels move on the ticker and leave the view.
        Iceberg carrier = (Iceberg) children(landscape, "Carrier1").get(0);
        // Runs to the next frame, so x is read right after a tick.
        advance(0);
        float x = carrier.getWorldX();
        advance(1000);
        // velocityX is per millisecond: 1000 ms moves the vessel by velocityX * 1000, within half
        // a pixel.
        assertEquals(x + carrier.velocityX * 1000, carrier.getWorldX(), 0.5);
        advance(HOUR);
        // After an hour the vessel has left the view and has been removed from its parent.
        assertNull(carrier.getParent());
    }

    @Test
    public void scheduleRulesNightWindAndWinter() throws Exception {
        OceanLandscape landscape = load(host, false);
        // Speedboats come back within 26 minutes by day; at night they wait four times as long.
        advance(4 * HOUR);
        // 1,550,000 ms is about 25.8 minutes, just under the 26-minute daytime return.
        advance(1550000);
        assertEquals(9, children(landscape, "Speedboat").size());
        // 23:00 GMT, which is night at (0, 0).
        setTime(WEDNESDAY_NOON + 11 * HOUR);
        // A zero advance lets one tick see the night; the count does not change.
        advance(0);
        assertEquals(9, children(landscape, "Speedboat").size());
        // Another 25.8 minutes: the earlier boats have gone and the longer night wait brings no
        // new ones.
        advance(1550000);
        assertEquals(0, children(landscape, "Speedboat").size());

        // No dolphins above 13 m/s of wind, no whale tails above 16.
        idle(1500);
        // apply makes the new wind take effect.
        host.getContext().setWindSpeed(14);
        host.getContext().apply();
        advance(4 * HOUR);
        idle(1500);
        // At 14 m/s no dolphin shows, while a whale tail still does.
        assertEquals(0, children(landscape, "Dolphin").size());
        assertEquals(1, children(landscape, "WhaleTail").size());
        host.getContext().setWindSpeed(17);
        host.getContext().apply();
        advance(4 * HOUR);
        // At 17 m/s whale tails stop too.
        assertEquals(0, children(landscape, "WhaleTail").size());

        host.getContext().setSeasonId("winter");
        host.getContext().apply();
        // In winter the whole ocean life container is hidden.
        assertFalse(landscape.getOceanLifePart().getContainer().isVisible());
    }

    @Test
    public void titanicSpecialEventAndSchedule() throws Exception {
        OceanLandscape landscape = load(host, true);
        // An unknown event is refused and returns false.
        assertFalse(landscape.specialEvent("fiesta"));
        assertTrue(landscape.specialEvent("titanic"));
        assertEquals(1, children(landscape, "Titanic").size());
        assertEquals(1, children(landscape, "Iceberg").size());
        // A launch by the event does not record a timestamp.
        assertFalse(landscape.getInfo().getCustomJson().containsKey("titanicTimestamp"));

        // Monday after sunset: launched once, then not again within 48 hours.
        setTime(Instant.parse("2024-12-30T22:00:00Z").toEpochMilli());
        // Reloading with special events on launches the Titanic by itself and stores its
        // timestamp.
        landscape = load(host, true);
        assertEquals(1, children(landscape, "Titanic").size());
        // The stored timestamp is the launch time, within one second.
        assertEquals(now, Long.parseLong(landscape.getInfo().getCustomJson().get("titanicTimestamp").toString()), 1000);
        setTime(now + 5 * HOUR);
        // Five hours later is within 48 hours, so this load launches nothing.
        landscape = load(host, true);
        assertTrue(children(landscape, "Titanic").isEmpty());
    }

    @Test
    public void titanicHitsTheIcebergAndSinks() throws Exception {
        OceanLandscape landscape = load(host, true);
        landscape.specialEvent("titanic");
        TitanicShip titanic = (TitanicShip) children(landscape, "Titanic").get(0);
        Iceberg iceberg = titanic.getIceberg();
        // The two always face opposite ways: Titanic direction 1 goes with iceberg direction 2.
        assertEquals(titanic.getDirection() == 1, iceberg.getDirection() == 2);
        // Up to 100 steps of 200 ms, 20 s of app time, for the collision.
        for (int i = 0; i < 100 && !titanic.isSinking(); i++) {
            advance(200);
        }
        assertTrue(titanic.isSinking() && iceberg.isSinking());
        // After the hit the iceberg moves against its own direction sign.
        assertTrue(iceberg.velocityX * iceberg.getDirectionSign() < 0);
        SoundManager.Stream sound = host.getContext().soundManager.find("titanic_sinking.ogg");
        assertTrue(sound.playing);
        assertEquals(1f, sound.volume, 1e-6);

        // The pose follows the sound: rocking and tilt, then the back half splits off.
        DisplayObject back = TitanicShip.getBodies(titanic)[1];
        // 15 s into the sinking sound the hull is tilted past 0.5, the back half is rotated and
        // the ship has stopped.
        idle(15000);
        advance(0);
        assertTrue(titanic.content.getRotation() > 0.5f);
        assertTrue(back.getRotation() != 0);
        assertEquals(0, titanic.velocityX, 1e-9);
        // Five seconds more and the ship has been removed.
        idle(5000);
        advance(0);
        assertNull(titanic.getParent());
    }

    @Test
    public void yachtsDriftWithTheWindFromItsEdge() throws Exception {
        // A negative wind blows toward the left.
        host.getContext().setWindSpeed(-5);
        OceanLandscape landscape = load(host, false);
        advance(4 * HOUR);
        List<DisplayObject> ducks = children(landscape, "Yacht");
        ducks.addAll(children(landscape, "Sailing"));
        // Nine yachts and sailing ships together.
        assertEquals(9, ducks.size());
        for (DisplayObject d : ducks) {
            OceanDuck duck = (OceanDuck) d;
            // A size factor clamped to [1, 1.6]: size 28 gives 2, clamped to 1.6; size 7 gives
            // 0.5, raised to 1.
            float s = Math.max(1, Math.min(1.6f, duck.spec.getSize() / 14f));
            float speed = Math.abs(duck.getSpeed()) * s / 0.003f;
            // Base speed scaled by size and divided by 0.003 falls within 5% of 1.
            assertTrue(speed >= 0.95f && speed < 1.05f);
            assertEquals(1, duck.getDirection());
            // Moving left with the wind at 1.5 times base speed.
            assertEquals(-Math.abs(duck.getSpeed()) * 1.5f, duck.velocityX, 1e-9);
            // Each one starts past the right edge, where this wind comes from.
            assertTrue(duck.getX() > 720);
        }
        // The wind turns to blow right; apply updates boats already on screen.
        host.getContext().setWindSpeed(2);
        host.getContext().apply();
        OceanDuck duck = (OceanDuck) ducks.get(0);
        assertEquals(2, duck.getDirection());
        // The boat now heads right at 1.08 times base speed.
        assertEquals(Math.abs(duck.getSpeed()) * 1.08f, duck.velocityX, 1e-9);
    }

    @Test
    public void shinerShowsByTheShareOfItsSamplesAboveTheHorizon() throws Exception {
        // Loading the native library first gives the view the native ocean manifest.
        NativeLandscapeLoader.instance.load();
        OceanLandscape landscape = load(host, false);
        float horizon = landscape.getView().getGlobalHorizonLevel();
        // The native ocean's manifest puts the horizon inside the view.
        assertEquals(640, horizon, 0);
        // At the horizon 0.625 of the samples lie above it; 100 px above all do, and 100 px below
        // none do.
        assertEquals(0.625f, landscape.getView().findShinerOcclusion(300, horizon, 20), 1e-6);
        assertEquals(1f, landscape.getView().findShinerOcclusion(300, horizon - 100, 20), 1e-6);
        assertEquals(0f, landscape.getView().findShinerOcclusion(300, horizon + 100, 20), 1e-6);
    }
}
