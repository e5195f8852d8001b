/*
 * Populates an ocean landscape with moving vessels and surfacing animals, spawning each kind on
 * its own randomized schedule. Two static spec tables hold per-kind parameters, and nextSpawnTimes
 * holds the next due time for every key of both tables. On attach it derives the density factor
 * scale from all vessel specs, fills the scene, and subscribes tick30 to the ticker; tick30 then
 * spawns whichever kinds are due, while spawnVessel books each vessel kind's next time itself. A
 * linked Titanic-and-iceberg pair is launched separately, either by a weekly schedule kept in the
 * landscape's custom JSON or by the "titanic" special event.
 */
package app.titanic;

import java.util.HashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;
import kotlin.random.Random;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import app.ui.context.LandscapeContextDelta;
import app.ui.landscape.LandscapePart;
import app.weather.Wind;

import rs.lib.mp.Logger;
import rs.lib.mp.Range;
import rs.lib.mp.astro.SunRiseSetCalculator;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.texture.TextureAtlasLoadTask;
import rs.lib.mp.time.Ticker;
import rs.lib.mp.time.TimeUtil;

import lib.app.task.TimeoutTask;
import sprite.tree.download.SpriteTreeDownloadTask;

import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.AppdataServer;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.model.location.LocationInfo;

