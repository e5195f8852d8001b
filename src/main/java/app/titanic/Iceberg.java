package app.titanic;

import app.ui.context.LandscapeContext;
import app.ui.landscape.LandscapeView;
import kotlin.random.Random;
import media.sound.player.SoundPlayer;
import rs.lib.mp.Range;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;

/**
 * A vessel of the ocean life (the iceberg too): the atlas symbol of its key, at a distance picked
 * from its spec's range, that crosses the view on the landscape's ticker and leaves when it has
 * crossed. Its x, width and velocity are world units (velocity per ms) at its distance, where the
 * landscape's projector gives the pixels per unit; its screen x is its world x in pixels. It stands
 * on the view's horizon line, scaled to its spec's size. Direction 1 moves left, 2 right (the art,
 * which faces left, is then mirrored); the speed is signed along x, and a hit reverses it.
 */
public abstract class Iceberg extends DisplayObjectContainer {
    public static final Config companion = new Config();
    /** Spawn specs are per minute: speeds in world units a minute. */
    private static final float SPEED_UNIT_MS = 60000;
    /** The longest wait of a delayed off-screen start. */
    private static final long MAX_START_DELAY_MS = 5000;
    public final OceanLife life;
    public final LandscapeView landscapeView;
    public final DisplayObject content;
    public float velocityX;
    protected final Config.Spec spec;
    private final float pixelsPerUnit;
    private float speed;
    private float acceleration;
    private float amplitude;
    private float worldX;
    private final float worldZ;
    private float width;
    private float baseY;
    private int direction;
    private int state;
    private boolean autoAnimate = true;
    private float offsetFactor;
    private long startTime;
    private Config.Placement placement = Config.Placement.LANDSCAPE;
    private String soundName;
    private int soundCount = 1;
    private SoundPlayer soundPlayer;
    private Animation animation;
    private final EventListener<Event> onContextChange = this::onLandscapeContextChange;

    public Iceberg(OceanLife life, String symbolName, Config.Spec spec) {
        this.life = life;
        this.spec = spec;
        name = symbolName;
        landscapeView = life.getView();
        DisplayObject symbol = life.getSpriteTree().buildDob(symbolName);
        if (symbol == null) {
            throw new IllegalStateException("No symbol " + symbolName);
        }
        content = symbol;
        addChild(content);
        Range range = spec.distanceRange;
        worldZ = range.min + Random.Default.nextFloat() * (range.max - range.min);
        pixelsPerUnit = companion.getPixelsPerUnit(landscapeView, worldZ);
        width = spec.size;
        float contentWidth = content.getWidth();
        content.setPivotX(contentWidth / 2);
        setScale(width * pixelsPerUnit / contentWidth);
        speed = Math.abs(spec.speed) / SPEED_UNIT_MS;
        setDirection(Random.Default.nextInt(2) + 1);
    }

    /** The spawn specs and placements of vessels, and their sizes on a view. */
    public static final class Config {
        /** Where a vessel starts: on the view, or off it at its entry edge, now or a little later. */
        public enum Placement {
            LANDSCAPE, OFFSCREEN_INSTANT, OFFSCREEN_DELAYED, OFFSCREEN_LANDSCAPE
        }

        /**
         * A kind of vessel: the mean seconds between two, its speed (world units a minute; its
         * sign doesn't count), its distance range, its size (world units) and its
         * waterline (the share of its height under the water line, negative downwards). The foam
         * and lights distance feed effects that the stand-in renderer doesn't draw.
         */
        public static class Spec {
            private final float interval;
            float speed;
            Range distanceRange;
            final int size;
            final float waterline;

            public Spec(float interval, float speed, Range distanceRange, float foam, int size, int lightsDistance, float waterline) {
                this.interval = interval;
                this.speed = speed;
                this.distanceRange = distanceRange;
                this.size = size;
                this.waterline = waterline;
            }

            public float getInterval() {
                return interval;
            }

            public void setDistanceRange(Range distanceRange) {
                this.distanceRange = distanceRange;
            }

            public void setSpeed(float speed) {
                this.speed = speed;
            }

            public int getSize() {
                return size;
            }
        }

        /** Screen pixels per world unit at distance z in the view's landscape. */
        float getPixelsPerUnit(LandscapeView view, float z) {
            return view.getLandscape().getProjector().getScale(z);
        }

        /** The seconds a vessel of the spec takes to cross the view, at the middle of its distances. */
        public float getScale(LandscapeView view, Spec spec) {
            float k = getPixelsPerUnit(view, (spec.distanceRange.min + spec.distanceRange.max) / 2);
            return (view.getWidth() / k + spec.size) / (Math.abs(spec.speed) / 60);
        }
    }

    public LandscapeContext getContext() {
        return landscapeView.getContext();
    }

    public void setSoundCount(int soundCount) {
        this.soundCount = soundCount;
    }

    /** The sound it makes as it starts: the name, then "_" and 1 to the sound count. */
    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    /** How far it rocks, in degrees; the acceleration (degrees/s²) sets how fast. */
    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Its speed in its direction, signed along x. */
    public float getCurrentSpeed() {
        return Math.abs(speed) * getDirectionSign();
    }

    public int getDirection() {
        return direction;
    }

    /** Turns it to the direction: the speed takes the direction's sign, the art faces that way. */
    public void setDirection(int direction) {
        this.direction = direction;
        speed = Math.abs(speed) * getDirectionSign();
        content.setScaleX(direction == 2 ? -1 : 1);
    }

    public int getDirectionSign() {
        return direction == 2 ? 1 : -1;
    }

