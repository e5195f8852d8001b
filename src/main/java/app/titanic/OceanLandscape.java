/*
 * Builds an ocean landscape from a GL water layer under the land part, a sky reflection, a
 * floating OceanLife part and ocean sound. doInit builds the view, water layer, ocean life and
 * reflection. doAttach sets a perspective projector and the reflection, and doAfterAttach
 * configures the water layer and inserts it. The preload downloads and loads the ocean sounds next
 * to the water layer load, all inside a 2000 ms TimeoutTask. The custom JSON flags "sand" and
 * "fishAndShips" toggle the beach and the ocean life, and context or play changes are forwarded to
 * the sound player when one is set.
 */
package app.titanic;

import android.os.Build;

import app.ui.context.LandscapeContext;
import app.ui.landscape.LandscapeReflection;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import lib.common.net.DownloadTask;
import lib.app.task.TimeoutTask;
import media.sound.player.SoundPlayer;

import rs.lib.mp.Threads;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.gl.render.GlRenderer;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.math.RsMath;
import rs.lib.mp.projection.PerspectiveProjector;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskBuilder;
import rs.lib.mp.task.ThreadSwitchTask;

import yo.lib.gl.effects.water.real.OceanSoundController;
import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.effects.water.real.WaterLayerLoadTask;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoDelta;

public final class OceanLandscape extends Landscape {
    public static final Companion Companion = new Companion(null);
    public WaterLayer waterLayer;
    public OceanLife oceanLifePart;
    /**
     * Every use is null-checked, so the sound updates do nothing while this is null.
     */
    private SoundPlayer oceanController;
    public LandscapeReflection reflection;
    /**
     * Set only after a successful sound download, so doDispose can cancel a load still running.
     */
    private OceanSoundController.LoadTask soundLoadTask;

    /**
     * Mirrors the landscape's play flag onto the sound player.
     */
    private final void updatePlayState() {
        SoundPlayer oceanController = this.oceanController;
        if (oceanController != null) {
            oceanController.setPlay(isPlay());
        }
    }