public final class OceanLife extends LandscapePart {
    /**
     * Single shared VesselKind, used for the name-prefix checks that choose vessel classes and
     * intervals.
     */
    public static final VesselKind companion = new VesselKind();
    /**
     * Animal parameters keyed by name; the keys double as nextSpawnTimes keys, and doAfterAttach
     * and tick30 iterate every entry.
     */
    private static final HashMap<String, Animal.AnimalSpecs.Spec> animalSpecs = MapsKt.hashMapOf(TuplesKt.to("Dolphin", new Animal.AnimalSpecs.Spec(120.0F, new Range(50.0F, 300.0F), 6, 0.75F, 1.0F, 1.8F, new Range(0.8F, 1.6F), 0.6F)), TuplesKt.to("KillerWhale", new Animal.AnimalSpecs.Spec(360.0F, new Range(50.0F, 300.0F), 8, 0.8F, 1.0F, 1.8F, new Range(0.8F, 1.2F), 0.5F)), TuplesKt.to("WhaleTail", new Animal.AnimalSpecs.Spec(720.0F, new Range(50.0F, 300.0F), 8, 2.0F, 0.0F, 0.5F, new Range(0.7F, 1.0F), 1.0F)), TuplesKt.to("WhaleProfile", new Animal.AnimalSpecs.Spec(960.0F, new Range(50.0F, 300.0F), 20, 2.5F, -0.5F, -1.5F, new Range(0.8F, 1.1F), 1.0F)));
    /**
     * Vessel parameters keyed by name; in spawnVessel the key's prefix, not the spec class,
     * decides which vessel class is built. These spec objects are static and mutable (spawnVessel
     * sets speedboat speeds, updateTitanic sets Titanic and Iceberg distances and speeds), so such
     * changes carry over to later spawns and to every OceanLife instance.
     */
    private static final HashMap<String, Iceberg.Config.Spec> vesselSpecs = MapsKt.hashMapOf(
            TuplesKt.to("Speedboat1", new VesselKind.NearSpeedboatSpec(9, -0.1F)),
            TuplesKt.to("Speedboat2", new VesselKind.FarSpeedboatSpec(15, -0.1F)),
            TuplesKt.to("Speedboat3", new VesselKind.FarSpeedboatSpec(12, -0.1F)),
            TuplesKt.to("Speedboat4", new VesselKind.NearSpeedboatSpec(8, -0.1F)),
            TuplesKt.to("Speedboat5", new VesselKind.FarSpeedboatSpec(12, -0.03F)),
            TuplesKt.to("Speedboat6", new VesselKind.FarSpeedboatSpec(14, -0.2F)),
            TuplesKt.to("Speedboat7", new VesselKind.NearSpeedboatSpec(9, -0.1F)),
            TuplesKt.to("Speedboat8", new VesselKind.FarSpeedboatSpec(15, -0.15F)),
            TuplesKt.to("Speedboat9", new VesselKind.NearSpeedboatSpec(9, -0.15F)),
            TuplesKt.to("Yacht1", new VesselKind.YachtSpec(14, -0.02F)),
            TuplesKt.to("Yacht2", new VesselKind.YachtSpec(15, -0.05F)),
            TuplesKt.to("Yacht3", new VesselKind.YachtSpec(10, -0.06F)),
            TuplesKt.to("Yacht4", new VesselKind.YachtSpec(15, -0.05F)),
            TuplesKt.to("Yacht5", new VesselKind.YachtSpec(14, -0.09F)),
            TuplesKt.to("Yacht6", new VesselKind.YachtSpec(14, 0.0F)),
            TuplesKt.to("Yacht7", new VesselKind.YachtSpec(14, -0.02F)),
            TuplesKt.to("SailingShip1", new VesselKind.YachtSpec(38, -0.05F)),
            TuplesKt.to("SailingShip2", new VesselKind.YachtSpec(35, -0.05F)),
            TuplesKt.to("Boat1", new VesselKind.BoatSpec(240.0F, 30.0F, 18, -0.05F)),
            TuplesKt.to("Boat2", new VesselKind.BoatSpec(240.0F, 31.0F, 19, -0.05F)),
            TuplesKt.to("Boat3", new VesselKind.BoatSpec(240.0F, 32.0F, 20, -0.05F)),
            TuplesKt.to("Tugboat1", new VesselKind.BoatSpec(240.0F, 32.0F, 23, -0.0F)),
            TuplesKt.to("YellowSubmarine", new VesselKind.BoatSpec(900.0F, 40.0F, 16, -0.2F)),
            TuplesKt.to("Carrier1", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.03F)),
            TuplesKt.to("Carrier2", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.01F)),
            TuplesKt.to("Carrier3", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.02F)),
            TuplesKt.to("Carrier4", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.15F)),
            TuplesKt.to("Carrier5", new VesselKind.ShipSpec(360.0F, -100.0F, 100, -0.13F)),
            TuplesKt.to("Carrier6", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.14F)),
            TuplesKt.to("Carrier7", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.02F)),
            TuplesKt.to("Carrier8", new VesselKind.ShipSpec(360.0F, 100.0F, 100, -0.06F)),
            TuplesKt.to("ContainerShip1", new VesselKind.ShipSpec(360.0F, 100.0F, 100, 0.0F)),
            TuplesKt.to("ContainerShip2", new VesselKind.ShipSpec(360.0F, 100.0F, 85, 0.0F)),
            TuplesKt.to("ContainerShip3", new VesselKind.ShipSpec(360.0F, 100.0F, 80, -0.01F)),
            TuplesKt.to("MotorVessel", new VesselKind.ShipSpec(360.0F, 100.0F, 100, 0.0F)),
            TuplesKt.to("Titanic", new Iceberg.Config.Spec(900.0F, 720.0F, new Range(750.0F, 750.0F), 0.0F, 150, 10000, -0.18F)),
            TuplesKt.to("Iceberg", new Iceberg.Config.Spec(900.0F, 360.0F, new Range(750.1F, 750.1F), 0.0F, 50, 10000, 0.0F)),
            TuplesKt.to("Ferry1", new VesselKind.ShipSpec(360.0F, 100.0F, 75, -0.06F)),
            TuplesKt.to("Ferry2", new VesselKind.ShipSpec(360.0F, 100.0F, 85, -0.12F)));
    /**
     * Atlas stored by PreloadCallback from the ocean_collection load; read it through
     * getSpriteTree, which throws until it is set.
     */
    public TextureAtlas spriteTree;
    /**
     * Wall-clock time of the last switch out of play, compared in onLandscapePlayChange; it starts
     * at 0.
     */
    private long lastLandscapeTime;
    private WaterLayer water;
    /**
     * Density factor set in doAfterAttach; computeInterval divides each vessel kind's full cycle
     * by it, so values above 1 bring vessels more often.
     */
    private float scale;
    /**
     * Next due time for every vessel and animal key in one shared map, so a vessel and an animal
     * must not share a name; tick30 throws on a missing key, which is why doAfterAttach seeds all
     * of them.
     */
    private HashMap<String, Long> nextSpawnTimes;

    public OceanLife(WaterLayer waterLayer) {
        super("life", null, 2, null);
        this.water = waterLayer;
        this.scale = 1.0F;
        this.nextSpawnTimes = new HashMap<>();
    }

    /**
     * Dolphins come twice as often while the sun is low: the elevation is converted from degrees
     * to radians and, for a sine in [0, 0.25), that is an elevation from 0 up to about 14.5
     * degrees, the interval is halved, e.g. 120 becomes 60. Every other case returns the spec
     * interval unchanged.
     */
    private final float getAnimalInterval(String str, Animal.AnimalSpecs.Spec spec) {
        float interval = spec.getInterval();
        double elevation = getView().getContext().getAstro().getState().sun.elevation;
        double sin = Math.sin(elevation * 0.017453292F);
        if (!(sin >= 0.0d && sin < 0.25d && Intrinsics.areEqual(str, "Dolphin"))) {
            return interval;
        }
        return interval * 0.5f;
    }

    /**
     * Sailing ships and yachts first get their interval scaled by wind speed through
     * OceanDuck.Companion; then, with the sun below the horizon (negative sine of the elevation),
     * yachts, sailing ships and speedboats wait four times as long, e.g. 100 becomes 400. Other
     * vessels keep the spec interval at any hour.
     */
    private final float getVesselInterval(String str, Iceberg.Config.Spec spec) {
        float interval = spec.getInterval();
        if (companion.isSailingOrYacht(str)) {
            interval = OceanDuck.Companion.scaleByWindSpeed(getView().getContext(), interval);
        }
        double elevation = getView().getContext().getAstro().getState().sun.elevation;
        if (Math.sin(elevation * 0.017453292F) >= 0.0d || (!companion.isSailingOrYacht(str) && !companion.isSpeedboat(str))) {
            return interval;
        }
        return interval * 4.0f;
    }

    /**
     * Gap between two vessels of one kind such that the full cycle is divided by scale: size plus
     * the result equals (interval + size) / scale. Example: interval 100, size 20, scale 2 gives
     * (120 - 40) / 2 = 40, a cycle of 60 instead of 120. At scale 1 the interval comes back
     * unchanged.
     */
    private final float computeInterval(float interval, float size) {
        return ((interval + size) - (size * this.scale)) / this.scale;
    }

    /**
     * Pausing stamps lastLandscapeTime; resuming after more than 600000 ms (ten minutes) removes
     * every child and refills the scene through spawnDueVessels, so the scene is rebuilt instead
     * of continuing where it stood. Because lastLandscapeTime starts at 0, a resume with no
     * earlier pause also takes this path.
     */
    private final void onLandscapePlayChange(Object obj) {
        if (getView().getLandscape().isPlay()) {
            long now = TimeUtil.currentTimeMillis();
            if (now - this.lastLandscapeTime > 600000) {
                getContainer().removeChildren();
                spawnDueVessels(now);
                return;
            }
            return;
        }
        this.lastLandscapeTime = TimeUtil.currentTimeMillis();
    }

    // Launches the Titanic between Monday evening and Tuesday sunrise, at most once every two days.
    private final void checkTitanicSchedule() {
        // Both the location info and the landscape info are required; a null for either ends in
        // IllegalStateException.
        LocationInfo location = getContext().getLocation().getInfo();
        if (location != null) {
            LandscapeInfo info = getLandscape().getInfo();
            if (info != null) {
                JsonObject customJson = info.getCustomJson();
                // A missing titanicTimestamp reads as 0, which counts as never launched.
                long lastTimestamp = JsonUtil.getLong(customJson, "titanicTimestamp", 0);
                float timeZone = location.getTimeZone();
                long localNow = TimeUtil.getLocalNow(timeZone);
                // 172800000 ms is 48 hours. The new timestamp goes into a copy of the JSON map,
                // but it is written back only in the branches that launch, so a check that
                // launches nothing leaves the stored value as it was.
                if (lastTimestamp <= 0 || localNow - lastTimestamp >= 172800000) {
                    Map<String, JsonElement> customMap = JsonUtil.Companion.toMutableMap(customJson);
                    JsonUtil.putLong(customMap, "titanicTimestamp", localNow);
                    // Local midnight of today, and the same instant converted to GMT for the
                    // sunrise and sunset calculator.
                    long localDate = TimeUtil.trimToDate(localNow);
                    long gmtDate = TimeUtil.localToGmt(localDate, timeZone);
                    Logger.debug(Intrinsics.stringPlus("localDate=", TimeUtil.formatDateTime(localDate)));
                    Logger.debug(Intrinsics.stringPlus("timestamp=", lastTimestamp));
                    int weekDay = TimeUtil.getWeekDay(localDate);
                    // Day number 2, logged as Tuesday: launch only before that day's sunrise,
                    // which the calculator returns as an offset added to local midnight.
                    if (weekDay == 2) {
                        long sunriseTime = new SunRiseSetCalculator(location.getEarthPosition(), gmtDate, timeZone, "sunRiseSet").getSunriseTime() + localDate;
                        Logger.debug(Intrinsics.stringPlus("tuesday, sunriseLocalTime=", TimeUtil.formatDateTime(sunriseTime)));
                        if (localNow < sunriseTime) {
                            updateTitanic(true);
                            info.setCustomJson(new JsonObject(customMap));
                            info.apply();
                            return;
                        }
                    }
                    Logger.debug(Intrinsics.stringPlus("todayWeekDay=", weekDay));
                    // Days ahead to the day numbered 1: (8 - weekDay) % 7 gives 0 when weekDay is
                    // 1 (today), 6 when it is 2, and 5 when it is 3. Its sunset plus 1800000 ms
                    // (30 minutes) is the launch threshold, so on any day other than the one
                    // numbered 1 the threshold still lies ahead and nothing launches.
                    long localMonday = localDate + (((long) ((8 - weekDay) % 7)) * 86400000);
                    Logger.debug(Intrinsics.stringPlus("localMonday=", TimeUtil.formatDateTime(localMonday)));
                    long mondayGmt = TimeUtil.localToGmt(localMonday, timeZone);
                    long sunsetTime = localMonday + new SunRiseSetCalculator(location.getEarthPosition(), mondayGmt, timeZone, "sunRiseSet").getSunsetTime();
                    Logger.debug(Intrinsics.stringPlus("monday sunsetLocalTime=", TimeUtil.formatDateTime(sunsetTime)));
                    // Launch with scheduled true, then persist the timestamp through setCustomJson
                    // and apply so later checks see it.
                    if (localNow > sunsetTime + 1800000) {
                        updateTitanic(true);
                        info.setCustomJson(new JsonObject(customMap));
                        info.apply();
                        return;
                    }
                    return;
                }
                return;
            }
            throw new IllegalStateException("Required value was null.".toString());
        }
        throw new IllegalStateException("Required value was null.".toString());
    }

    /**
     * A dolphin is skipped when wind speed exceeds 13 and a whale tail when it exceeds 16; tick30
     * reschedules the kind either way.
     */
    private final void spawnAnimal(String str, Animal.AnimalSpecs.Spec spec) {
        Wind wind = getContext().getWeather().wind;
        if (!(wind.speed.getValue() > 13.0f && Intrinsics.areEqual(str, "Dolphin")) && !(wind.speed.getValue() > 16.0f && Intrinsics.areEqual(str, "WhaleTail"))) {
            Animal animal = new Animal(this, str, spec);
            animal.setup();
            getContainer().addChild(animal);
            animal.start();
            // A dolphin starts a pod: besides the one just added, each of the loop's two passes
            // posts a DolphinSpawn with its own random delay below 1400 ms, so three dolphins
            // appear in all.
            if (Intrinsics.areEqual(str, "Dolphin")) {
                int count = 0;
                while (true) {
                    count++;
                    // Spawns one more dolphin after a random delay
                    final class DolphinSpawn extends Lambda implements Function0 {
                        @Override
                        public Object invoke() {
                            spawn();
                            return Unit.INSTANCE;
                        }

                        /**
                         * Builds, sets up, adds and starts the animal in the same order as the
                         * first one, when the landscape's thread controller runs the delayed
                         * callback.
                         */
                        public final void spawn() {
                            Animal animal = new Animal(OceanLife.this, str, spec);
                            animal.setup();
                            OceanLife.this.getContainer().addChild(animal);
                            animal.start();
                        }

                        DolphinSpawn() {
                            super(0);
                        }
                    }
                    getLandscape().getThreadController().postDelayed(new DolphinSpawn(), Random.Default.nextLong(1400L));
                    if (count >= 2) {
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Builds one vessel for key str and adds it to the container, or returns null for
     * YellowSubmarine and, when excludeSpecial is set, for Titanic and Iceberg. The class follows
     * the name: TitanicShip, SpeedboatVessel for the Speedboat prefix, OceanDuck for Yacht and
     * Sailing prefixes, IcebergPart otherwise. With sample set it also books this kind's next
     * spawn in nextSpawnTimes.
     */
    private final Iceberg spawnVessel(String str, Iceberg.Config.Spec spec, Iceberg.Config.Placement placement, long timestamp, boolean excludeSpecial, boolean sample) {
        Iceberg vessel = null;
        if (Intrinsics.areEqual(str, "YellowSubmarine")) {
            return null;
        }
        if (excludeSpecial && (Intrinsics.areEqual(str, "Titanic") || Intrinsics.areEqual(str, "Iceberg"))) {
            return null;
        }
        if (Intrinsics.areEqual(str, "Titanic")) {
            vessel = new TitanicShip(this, str, spec);
        } else if (Intrinsics.areEqual(str, "YellowSubmarine")) {
            vessel = new Submarine(this, str, spec);
        } else {
            VesselKind vesselKind = companion;
            if (vesselKind.isSpeedboat(str)) {
                // Each speedboat gets a fresh speed of 150 times a factor in [0.8, 1.2), so 120 to
                // 180, written into the shared spec.
                spec.setSpeed(((Random.Default.nextFloat() - 0.5f) * 0.4f + 1.0f) * 150.0f);
                vessel = new SpeedboatVessel(this, str, spec);
            } else if (vesselKind.isSailingOrYacht(str)) {
                vessel = new OceanDuck(this, str, spec);
            } else {
                vessel = new IcebergPart(this, str, spec);
            }
        }
        vessel.setPlacement(placement);
        getContainer().addChild(vessel);
        if (sample) {
            vessel.prepare();
            float size = vessel.getSize();
            // Jitter factor in [0.75, 1.25): (r - 0.5) * 0.5 + 1 for r in [0, 1).
            float jitter = ((((Random.Default.nextFloat() - 0.5f) * 0.25f) * 2.0f) + 1.0f);
            // A vessel entering from off screen counts its whole size before the gap, so the next
            // time is timestamp + (size + gap) * 1000 * jitter; size 20, gap 40, jitter 1 gives
            // timestamp + 60000.
            if (placement == Iceberg.Config.Placement.OFFSCREEN_DELAYED || placement == Iceberg.Config.Placement.OFFSCREEN_LANDSCAPE || placement == Iceberg.Config.Placement.OFFSCREEN_INSTANT) {
                this.nextSpawnTimes.put(str, Long.valueOf(timestamp + ((long) ((size + computeInterval(getVesselInterval(str, spec), size)) * 1000.0f * jitter))));
            } else {
                // A vessel placed in the landscape adds only (1 - getOffsetFactor()) * size before
                // the gap, counted from the wall clock: offset factor 0.25, size 20, gap 40,
                // jitter 1 gives now + (15 + 40) * 1000 = now + 55000.
                this.nextSpawnTimes.put(str, Long.valueOf(TimeUtil.currentTimeMillis() + ((long) ((((1.0f - vessel.getOffsetFactor()) * size) + computeInterval(getVesselInterval(str, spec), size)) * 1000.0f * jitter))));
            }
        }
        return vessel;
    }

    public final WaterLayer getWater() {
        return this.water;
    }

    @Override
    protected void doAfterAttach() {
        // Seed every vessel and animal key with 0 so tick30 finds each one; spawnDueVessels and
        // the animal loop below overwrite most of them.
        for (Map.Entry<String, Iceberg.Config.Spec> entry : vesselSpecs.entrySet()) {
            String key = entry.getKey();
            this.nextSpawnTimes.put(key, 0L);
        }
        for (Map.Entry<String, Animal.AnimalSpecs.Spec> entry2 : animalSpecs.entrySet()) {
            String key2 = entry2.getKey();
            this.nextSpawnTimes.put(key2, 0L);
        }
        // Occupancy sums, over all vessel kinds, vesselScale / (interval + vesselScale) with
        // unscaled intervals; scale is then set so that this sum divided by 7 becomes 0.317, e.g.
        // a sum of 1.4 gives 0.317 / 0.2 = 1.585. This has to come before spawnDueVessels, which
        // reads scale through computeInterval.
        float occupancy = 0.0f;
        for (Map.Entry<String, Iceberg.Config.Spec> entry3 : vesselSpecs.entrySet()) {
            String key3 = entry3.getKey();
            Iceberg.Config.Spec value = entry3.getValue();
            float vesselScale = Iceberg.companion.getScale(getView(), value);
            occupancy += vesselScale / (getVesselInterval(key3, value) + vesselScale);
        }
        this.scale = 0.317f / (occupancy / 7.0f);
        // Fill the landscape first, then check the weekly Titanic launch.
        long now = TimeUtil.currentTimeMillis();
        spawnDueVessels(now);
        checkTitanicSchedule();
        // The first animal of each kind is due at a random point within one interval from now, so
        // the kinds don't all surface together.
        for (Map.Entry<String, Animal.AnimalSpecs.Spec> entry4 : animalSpecs.entrySet()) {
            String key4 = entry4.getKey();
            float animalInterval = getAnimalInterval(key4, entry4.getValue());
            this.nextSpawnTimes.put(key4, Long.valueOf(now + ((long) (animalInterval * 1000.0f * Random.Default.nextFloat()))));
        }
        // Function-reference wrapper that forwards ticker events to tick30.
        final class AttachTick30Ref extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object obj) {
                invoke((Event) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(Event event) {
                ((OceanLife) receiver).tick30(event);
            }

            AttachTick30Ref(OceanLife oceanLife) {
                super(1, oceanLife, OceanLife.class, "tick30", "tick30(Lrs/lib/mp/event/Event;)V", 0);
            }
        }
        getContext().ticker.onTick.add(new AttachTick30Ref(this));
        // Same wrapper form for onLandscapePlayChange, registered on the landscape's onPlayChange.
        final class AttachPlayChangeRef extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object obj) {
                handle(obj);
                return Unit.INSTANCE;
            }

            public final void handle(Object obj) {
                ((OceanLife) receiver).onLandscapePlayChange(obj);
            }

            AttachPlayChangeRef(OceanLife oceanLife) {
                super(1, oceanLife, OceanLife.class, "onLandscapePlayChange", "onLandscapePlayChange(Ljava/lang/Object;)V", 0);
            }
        }
        getView().getLandscape().onPlayChange.add(new AttachPlayChangeRef(this));
    }

    @Override
    protected Task doCreatePreloadTask() {
        // Two loads run in one CompositeTask: the ocean_collection atlas, stored by
        // PreloadCallback, and the sprites tree from the landscape server URL or the local appdata
        // path; the composite is handed to a TimeoutTask together with 2000L. A null landscape
        // info throws IllegalStateException.
        CompositeTask loadTasks = new CompositeTask();
        LandscapeInfo info = getLandscape().getInfo();
        if (info != null) {
            TextureAtlasLoadTask oceanTask = new TextureAtlasLoadTask(getRenderer(), Intrinsics.stringPlus(info.getLocalPath(), "/ocean_collection"), 12);
            oceanTask.setOnFinishCallbackFun(new PreloadCallback(oceanTask, this));
            loadTasks.add(oceanTask);
            String landscapeRepoUrl = Intrinsics.stringPlus(ServerSettings.baseUrl + "/landscape/", "ocean");
            String knownLandscapePath = Intrinsics.stringPlus("appdata/landscape/", "ocean");
            // Marks the ocean sprites resource as used, with the landscape expiration age.
            YoRepository.INSTANCE.getAppDataRepository().markFileUsage(AppdataServer.buildRelativePathForLandscapeResource("ocean" + '/' + "sprites"), AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS);
            SpriteTreeDownloadTask spriteLoadTask = new SpriteTreeDownloadTask(getRenderer(), "sprites", 0, landscapeRepoUrl, knownLandscapePath);
            spriteLoadTask.setFilter(12);
            // Reports the sprite download to the landscape as soon as it starts.
            spriteLoadTask.onStartSignal.addListener(new EventListener<Event>() {
                @Override
                public void onEvent(Event event) {
                    OceanLife.this.getLandscape().contentLoadTaskStart(spriteLoadTask);
                }
            });
            spriteLoadTask.setOnFinishCallbackFun(new SpriteLoadCallback(spriteLoadTask));
            loadTasks.add(spriteLoadTask);
            return new TimeoutTask(2000L, loadTasks);
        }
        throw new IllegalStateException("Required value was null.".toString());
    }

    @Override
    protected void doDetach() {
        // A fresh wrapper is built for removal; it matches the one added in doAfterAttach only
        // through equality, which Kotlin function references base on receiver, owner, name and
        // signature.
        final class DetachTick30Ref extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object obj) {
                invoke((Event) obj);
                return Unit.INSTANCE;
            }

            public final void invoke(Event event) {
                ((OceanLife) receiver).tick30(event);
            }

            DetachTick30Ref(OceanLife oceanLife) {
                super(1, oceanLife, OceanLife.class, "tick30", "tick30(Lrs/lib/mp/event/Event;)V", 0);
            }
        }
        // Unsubscribe before clearing the container so no further ticks spawn into a detached
        // part.
        getContext().ticker.onTick.remove(new DetachTick30Ref(this));
        final class DetachPlayChangeRef extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object obj) {
                handle(obj);
                return Unit.INSTANCE;
            }

            public final void handle(Object obj) {
                ((OceanLife) receiver).onLandscapePlayChange(obj);
            }

            DetachPlayChangeRef(OceanLife oceanLife) {
                super(1, oceanLife, OceanLife.class, "onLandscapePlayChange", "onLandscapePlayChange(Ljava/lang/Object;)V", 0);
            }
        }
        getView().getLandscape().onPlayChange.remove(new DetachPlayChangeRef(this));
        getContainer().removeChildren();
    }

    @Override
    protected void doDispose() {
        // Reads the field directly, since getSpriteTree would throw when the preload never set it.
        if (this.spriteTree != null) {
            getSpriteTree().dispose();
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        super.doLandscapeContextChange(delta);
        // The whole ocean layer is hidden while the season id is winter and shown otherwise.
        getContainer().setVisible(!Intrinsics.areEqual(getContext().getSeasonState().getSeasonId(), "winter"));
    }

    @Override
    protected boolean doSpecialEvent(String str) {
        // Only the titanic event is handled; it launches the pair at the near distance by passing
        // scheduled false.
        if (!Intrinsics.areEqual(str, "titanic")) {
            return false;
        }
        updateTitanic(false);
        return true;
    }

    /**
     * Launches two random speedboats, the first at OFFSCREEN_INSTANT and the second at
     * OFFSCREEN_DELAYED, only when the given vessel reports isAvailable. The keys are drawn
     * independently from the nine Speedboat keys, so both may be the same kind, and each spawn
     * rebooks that kind's next time.
     */
    public final void spawnSpeedboats(Iceberg vessel) {
        if (vessel.isAvailable()) {
            String[] keys = {"Speedboat1", "Speedboat2", "Speedboat3", "Speedboat4", "Speedboat5", "Speedboat6", "Speedboat7", "Speedboat8", "Speedboat9"};
            Random.Default random = Random.Default;
            String firstKey = keys[random.nextInt(9)];
            String secondKey = keys[random.nextInt(9)];
            Iceberg.Config.Spec spec = vesselSpecs.get(firstKey);
            if (spec != null) {
                spawnVessel(firstKey, spec, Iceberg.Config.Placement.OFFSCREEN_INSTANT, getContext().ticker.getTime(), true, true);
                Iceberg.Config.Spec secondSpec = vesselSpecs.get(secondKey);
                if (secondSpec != null) {
                    spawnVessel(secondKey, secondSpec, Iceberg.Config.Placement.OFFSCREEN_DELAYED, getContext().ticker.getTime(), true, true);
                } else {
                    throw new IllegalStateException("Required value was null.".toString());
                }
            } else {
                throw new IllegalStateException("Required value was null.".toString());
            }
        }
    }

    /**
     * Returns the atlas, or throws UninitializedPropertyAccessException before PreloadCallback has
     * set it.
     */
    public final TextureAtlas getSpriteTree() {
        TextureAtlas textureAtlas = this.spriteTree;
        if (textureAtlas != null) {
            return textureAtlas;
        }
        Intrinsics.throwUninitializedPropertyAccessException("spriteTree");
        throw null;
    }

    /**
     * Randomly places vessels already in view and returns how many spawnVessel calls it made. For
     * each kind, fraction = size / (size + gap) is the share of time one vessel of it is on
     * screen; with that probability it is placed at LANDSCAPE, which books its next time, and
     * otherwise its next time falls at a random point within one gap. Example: size 20, gap 60
     * gives fraction 0.25. excludeSpecial keeps Titanic and Iceberg out.
     */
    public final int spawnDueVessels(long time) {
        int spawned = 0;
        for (Map.Entry<String, Iceberg.Config.Spec> entry : vesselSpecs.entrySet()) {
            String key = entry.getKey();
            Iceberg.Config.Spec value = entry.getValue();
            float vesselScale = Iceberg.companion.getScale(getView(), value);
            float interval = computeInterval(getVesselInterval(key, value), vesselScale);
            float fraction = Math.min(vesselScale / (vesselScale + interval), 1.0f);
            Random.Default random = Random.Default;
            float randomValue = random.nextFloat();
            int count = 0;
            if (fraction > 1.0f) {
                int rounded = MathKt.roundToInt(fraction);
                if (rounded > 0) {
                    do {
                        count++;
                        spawnVessel(key, value, Iceberg.Config.Placement.LANDSCAPE, time, true, true);
                        spawned++;
                    } while (count < rounded);
                }
            } else if (random.nextFloat() < fraction) {
                spawnVessel(key, value, Iceberg.Config.Placement.LANDSCAPE, time, true, true);
                spawned++;
            } else {
                // The gap in seconds times 1000, scaled by randomValue in [0, 1): a gap of 60 and
                // randomValue 0.5 give time + 30000.
                this.nextSpawnTimes.put(key, Long.valueOf(time + ((long) ((interval * 1000.0f) * randomValue))));
            }
        }
        return spawned;
    }

    public final void setSpriteTree(TextureAtlas textureAtlas) {
        this.spriteTree = textureAtlas;
    }

    /**
     * Launches the Iceberg and Titanic together from off screen, only when special events are
     * enabled. Scheduled launches use distance 1800, the special event 750; in both the iceberg
     * sits 0.1 farther and moves at 300 against the Titanic's 600. The specs are the shared static
     * ones, so these values persist for later spawns.
     */
    public final void updateTitanic(boolean scheduled) {
        if (getContext().isSpecialEventsEnabled()) {
            Iceberg.Config.Spec icebergSpec = vesselSpecs.get("Iceberg");
            if (icebergSpec != null) {
                Iceberg.Config.Spec titanicSpec = vesselSpecs.get("Titanic");
                if (titanicSpec != null) {
                    if (scheduled) {
                        icebergSpec.setDistanceRange(new Range(1800.1f, 1800.1f));
                        icebergSpec.setSpeed(300.0f);
                        titanicSpec.setDistanceRange(new Range(1800.0f, 1800.0f));
                        titanicSpec.setSpeed(600.0f);
                    } else {
                        icebergSpec.setDistanceRange(new Range(750.1f, 750.1f));
                        icebergSpec.setSpeed(300.0f);
                        titanicSpec.setDistanceRange(new Range(750.0f, 750.0f));
                        titanicSpec.setSpeed(600.0f);
                    }
                    // sample is false, so neither spawn books a next time; excludeSpecial is
                    // false, so both names are built.
                    Iceberg.Config.Placement placement = Iceberg.Config.Placement.OFFSCREEN_INSTANT;
                    Iceberg iceberg = spawnVessel("Iceberg", icebergSpec, placement, getContext().ticker.getTime(), false, false);
                    if (iceberg != null) {
                        // The Titanic comes after the iceberg, which is then flipped to match the
                        // Titanic's direction and linked to it; the cast holds because spawnVessel
                        // builds a TitanicShip for this key. Auto animation is turned off on both,
                        // and prepare runs on each only after the link.
                        Iceberg titanic = spawnVessel("Titanic", titanicSpec, placement, getContext().ticker.getTime(), false, false);
                        if (titanic != null) {
                            TitanicShip titanicShip = (TitanicShip) titanic;
                            iceberg.setFlipped(titanicShip.getDirection() == 1);
                            iceberg.setPlacement(placement);
                            titanicShip.setIceberg(iceberg);
                            iceberg.setAutoAnimate(false);
                            titanicShip.setAutoAnimate(false);
                            iceberg.prepare();
                            titanicShip.prepare();
                            return;
                        }
                        throw new IllegalStateException("Required value was null.".toString());
                    }
                    throw new IllegalStateException("Required value was null.".toString());
                }
                throw new IllegalStateException("Required value was null.".toString());
            }
            throw new IllegalStateException("Required value was null.".toString());
        }
    }

    /**
     * Runs on each ticker tick. A vessel kind whose time has come is spawned off screen, and
     * spawnVessel's sample branch books its next time, so none is set here. A due animal kind is
     * spawned and rebooked at interval * 1000 * jitter, jitter in [0.75, 1.25), even when wind
     * suppressed the spawn. A key missing from nextSpawnTimes throws, which the seeding in
     * doAfterAttach prevents.
     */
    public final void tick30(Event event) {
        Ticker ticker = getContext().ticker;
        for (Map.Entry<String, Iceberg.Config.Spec> entry : vesselSpecs.entrySet()) {
            String key = entry.getKey();
            Iceberg.Config.Spec value = entry.getValue();
            long time = ticker.getTime();
            Long nextTime = this.nextSpawnTimes.get(key);
            if (nextTime != null) {
                if (time >= nextTime.longValue()) {
                    spawnVessel(key, value, Iceberg.Config.Placement.OFFSCREEN_INSTANT, ticker.getTime(), true, true);
                }
            } else {
                throw new IllegalStateException("Required value was null.".toString());
            }
        }
        for (Map.Entry<String, Animal.AnimalSpecs.Spec> entry2 : animalSpecs.entrySet()) {
            String key2 = entry2.getKey();
            Animal.AnimalSpecs.Spec value2 = entry2.getValue();
            long time2 = ticker.getTime();
            Long nextAnimalTime = this.nextSpawnTimes.get(key2);
            if (nextAnimalTime != null) {
                if (time2 >= nextAnimalTime.longValue()) {
                    spawnAnimal(key2, value2);
                    float animalInterval = getAnimalInterval(key2, value2);
                    float jitter = (((Random.Default.nextFloat() - 0.5f) * 0.25f) * 2.0f) + 1.0f;
                    this.nextSpawnTimes.put(key2, Long.valueOf(ticker.getTime() + ((long) (animalInterval * 1000.0f * jitter))));
                }
            } else {
                throw new IllegalStateException("Required value was null.".toString());
            }
        }
    }

    /**
     * Name-prefix tests and spec presets; the prefix tests ignore case, so yacht1 matches as well
     * as Yacht1.
     */
    public static final class VesselKind {
        private VesselKind() {
        }

        private final boolean isSailingOrYacht(String str) {
            return kotlin.text.StringsKt.startsWith(str, "Yacht", true) || kotlin.text.StringsKt.startsWith(str, "Sailing", true);
        }

        private final boolean isSpeedboat(String str) {
            return kotlin.text.StringsKt.startsWith(str, "Speedboat", true);
        }

        /**
         * Near and far speedboats differ only in the lower bound of the distance range, 150
         * against 300; size and waterline offset come per key.
         */
        public static final class NearSpeedboatSpec extends Iceberg.Config.Spec {
            public NearSpeedboatSpec(int size, float waterlineOffset) {
                super(60.0F, 150.0F, new Range(150.0F, 500.0F), -0.5F, size, 0, waterlineOffset);
            }
        }

        public static final class FarSpeedboatSpec extends Iceberg.Config.Spec {
            public FarSpeedboatSpec(int size, float waterlineOffset) {
                super(60.0F, 150.0F, new Range(300.0F, 500.0F), -0.5F, size, 0, waterlineOffset);
            }
        }

        /**
         * Yachts and sailing ships share one preset, fixed values 360 and 24 and the range 400 to
         * 1000; only size and waterline offset vary.
         */
        public static final class YachtSpec extends Iceberg.Config.Spec {
            public YachtSpec(int size, float waterlineOffset) {
                super(360.0F, 24.0F, new Range(400.0F, 1000.0F), 0.0F, size, 0, waterlineOffset);
            }
        }

        /**
         * Boats pass their own period and speed; the range 400 to 1000 and the fixed 50 are shared
         * by every boat.
         */
        public static final class BoatSpec extends Iceberg.Config.Spec {
            public BoatSpec(float period, float speed, int size, float waterlineOffset) {
                super(period, speed, new Range(400.0F, 1000.0F), 0.0F, size, 50, waterlineOffset);
            }
        }

        /**
         * Ships use the widest distance range, 1500 to 4400, and the same 10000 as the Titanic and
         * Iceberg specs.
         */
        public static final class ShipSpec extends Iceberg.Config.Spec {
            public ShipSpec(float period, float speed, int size, float waterlineOffset) {
                super(period, speed, new Range(1500.0F, 4400.0F), -0.6F, size, 10000, waterlineOffset);
            }
        }
    }
}
