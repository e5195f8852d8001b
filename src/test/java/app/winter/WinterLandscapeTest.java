/*
 * Loads the winter landscape through a LandscapeHost against a local server whose "/landscape/"
 * handler counts each request. The tests then check the part tree the season book builds, the wind
 * and ambient sound that follow weather and play, and how the book stores, reloads and marks its
 * files. Each test starts with loadWinter, which sets the season before loading and waits until
 * the book's season container is attached. book() and season() reach that book as the first child
 * of the view's land part. waitFor and idle advance Robolectric's main looper so posted work and
 * fades can run, and tearDown unloads the host after each test.
 */
package app.winter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.ui.landscape.LandscapePart;
import lib.core.LibContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.gl.render.GlRenderer;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.sound.SoundManager;
import server.LandscapeDataHandler;
import server.LocalServer;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.LandscapeHost;
import yo.lib.gl.stage.landscape.NativeLandscapeRegistry;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.model.repository.YoRepository;

/** The winter landscape as the landscape host loads it by id, its season from the local data server. */
@RunWith(RobolectricTestRunner.class)
public class WinterLandscapeTest {
    /**
     * Counts requests that reach the "/landscape/" handler, so a test can tell a reload from files
     * already on disk (count unchanged) from a fresh server fetch.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final GlRenderer renderer = new GlRenderer(2);
    private LandscapeHost host;

    @Before
    public void setUp() {
        LibContext.init(RuntimeEnvironment.getApplication());
        // The handler is registered before the server starts and before baseUrl is set, so the
        // first season load already goes through it.
        LocalServer.register("/landscape/", request -> {
            requests.incrementAndGet();
            return new LandscapeDataHandler().handle(request);
        });
        ServerSettings.baseUrl = LocalServer.start();
        renderer.setSize(720, 1280);
        host = new LandscapeHost(new Stage(renderer));
    }

    @After
    public void tearDown() {
        host.unload();
    }

    /**
     * Polls at most 400 times, stopping early once the condition holds. Each pass sleeps 2 ms of
     * real time for background threads and advances the main looper by 5 ms. If the condition
     * still fails at the end, the final assert fails with a message.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The season id is set before load so the host picks winter, and the wait covers the book's
     * build, which counts as done once its container has a parent.
     */
    private WinterLandscape loadWinter() throws InterruptedException {
        host.getContext().setSeasonId("winter");
        WinterLandscape landscape = (WinterLandscape) host.load(NativeLandscapeRegistry.WINTER);
        waitFor(() -> book().getContainer() != null && book().getContainer().getParent() != null);
        return landscape;
    }

    /**
     * Assumes the book is the land part's first child; the cast fails otherwise.
     */
    private SpriteTreeSeasonBook book() {
        return (SpriteTreeSeasonBook) host.getLandscape().getView().landPart.children.get(0);
    }

    private DisplayObjectContainer season() {
        return book().getContainer();
    }

    /**
     * Parts without a name fall back to their class's simple name, which is how "WinterForeground"
     * and "AirplanesPart" appear in the expected list.
     */
    private static String label(LandscapePart part) {
        return part.getName() != null ? part.getName() : part.getClass().getSimpleName();
    }