    /** Flipped vessels go right, the others left. */
    public void setFlipped(boolean flipped) {
        setDirection(flipped ? 2 : 1);
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
        setX(worldX * pixelsPerUnit);
    }

    public void setScreenX(float x) {
        setWorldX(x / pixelsPerUnit);
    }

    public float getWorldZ() {
        return worldZ;
    }

    /** Its width in world units. */
    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    /** The seconds it takes to cross the view. */
    public float getSize() {
        return (landscapeView.getWidth() / pixelsPerUnit + width) / (Math.abs(speed) * 1000);
    }

    /** The share of its crossing already behind it when it was placed on the view. */
    public float getOffsetFactor() {
        return offsetFactor;
    }

    public void setPlacement(Config.Placement placement) {
        this.placement = placement;
    }

    /** Whether it rocks by itself; a vessel with an animation of its own doesn't. */
    public void setAutoAnimate(boolean autoAnimate) {
        this.autoAnimate = autoAnimate;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** State 1: hit (the Titanic sinks, the iceberg drifts back). */
    public boolean isSinking() {
        return state == 1;
    }

    /** Still on its way: on the view and not hit. */
    public boolean isAvailable() {
        return getParent() != null && state == 0;
    }

    /** Launches it at its placement and starts its animation. */
    public void prepare() {
        launch(placement);
        if (soundName != null && getContext().soundManager != null) {
            soundPlayer = new SoundPlayer(getContext().soundManager, soundName + "_" + (1 + Random.Default.nextInt(soundCount)));
            soundPlayer.setPlay(true);
        }
        animation = createAnimation();
        animation.start();
    }

    /**
     * Puts it at its entry edge, just off the view, or somewhere along its way for LANDSCAPE, and
     * sets it going at its speed.
     */
    public void launch(Config.Placement placement) {
        float viewWidth = landscapeView.getWidth() / pixelsPerUnit;
        float from = direction == 2 ? -width / 2 : viewWidth + width / 2;
        offsetFactor = placement == Config.Placement.LANDSCAPE ? Random.Default.nextFloat() : 0;
        setWorldX(from + getDirectionSign() * offsetFactor * (viewWidth + width));
        velocityX = getCurrentSpeed();
        if (placement == Config.Placement.OFFSCREEN_DELAYED) {
            startTime = TimeUtil.now() + Random.Default.nextLong(MAX_START_DELAY_MS);
        }
    }

    public Animation createAnimation() {
        return new Animation(this);
    }

    protected void onLandscapeContextChange(Event event) {
        updateLight();
    }

    @Override
    protected void doStageAdded() {
        getContext().contextChanged.add(onContextChange);
        updateLight();
    }

    @Override
    protected void doStageRemoved() {
        getContext().contextChanged.remove(onContextChange);
    }

    /** Tints it for the light of the place. */
    protected void updateLight() {
        if (content instanceof Sprite) {
            LandscapeContext.applyTint(getContext(), ((Sprite) content).requestColorTransform(), worldZ);
            ((Sprite) content).applyColorTransform();
        }
    }

    @Override
    protected void doDispose() {
        if (animation != null) {
            animation.stop();
        }
        if (soundPlayer != null) {
            soundPlayer.dispose();
        }
        super.doDispose();
    }

    /** Moves a vessel each tick of the landscape's ticker until it has left the view. */
    public static class Animation {
        public final Iceberg actor;
        private final EventListener<Event> onTick;

        public Animation(Iceberg actor) {
            this.actor = actor;
            onTick = e -> doTick(actor.getContext().ticker.getTime());
        }

        public final void start() {
            actor.getContext().ticker.onTick.add(onTick);
            doStart();
        }

        protected void doStart() {
            actor.baseY = -actor.content.getHeight() * (1 + actor.spec.waterline);
            actor.content.setY(actor.baseY);
            updateActor();
        }

        final void stop() {
            actor.getContext().ticker.onTick.remove(onTick);
        }

        protected void doTick(long timeMs) {
            long time = TimeUtil.now();
            updateActor();
            float height = actor.getHeight() / actor.getScale();
            moveActor(timeMs, time, height);
            if (actor.autoAnimate) {
                updatePose(time, height);
            }
        }

        /** Puts it on the view's horizon line at its world x. */
        public void updateActor() {
            actor.setX(actor.worldX * actor.pixelsPerUnit);
            actor.setY(actor.landscapeView.getSkyHorizonLevel());
        }

        /** Moves it by its velocity over the ticker's last frame (once its start time has come); it finishes once off the view. */
        public void moveActor(long timeMs, long time, float height) {
            if (timeMs < actor.startTime) {
                return;
            }
            actor.setWorldX(actor.worldX + actor.velocityX * actor.getContext().ticker.getDeltaMs());
            float half = actor.width / 2;
            float right = actor.landscapeView.getWidth() / actor.pixelsPerUnit;
            if (actor.velocityX > 0 && actor.worldX - half > right || actor.velocityX < 0 && actor.worldX + half < 0) {
                finish();
            }
        }

        /** Rocks it by its amplitude, at the pace that its acceleration gives. */
        public void updatePose(long timeMs, float height) {
            if (actor.amplitude > 0) {
                double omega = Math.sqrt(actor.acceleration / actor.amplitude);
                actor.content.setRotation((float) Math.toRadians(actor.amplitude * Math.sin(omega * timeMs / 1000.0)));
            }
        }

        /** Ends it: takes the vessel off the water and disposes it. */
        public void finish() {
            stop();
            if (actor.getParent() != null) {
                actor.getParent().removeChild(actor);
            }
            actor.dispose();
        }

        public float getBaseY() {
            return actor.baseY;
        }
    }
}
