package app.ui.context;

import java.util.Calendar;

import app.resource.sprite.SpriteSet;
import app.weather.Wind;
import rs.lib.mp.astro.SunCalculator;
import rs.lib.mp.astro.SunPosition;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.TextureRegion;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.Ticker;
import rs.lib.mp.time.TimeUtil;
import yo.lib.mp.model.location.Location;

/**
 * What a landscape depends on: its renderer, sound output ({@link #soundManager}, null without sound) and
 * frame clock, the weather and season of its place, and the season's shared sprites. Changes made
 * through the setters take effect with {@link #apply}, which dispatches them on
 * {@link #contextChanged} and hands them to the next frame's state. Each frame the host dispatches
 * the landscape's state ({@link LandscapeState}) on {@link #events}.
 */
public class LandscapeContext {
    /** The shared sprites are placeholder art: this many plain regions. */
    private static final int SPRITE_COUNT = 8;
    public final Renderer renderer;
    public final SoundManager soundManager;
    public final Ticker ticker = new Ticker();
    public final Signal<Event> events = new Signal<>();
    public final Signal<DeltaEvent> contextChanged = new Signal<>();
    public SpriteSet sprites;
    private final SeasonState seasonState = new SeasonState();
    private float temperature = Float.NaN;
    private float windSpeed;
    private LandscapeContextDelta delta;
    private LandscapeContextDelta pendingSoundChange;

    public LandscapeContext(Renderer renderer, SoundManager soundManager) {
        this.renderer = renderer;
        this.soundManager = soundManager;
        seasonState.seasonId = getDateSeasonId();
        updateSprites();
    }

    /** The season of the date on the app's clock: winter from December, spring from March, and so on. */
    public static String getDateSeasonId() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtil.now());
        return new String[]{"winter", "spring", "summer", "autumn"}[(calendar.get(Calendar.MONTH) + 1) % 12 / 3];
    }

    /** The season of the place, by id ("winter", ...). */
    public static class SeasonState {
        private String seasonId;

        public String getSeasonId() {
            return seasonId;
        }
    }

    public SeasonState getSeasonState() {
        return seasonState;
    }

    public void setSeasonId(String seasonId) {
        if (!seasonId.equals(seasonState.seasonId)) {
            seasonState.seasonId = seasonId;
            updateSprites();
            requestDelta().season = true;
        }
    }

    /** The air temperature in °C, NaN when unknown. */
    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        requestDelta().weather = true;
    }

    /** The wind speed in m/s. */
    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
        requestDelta().weather = true;
    }

    private LandscapeContextDelta requestDelta() {
        if (delta == null) {
            delta = new LandscapeContextDelta();
        }
        return delta;
    }

    private void updateSprites() {
        TextureRegion[] items = new TextureRegion[SPRITE_COUNT];
        for (int i = 0; i < items.length; i++) {
            items[i] = new TextureRegion(24, 30);
        }
        sprites = new SpriteSet(seasonState.seasonId, items);
    }

    /** Dispatches the whole context as changed, so that the parts of a landscape that has just attached read it. */
    public void applyAll() {
        requestDelta().season = true;
        requestDelta().weather = true;
        apply();
    }

    /** Dispatches the changes made since the last apply; they are also the next frame's sound change. */
    public void apply() {
        LandscapeContextDelta d = delta;
        if (d == null) {
            return;
        }
        delta = null;
        pendingSoundChange = d;
        contextChanged.dispatch(new DeltaEvent("change", d));
    }

    /** Dispatches one frame's state on events. */
    public void dispatchState(boolean isLoading, boolean isPaused) {
        LandscapeState state = new LandscapeState();
        state.isLoading = isLoading;
        state.isPaused = isPaused;
        state.soundChange = pendingSoundChange;
        pendingSoundChange = null;
        events.dispatch(new DataEvent("state", state));
    }

    /** The height of what covers the landscape's top (the HUD's bars). */
    public float topOffset;

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    /** The scene's colours: the background that mirror images are drawn over. */
    public static class Colors {
        public int backgroundColor = 0x264167;
    }

    /** The weather of the place, as the landscape shows it. */
    public static class Weather {
        public final Wind wind = new Wind();
    }

    /** The sky over the place now. */
    public class Astro {
        public State getState() {
            SunCalculator calculator = new SunCalculator();
            calculator.setTime(TimeUtil.now());
            State state = new State();
            state.sun = calculator.getSunPosition(location.getInfo().getEarthPosition());
            return state;
        }
    }

    public static class State {
        public SunPosition sun;
    }

    /** The light of the place now: night while the sun is below the horizon. */
    public class Environment {
        public boolean isNight() {
            return getAstro().getState().sun.elevation < 0;
        }
    }

    public final Colors colors = new Colors();
    public final Environment environment = new Environment();
    private final Weather weather = new Weather();
    private Location location;
    private boolean specialEventsEnabled = true;

    /** The landscape's place; the ocean's schedules, sun and night need it. */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Weather getWeather() {
        weather.wind.speed.setValue(windSpeed);
        return weather;
    }

    public Astro getAstro() {
        return new Astro();
    }

    public boolean isSpecialEventsEnabled() {
        return specialEventsEnabled;
    }

    public void setSpecialEventsEnabled(boolean enabled) {
        specialEventsEnabled = enabled;
    }

    /**
     * Tints a colour transform for the light of the place: full light with the sun 10° up or higher,
     * down to 35% at 6° below the horizon. The distance doesn't change it.
     */
    public static void applyTint(LandscapeContext context, float[] transform, float distance) {
        double elevation = context.getAstro().getState().sun.elevation;
        float light = 0.35f + 0.65f * (float) Math.max(0, Math.min(1, (elevation + 6) / 16));
        transform[0] = light;
        transform[6] = light;
        transform[12] = light;
    }
}