    @Test
    public void winterSceneBuildsTheBookInOrderAndPlayReachesTheWind() throws Exception {
        WinterLandscape landscape = loadWinter();
        assertNotNull(landscape.getView().getSkyLine());
        List<String> parts = new ArrayList<>();
        for (LandscapePart part : book().children) {
            parts.add(label(part));
        }
        // The expected list is the book's child order: 24 parts, with the pumpkin and egg-hunt
        // parts last.
        assertEquals(Arrays.asList("WinterForeground", "snowPile_mc", "farTrees_mc", "iceberg_mc", "farForest_mc",
                "farField_mc", "farRightForest_mc", "centerGround_mc", "smallTrees_mc", "pagoda_mc",
                "bridgeReflection_mc", "leftWaterStones_mc", "rightWaterStones_mc", "piles_mc", "bridge_mc",
                "frozenLake_mc", "rightGround_mc", "birds_mc", "AirplanesPart", "balloons", "snowman", "horse_mc",
                "HalloweenPumpkinPart", "EggHuntPart"), parts);
        // Index 9 must wrap the season container's own "pagoda_mc" object, the same instance, not
        // an equal one.
        assertSame(season().getChildByNameOrNull("pagoda_mc"), book().children.get(9).dob);
        assertEquals("birds_mc", book().children.get(17).dob.name);
        assertTrue(landscape.getWindModel().isPlay());
        landscape.setPlay(false);
        assertFalse(landscape.getWindModel().isPlay());
        landscape.setPlay(true);
        assertTrue(landscape.getWindModel().isPlay());

        // Loading again with the season set to "summer" gives 23 parts, one fewer than winter,
        // with the pumpkin part now last.
        host.getContext().setSeasonId("summer");
        host.load(NativeLandscapeRegistry.WINTER);
        List<LandscapePart> summerParts = book().children;
        assertEquals(23, summerParts.size());
        assertTrue(summerParts.get(22) instanceof HalloweenPumpkinPart);
    }

    @Test
    public void ambientSoundFollowsTemperatureWindAndPlay() throws Exception {
        loadWinter();
        SoundManager sound = host.getContext().soundManager;
        // At -5 degrees with wind 7.5, the brook and pond loops stay off and the wind loop plays
        // at volume 0.5. The values are read only after apply, with the looper idled 50 ms before
        // the streams are checked.
        host.getContext().setTemperature(-5);
        host.getContext().setWindSpeed(7.5f);
        host.getContext().apply();
        idle(50);
        assertFalse(sound.find("yolib/brook_loop_1.ogg").playing);
        assertFalse(sound.find("yolib/pond_loop_1.ogg").playing);
        assertTrue(sound.find("yolib/wind_loop_1.ogg").playing);
        assertEquals(0.5f, sound.find("yolib/wind_loop_1.ogg").volume, 1e-6);

        // Only the temperature changes here, to 20, and the wind stays as set. Brook, pond and
        // crickets must then play, with the brook at volume 0.8 and rate 1, while the birds loop
        // stays off.
        host.getContext().setTemperature(20);
        host.getContext().apply();
        idle(50);
        SoundManager.Stream brook = sound.find("yolib/brook_loop_1.ogg");
        assertTrue(brook.playing);
        assertEquals(0.8f, brook.volume, 1e-6);
        assertEquals(1f, brook.rate, 0);
        assertTrue(sound.find("yolib/pond_loop_1.ogg").playing);
        assertTrue(sound.find("yolib/crickets_loop_1.ogg").playing);
        assertFalse(sound.find("yolib/birds_loop_1.ogg").playing);

        // Pausing must stop the brook at once, with no looper idle in between.
        host.getLandscape().setPlay(false);
        assertFalse(brook.playing);
    }