    private final void updateWindEffect() {
        float abs = Math.abs(getContext().getWindSpeed());
        SoundPlayer oceanController = this.oceanController;
        if (oceanController != null) {
            // Maps wind 4..12 onto 0.5..1 and scales it by 0.2: a wind of 8 gives 0.75 × 0.2 =
            // 0.15 volume.
            oceanController.setVolume(RsMath.map(abs, 4.0f, 12.0f, 0.5f, 1.0f) * 0.2f);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Acts only when the "fishAndShips" flag (default true) disagrees with whether the part has a
     * parent, so repeated calls never add or remove it twice.
     */
    private final void updateOceanLife() {
        LandscapeInfo info = getInfo();
        // Info must be set before attach or any info change reaches this.
        if (info == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        boolean showOceanLife = JsonUtil.getBoolean(info.getCustomJson(), "fishAndShips", true);
        if (showOceanLife != (getOceanLifePart().parent != null)) {
            if (showOceanLife) {
                getLandPart().add(getOceanLifePart());
            } else {
                getLandPart().remove(getOceanLifePart());
            }
        }
    }

    /**
     * Shared by doAttach and doInfoChange, so the "sand" flag (default true) and the ocean-life
     * flag are reapplied on every info change.
     */
    private final void applyInfo() {
        LandscapeInfo info = getInfo();
        if (info == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        boolean showBeach = JsonUtil.getBoolean(info.getCustomJson(), "sand", true);
        getWaterLayer().setShowBeach(showBeach);
        updateOceanLife();
    }

    @Override
    protected void doAfterAttach() {
        LandscapeInfo info = getInfo();
        if (info == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        boolean showBeach = JsonUtil.getBoolean(info.getCustomJson(), "sand", true);
        DisplayObjectContainer container = getLandPart().getContainer();
        WaterLayer layer = getWaterLayer();
        // Uses the reflection created in doInit and added to the stage in doAttach.
        layer.setReflectionTexture(getReflection().getRenderTexture());
        layer.setX(0.0f);
        layer.setY(0.0f);
        layer.setSize(getWidth(), getHeight());
        // Assumes a GlRenderer; any other renderer type throws ClassCastException here.
        GlRenderer glRenderer = (GlRenderer) getRenderer();
        // Subsurface scattering, global foam, foam shadow and interactive water are enabled only
        // on Android API 24 or later. Interactive water also needs GL version 3 or higher.
        boolean advancedEffects = Build.VERSION.SDK_INT >= 24;
        layer.setShowSSS(advancedEffects);
        layer.setShowBeach(showBeach);
        layer.setShowDeepWater(false);
        layer.setShowLocalFoam(true);
        layer.setShowGlobalFoam(advancedEffects);
        layer.setShowFoamShadow(advancedEffects);
        layer.setShowInteractiveWater(advancedEffects & (glRenderer.getGlVersion() >= 3));
        // Index 0 places the water behind every other child of the land container.
        container.addChildAt(layer, 0);
    }

    @Override
    protected void doAttach() {
        setProjector(new PerspectiveProjector());
        getProjector().setFovAngle(25.0f);
        getProjector().setOriginY((float) (-getHeight()));
        getProjector().setScreenHeight(getHeight());
        // Index 0 keeps the reflection behind the landscape's other children; the sky view is then
        // registered as a reflected source.
        addChildAt(getReflection(), 0);
        ClassicSky.Reflection skyReflection = new ClassicSky.Reflection(getSkyPart().getSkyView());
        getReflection().addReflection(skyReflection);
        applyInfo();
    }

    @Override
    protected void doContributePreloadTask(CompositeTask parent) {
        CompositeTask preloadTask = new CompositeTask();
        preloadTask.setName("OceanLandscape.preloadTask");
        LandscapeContext context = getContext();
        // The download task is built when the switch task runs on the main thread, so the
        // callbacks below capture that thread's context.
        ThreadSwitchTask contentLoadTask = new ThreadSwitchTask(Threads.getMainThread(), new TaskBuilder() {
            @Override
            public Task build() {
                DownloadTask downloadTask = OceanSoundController.Companion.createDownloadTask();
                // Once the sound files are downloaded, load the sound controller and hand it to the water layer
                downloadTask.setOnFinishCallbackFun(event -> {
                    // A failed download leaves soundLoadTask null and the water layer without a
                    // sound controller.
                    if (downloadTask.isSuccess()) {
                        OceanSoundController.LoadTask loadTask = new OceanSoundController.LoadTask(context, downloadTask.getResult());
                        loadTask.setOnFinishCallbackFun(loadEvent -> {
                            if (loadTask.isSuccess()) {
                                OceanLandscape.this.getWaterLayer().setSoundController(loadTask.getSoundController());
                            }
                            return Unit.INSTANCE;
                        });
                        loadTask.start();
                        // Recorded after start so doDispose can cancel a load that is still
                        // running.
                        OceanLandscape.this.setSoundLoadTask(loadTask);
                    }
                    return Unit.INSTANCE;
                });
                return downloadTask;
            }
        });
        // Hands the content task to contentLoadTaskStart as soon as it starts.
        contentLoadTask.onStartSignal.add(event -> {
            contentLoadTaskStart(contentLoadTask);
            return Unit.INSTANCE;
        });
        preloadTask.add(contentLoadTask);
        preloadTask.add(new WaterLayerLoadTask(getWaterLayer()));
        // The sound download and the water layer load run together under one TimeoutTask of 2000.
        parent.add(new TimeoutTask(2000L, preloadTask));
    }

    @Override
    protected void doDispose() {
        // The water layer and the sound player are disposed right away. Cancelling the sound load
        // is posted to the main thread, where that task was created and started.
        getWaterLayer().dispose();
        SoundPlayer oceanController = this.oceanController;
        if (oceanController != null) {
            oceanController.dispose();
        }
        Threads.getMainThread().post(() -> {
            Task loadTask = getSoundLoadTask();
            if (loadTask != null) {
                loadTask.cancel();
            }
            return Unit.INSTANCE;
        });
        super.doDispose();
    }

    @Override
    protected void doInfoChange(LandscapeInfoDelta landscapeInfoDelta) {
        applyInfo();
    }

    @Override
    protected void doInit() {
        // Renders the view to a texture at half scale with a zero land parallax vector.
        OceanView oceanView = new OceanView(this);
        setView(oceanView);
        oceanView.setLandParallaxRadiusVector(0.0f, 0.0f);
        oceanView.setVectorScale(1.0f);
        oceanView.setRenderedToTexture(true);
        oceanView.setRenderedTextureScale(0.5f);
        setWaterLayer(new WaterLayer(oceanView));
        // OceanLife is built on the water layer, so the layer must exist first. It starts attached
        // to the land part, and updateOceanLife may detach it later.
        setOceanLifePart(new OceanLife(getWaterLayer()));
        getLandPart().add(getOceanLifePart());
        // Created last in doInit; doAttach adds it to the stage and doAfterAttach reads its
        // texture.
        setReflection(new LandscapeReflection(getContext()));
    }

    @Override
    protected void doLandscapeContextChange() {
        updatePlayState();
        updateWindEffect();
    }

    @Override
    protected void doPlayChange(boolean play) {
        updatePlayState();
    }

    /**
     * These fields stay null until doInit runs, and soundLoadTask stays null until the sound
     * download succeeds.
     */
    public final OceanLife getOceanLifePart() {
        return this.oceanLifePart;
    }

    public final LandscapeReflection getReflection() {
        return this.reflection;
    }

    public final OceanSoundController.LoadTask getSoundLoadTask() {
        return this.soundLoadTask;
    }

    public final WaterLayer getWaterLayer() {
        return this.waterLayer;
    }

    public final void setOceanLifePart(OceanLife oceanLife) {
        this.oceanLifePart = oceanLife;
    }

    public final void setReflection(LandscapeReflection landscapeReflection) {
        this.reflection = landscapeReflection;
    }

    public final void setSoundLoadTask(OceanSoundController.LoadTask loadTask) {
        this.soundLoadTask = loadTask;
    }

    public final void setWaterLayer(WaterLayer waterLayer) {
        this.waterLayer = waterLayer;
    }
}
