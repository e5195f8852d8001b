/*
 * Runs a flock of flying birds inside a layout container. A timer fires the tick listener, which
 * first lets logicTick spawn a bird when the list is below birdsMaxNumber and the random spawn
 * countdown has run out, then ticks every bird. init must run before any other method, since it
 * creates the timer and the bird list they use; doLayout then empties the list and fills it
 * straight to birdsMaxNumber. onBirdSessionDone decides, for a bird whose session ended, whether
 * to respawn it or to dispose and drop it when the list is over the limit.
 */
package yo.lib.gl.effects.birds;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import lib.audio.sound.pool.SoundPool;

import rs.lib.mp.Logger;
import rs.lib.mp.TimeConfig;
import rs.lib.mp.color.ColorTransforms;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureRegion;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.Timer;
import rs.lib.mp.ui.layout.LayoutContainer;

public final class BirdHost extends LayoutContainer {

    public static final boolean MANUAL_BIRD = false;
    public static final boolean START_100_PERCENT_SCALE = false;
    public static final Companion Companion = new Companion(null);
    /**
     * Texture frames given to the Sprite of every spawned bird.
     */
    private final TextureRegion[] subTextures;
    private String birdType;
    public float birdsScale;
    /**
     * Null until init (with a valid size) or doLayout sets it; most methods throw an uninitialised
     * property error if they reach it earlier.
     */
    private ArrayList<Bird> birds;
    /**
     * Wall-clock time of the last spawn countdown update; reset on play so paused time is not
     * counted.
     */
    private long lastTimeMs;
    /**
     * Milliseconds left before logicTick may spawn the next bird.
     */
    private long spawnTimeMs;
    private Timer timer;
    private int birdsMaxNumber;
    private long birdsMinInterval;
    private long birdsMaxInterval;
    public float birdsPlanePercent;
    public long birdsPlaneTime;
    public int birdsPlaneFrame;
    public float birdsDiveSpeed;
    public float birdsDiveAngle;
    public float birdsMinSpeed;
    public float birdsMaxSpeed;
    public float steeringFactorMin;
    public float steeringFactorMax;
    public float turnAngleMin;
    public float turnAngleMax;
    public float skyZdepth;
    public float outBoxSize;
    /**
     * Timer ticks per second, computed in init from TimeConfig.timeDivisor.
     */
    private float fps;
    /**
     * Colour transform for the birds; call ctvUpdated after changing it so each bird refreshes its
     * light.
     */
    public float[] ctv;
    /**
     * Shared by all birds; BirdSoundController plays its cries through it.
     */
    private SoundPool soundPool;
    private final EventListener<Event> tick;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public BirdHost(TextureRegion[] subTextures, SoundManager soundManager) {
        Intrinsics.checkNotNullParameter(subTextures, "subTextures");
        Intrinsics.checkNotNullParameter(soundManager, "soundManager");
        this.subTextures = subTextures;
        this.birdType = "crow";
        this.birdsScale = 1.0f;
        this.birdsMaxNumber = 20;
        this.birdsMinInterval = 1000;
        this.birdsMaxInterval = 1000;
        this.birdsPlanePercent = 0.05f;
        this.birdsPlaneTime = 1500;
        this.birdsPlaneFrame = 3;
        this.birdsDiveSpeed = 130.0f;
        this.birdsDiveAngle = 25.0f;
        this.birdsMinSpeed = 60.0f;
        this.birdsMaxSpeed = 110.0f;
        this.steeringFactorMin = 50.0f;
        this.steeringFactorMax = 100.0f;
        this.turnAngleMin = 30.0f;
        this.turnAngleMax = 180.0f;
        this.skyZdepth = 200.0f;
        this.outBoxSize = 10.0f;
        this.fps = 10.0f;
        this.ctv = ColorTransforms.create();
        this.soundPool = new SoundPool(soundManager, 0, 2, null);
        // Runs on every timer tick while playing.
        this.tick = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                logicTick();
                // Size is read after logicTick, so a bird spawned there gets its first tick in the
                // same pass.
                int n = birds.size();
                for (int i = 0; i < n; i++) {
                    Bird bird = birds.get(i);

                    Intrinsics.checkNotNullExpressionValue(bird, "birds[i]");
                    bird.tick();
                    // a disposed bird is gone from the list, so step back
                    if (bird.getDisposed()) {
                        i--;
                        n--;
                    }
                }
            }
        };
    }

    private long randomiseSpawnTimeMs() {
        // Picks a whole number of milliseconds in [min, max); with min 1000 and max 3000 it
        // returns 1000 to 2999, and with equal values (the default 1000 and 1000) always exactly
        // min.
        return (long) (Math.floor(Math.random() * ((double) (this.birdsMaxInterval - this.birdsMinInterval))) + ((double) this.birdsMinInterval));
    }

    /**
     * Disposes every bird and then clears the list, so no disposed bird stays reachable from it.
     */
    private void removeAll() {
        ArrayList<Bird> birdList = this.birds;
        if (birdList != null) {
            int n = birdList.size();
            for (int i = 0; i < n; i++) {
                ArrayList<Bird> current = this.birds;
                if (current != null) {
                    Object item = current.get(i);

                    Intrinsics.checkNotNullExpressionValue(item, "birds[i]");
                    ((Bird) item).dispose();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("birds");
                    throw null;
                }
            }
            birdList = this.birds;
            if (birdList != null) {
                birdList.clear();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("birds");
                throw null;
            }
        }
        // birds is unset after init with a NaN size: nothing to remove
    }

    private void spawnBird() {
        // Each bird gets its own sprite built from the shared frames, named from the current list
        // size.
        Sprite sprite = new Sprite(subTextures);
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("bird_");
        ArrayList<Bird> birdList = this.birds;
        if (birdList != null) {
            nameBuilder.append(birdList.size());
            nameBuilder.append('1');
            sprite.name = nameBuilder.toString();
            Bird bird = new Bird(this, sprite);
            bird.type = this.birdType;
            // Only crow and seagull set a colour; any other type keeps whatever Bird starts with.
            if (Intrinsics.areEqual("crow", birdType)) {
                bird.setColor(0);
            } else if (Intrinsics.areEqual("seagull", birdType)) {
                bird.setColor(16777214);
            }
            // The bird takes the current play state and light before its body is added and it
            // starts, so a bird spawned while paused stays still.
            bird.setPlay(isPlay());
            bird.updateLight();
            addChild(bird.getBody());
            birdList = this.birds;
            if (birdList != null) {
                birdList.add(bird);
                bird.start();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("birds");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("birds");
        throw null;
    }

    /**
     * Pushes the current ctv to each bird; throws if the list does not exist yet.
     */
    public final void ctvUpdated() {
        ArrayList<Bird> birdList = this.birds;
        if (birdList != null) {
            int n = birdList.size();
            for (int i = 0; i < n; i++) {
                ArrayList<Bird> current = this.birds;
                if (current != null) {
                    Object item = current.get(i);

                    Intrinsics.checkNotNullExpressionValue(item, "birds[i]");
                    ((Bird) item).updateLight();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("birds");
                    throw null;
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("birds");
        throw null;
    }

    @Override // LayoutContainer
    protected void doBeforeChildrenDispose() {
        removeAll();
        Timer timer = this.timer;
        if (timer != null) {
            timer.onTick.remove(this.tick);
            Timer timer2 = this.timer;
            if (timer2 != null) {
                timer2.stop();
                this.soundPool.dispose();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("timer");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("timer");
            throw null;
        }
    }

    @Override // LayoutContainer
    protected void doContentPlay(boolean play) {
        if (play) {
            // The spawn clock restarts on play, so time spent paused does not shorten spawnTimeMs.
            this.lastTimeMs = System.currentTimeMillis();
            Timer timer = this.timer;
            if (timer != null) {
                timer.start();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("timer");
                throw null;
            }
        } else {
            Timer timer2 = this.timer;
            if (timer2 != null) {
                timer2.stop();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("timer");
                throw null;
            }
        }
        // Play state reaches each existing bird after the timer is switched.
        ArrayList<Bird> birdList = this.birds;
        if (birdList != null) {
            int n = birdList.size();
            for (int i = 0; i < n; i++) {
                ArrayList<Bird> current = this.birds;
                if (current != null) {
                    Object item = current.get(i);

                    Intrinsics.checkNotNullExpressionValue(item, "birds[i]");
                    ((Bird) item).setPlay(play);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("birds");
                    throw null;
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("birds");
        throw null;
    }

    @Override // LayoutContainer
    protected void doLayout() {
        // Each layout drops all birds and rebuilds a full flock rather than keeping the old one.
        removeAll();
        this.birds = new ArrayList<>();
        this.spawnTimeMs = randomiseSpawnTimeMs();
        this.lastTimeMs = System.currentTimeMillis();
        populate();
    }

    public final long getBirdsMaxInterval() {
        return this.birdsMaxInterval;
    }

    public final long getBirdsMinInterval() {
        return this.birdsMinInterval;
    }

    public final float getFps() {
        return this.fps;
    }

    public final SoundPool getSoundPool() {
        return this.soundPool;
    }

    public final void init(float width, float height) {
        // With timeDivisor 1 this gives 40 fps and a 25 ms timer period; with 2 it gives 20 fps
        // and 50 ms.
        this.fps = 40.0f / TimeConfig.timeDivisor;
        this.timer = new Timer((long) (1000 / this.fps));
        Timer timer = this.timer;
        if (timer != null) {
            timer.onTick.add(this.tick);
            setSize(width, height);
            if (!Float.isNaN(width) && !Float.isNaN(height)) {
                // Scaled by birdsScale at this point only, so birdsScale must be set before init;
                // each further init call multiplies again.
                this.outBoxSize *= this.birdsScale;
                this.birds = new ArrayList<>();
                this.spawnTimeMs = randomiseSpawnTimeMs();
                this.lastTimeMs = System.currentTimeMillis();
                return;
            }
            // A NaN size leaves birds unset and disposes the host, so the later list checks will
            // throw if called.
            Logger.error("BirdsNest.Init(), width or height instanceof Float.NaN");
            dispose();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("timer");
        throw null;
    }

    public final void logicTick() {
        ArrayList<Bird> birdList = this.birds;
        if (birdList != null) {
            // While the flock is full the clock is not advanced, so the first tick after a bird
            // leaves counts the whole full period against spawnTimeMs.
            if (birdList.size() < this.birdsMaxNumber) {
                long currentTimeMillis = System.currentTimeMillis();
                long previous = this.lastTimeMs;
                long elapsed = currentTimeMillis - previous;
                this.lastTimeMs = previous + elapsed;
                this.spawnTimeMs -= elapsed;
                // Strictly below zero: a countdown landing exactly on zero waits one more tick.
                if (this.spawnTimeMs < 0) {
                    spawnBird();
                    this.spawnTimeMs = randomiseSpawnTimeMs();
                    return;
                }
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("birds");
        throw null;
    }

    public final void onBirdSessionDone(Bird bird) {
        Intrinsics.checkNotNullParameter(bird, "bird");
        ArrayList<Bird> birdList = this.birds;
        if (birdList != null) {
            // Only a list over the limit shrinks; with birdsMaxNumber lowered from 20 to 15,
            // finishing birds are removed until 15 remain, after which each one respawns.
            if (birdList.size() > this.birdsMaxNumber) {
                bird.dispose();
                ArrayList<Bird> current = this.birds;
                if (current != null) {
                    int indexOf = current.indexOf(bird);
                    if (indexOf != -1) {
                        ArrayList<Bird> remaining = this.birds;
                        if (remaining != null) {
                            remaining.remove(indexOf);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("birds");
                            throw null;
                        }
                    } else {
                        return;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("birds");
                    throw null;
                }
            } else {
                bird.respawn();
                return;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("birds");
            throw null;
        }
    }

    public final void populate() {
        // Spawns exactly birdsMaxNumber birds whatever the list already holds; zero or a negative
        // limit spawns none.
        if (this.birdsMaxNumber > 0) {
            int i = 0;
            do {
                i++;
                spawnBird();
            } while (i < this.birdsMaxNumber);
        }
    }

    /**
     * Only birds spawned afterwards take the new type, since spawnBird copies it into each bird.
     */
    public final void setBirdType(String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        if (this.birdType != type) {
            this.birdType = type;
        }
    }

    /**
     * randomiseSpawnTimeMs uses max minus min as its span, so set both together.
     */
    public final void setBirdsMaxInterval(long birdsMaxInterval) {
        this.birdsMaxInterval = birdsMaxInterval;
    }

    public final void setBirdsMaxNumber(int birdsMaxNumber) {
        this.birdsMaxNumber = birdsMaxNumber;
    }

    public final void setBirdsMinInterval(long birdsMinInterval) {
        this.birdsMinInterval = birdsMinInterval;
    }

    public final void setSoundPool(SoundPool soundPool) {
        Intrinsics.checkNotNullParameter(soundPool, "<set-?>");
        this.soundPool = soundPool;
    }
}