    @Test
    public void foregroundHoldsTwoAirCoveredPartsAndFourStones() throws Exception {
        loadWinter();
        // The foreground is the book's first child, and its own six children are checked by index
        // against the name and distance arrays. Only the first two may be AirCoveredPart.
        List<LandscapePart> parts = book().children.get(0).children;
        assertEquals(6, parts.size());
        String[] names = {"leftForeground_mc", "rightForeground_mc", "stone3_mc", "stone4_mc", "stone5_mc", "stone8_mc"};
        float[] distances = {200, 260, 200, 200, 260, 260};
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 2, parts.get(i) instanceof AirCoveredPart);
            assertEquals(names[i], parts.get(i).dob.name);
            assertEquals(distances[i], parts.get(i).getParallaxDistance(), 0);
        }
    }

    @Test
    public void eggSitsInTheRightWaterStones() throws Exception {
        loadWinter();
        // The egg is looked up by name inside the right water stones object, so it must be a child
        // of that object; its position, scale and distance are exact expected values.
        DisplayObjectContainer stones = (DisplayObjectContainer) season().getChildByNameOrNull("rightWaterStones_mc");
        EggActor egg = (EggActor) stones.getChildByNameOrNull("egg");
        assertEquals(22, egg.getX(), 1e-3);
        assertEquals(25.95f, egg.getY(), 1e-3);
        assertEquals(0.75f * 0.95f, egg.getScale(), 1e-6);
        assertEquals(200, egg.distance, 0);
    }

    @Test
    public void seasonBookLoadsFadesReloadsAndMarksItsFiles() throws Exception {
        loadWinter();
        // The season file must be stored under the app's files directory in
        // appdata/landscape/winter, with its expiration recorded under the key "winter/winter" and
        // set later than now.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/landscape/winter");
        assertTrue(new File(dir, "winter_0.bin").exists());
        assertEquals(1, requests.get());
        assertEquals("winter", book().getSeasonId());
        long marked = YoRepository.INSTANCE.getAppDataRepository().getExpirationTime("winter/winter");
        assertTrue(marked > System.currentTimeMillis());

        // A GL restore reloads the season, from the files already there; the sky stub shows until the fade ends.
        // A second restore cancels the first load: one load runs at a time.
        renderer.onContextRestored.dispatch(null);
        renderer.onContextRestored.dispatch(null);
        DisplayObjectContainer clip = (DisplayObjectContainer) book().dob;
        assertNotNull(clip.getChildByNameOrNull("landscapeStub"));
        waitFor(() -> season().getParent() != null);
        // After 300 ms the fade is under way: alpha is strictly between 0 and 1 and the stub still
        // shows. 400 ms more must finish it, at alpha 1 with the stub gone.
        idle(300);
        assertTrue(season().getAlpha() > 0 && season().getAlpha() < 1);
        assertNotNull(clip.getChildByNameOrNull("landscapeStub"));
        idle(400);
        assertEquals(1, season().getAlpha(), 0);
        assertNull(clip.getChildByNameOrNull("landscapeStub"));
        // The rebuilt season must again hold the egg. The request count staying at 1 shows the
        // restore read the files already on disk.
        assertNotNull(((DisplayObjectContainer) season().getChildByNameOrNull("rightWaterStones_mc")).getChildByNameOrNull("egg"));
        assertEquals(1, requests.get());

        // The same from the app's assets.
        book().setFileResidence(SpriteTreeSeasonBook.RESIDENCE_ASSETS);
        // The old container is kept so the wait can tell when the asset load has replaced it.
        DisplayObject before = season();
        renderer.onContextRestored.dispatch(null);
        waitFor(() -> season() != before && season().getParent() != null);
        assertNotNull(season().getChildByNameOrNull("bridge_mc"));

        // Half a day on, the files are marked used again.
        Thread.sleep(5);
        // The 5 ms sleep before the tick lets the clock move on, so the new mark can be strictly
        // later than the one taken after the first load.
        book().doHalfDayTick();
        idle(10);
        assertTrue(YoRepository.INSTANCE.getAppDataRepository().getExpirationTime("winter/winter") > marked);

        // A season whose file version the server lacks leaves the shown one in place.
        book().setFileResidence(SpriteTreeSeasonBook.RESIDENCE_SERVER);
        // With server residence and file version index 1, switching to summer sends a second
        // request. The wait holds until that request is counted and loading has stopped, and the
        // book must then still show winter with its objects.
        book().setFileVersionIndex(1);
        host.getContext().setSeasonId("summer");
        host.getContext().apply();
        waitFor(() -> requests.get() == 2 && !host.getLandscape().isLoading());
        assertEquals("winter", book().getSeasonId());
        assertNotNull(season().getChildByNameOrNull("bridge_mc"));
    }
}
