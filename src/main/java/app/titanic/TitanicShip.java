/*
 * Draws a ship in the iceberg scene from a front half and a back half, each with a body sprite and
 * a light sprite. It tints both bodies for depth and shows the lights at night. Its
 * SinkingAnimation moves the ship until it comes close to its iceberg. It then puts both objects
 * into state 1, reverses and damps the iceberg's motion, and starts a one-shot sinking sound. From
 * then on the sound's playback position is the clock for the pose: the whole ship rocks and tilts,
 * the back half drops and turns about a pivot, and the lights flicker until progress passes 1 and
 * the animation finishes. setIceberg must be called before the first tick, because getIceberg
 * throws while the field is unset.
 */
package app.titanic;

import app.ui.context.LandscapeContext;

import kotlin.jvm.internal.Intrinsics;

import media.sound.player.SoundPlayer;

import org.jetbrains.annotations.NotNull;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.geom.vector.Vector2;
import rs.lib.mp.math.MathUtil;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimeUtil;

public final class TitanicShip extends IcebergPart {
    @NotNull
    public Iceberg iceberg;
    /**
     * Index 0 is the front half and index 1 the back half, in both bodies and lights; updateLight
     * and SinkingAnimation depend on this order and on each array having exactly two entries.
     */
    private final Sprite[] bodies;
    private Sprite[] lights;

    public TitanicShip(@NotNull OceanLife oceanLife, @NotNull String containerName, @NotNull Iceberg.Config.Spec info) {
        super(oceanLife, containerName, info);
        DisplayObjectContainer content = (DisplayObjectContainer) this.content;
        // The content must contain "front" and "back" containers, and each must have "body" and
        // "light" children. If any of them is missing, construction fails with
        // IllegalStateException.
        DisplayObjectContainer front = (DisplayObjectContainer) checkNotNull(content.getChildByNameOrNull("front"));
        DisplayObjectContainer back = (DisplayObjectContainer) checkNotNull(content.getChildByNameOrNull("back"));
        this.bodies = new Sprite[]{(Sprite) checkNotNull(front.getChildByNameOrNull("body")), (Sprite) checkNotNull(back.getChildByNameOrNull("body"))};
        this.lights = new Sprite[]{(Sprite) checkNotNull(front.getChildByNameOrNull("light")), (Sprite) checkNotNull(back.getChildByNameOrNull("light"))};
        // Widens the width that super set by 1.9; doTick's contact test scales with the actor's
        // width.
        setWidth(getWidth() * 1.9f);
    }

    @Override
    public Iceberg.Animation createAnimation() {
        return new SinkingAnimation(this);
    }

    @Override
    protected void updateLight() {
        int i = 0;
        // A do-while is enough here because both arrays always hold exactly two entries, so the
        // body runs for index 0 and then index 1.
        do {
            int next = i + 1;
            // The tint is derived from the ship's world Z and written into the body's colour
            // transform, and applyColorTransform then commits it. Lights get no tint; they are
            // only shown or hidden.
            LandscapeContext.applyTint(getContext(), this.bodies[i].requestColorTransform(), getWorldZ());
            this.bodies[i].applyColorTransform();
            this.lights[i].setVisible(getContext().environment.isNight());
            i = next;
        } while (i < 2);
    }

    public static final class SinkingAnimation extends Iceberg.Animation {
        private final TitanicShip vessel;
        private SoundPlayer player;
        private Vector2 backInitPos;
        private Vector2 backLightsInitPos;

        public SinkingAnimation(@NotNull TitanicShip titanicShip) {
            super(titanicShip);
            this.vessel = titanicShip;
        }

        @Override
        protected void doStart() {
            super.doStart();
            // Stores the back half's rest positions once. updatePose adds its offsets to these
            // stored values on every tick, so offsets never build up from frame to frame.
            this.backInitPos = new Vector2(getBodies(this.vessel)[1].getX(), getBodies(this.vessel)[1].getY());
            this.backLightsInitPos = new Vector2(getLights(this.vessel)[1].getX(), getLights(this.vessel)[1].getY());
            // A ship farther back (world Z above 760) plays quieter: after the ×4 below, the
            // volume is 0.4 instead of 1.0.
            float volume = this.vessel.getWorldZ() > 760.0f ? 0.1f : 0.25f;
            LandscapeContext context = this.vessel.landscapeView.getContext();
            if (context == null) {
                throw new IllegalStateException("Required value was null.");
            }
            SoundManager soundManager = context.soundManager;
            if (soundManager == null) {
                throw new IllegalStateException("Required value was null.");
            }
            this.player = new SoundPlayer(soundManager, "titanic_sinking.ogg");
            SoundPlayer created = this.player;
            if (created == null) {
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            // The sound must not loop, because its position has to run on until the progress t in
            // updatePose passes 1 and the animation finishes.
            created.setLooping(false);
            SoundPlayer current = this.player;
            if (current != null) {
                current.setVolume(4.0f * volume);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
        }

        @Override
        protected void doTick(long timeMs) {
            // timeMs drives the movement, while the wall-clock time is handed to updatePose.
            long time = TimeUtil.now();
            updateActor();
            // Divides out the scale to get the unscaled height, which updatePose uses as its unit
            // of displacement.
            float height = actor.getHeight() / actor.getScale();
            moveActor(timeMs, time, height);
            // Once the ship is sinking, the contact test is skipped, so the collision reaction
            // below runs only once.
            if (this.vessel.isSinking()) {
                updatePose(time, height);
                return;
            }
            // The gap to the iceberg is multiplied by the direction sign, so it is positive when
            // the iceberg lies ahead. Example: width 100, sign +1, iceberg 40 ahead gives 40 < 54,
            // which triggers the collision. An iceberg already behind gives a negative gap and
            // also triggers it.
            if ((this.vessel.getIceberg().getWorldX() - actor.getWorldX()) * actor.getDirectionSign() < (0.54f * actor.getWidth())) {
                this.vessel.setState(1);
                this.vessel.getIceberg().setState(1);
                Iceberg iceberg = this.vessel.getIceberg();
                // velocityX and speed are both multiplied by -0.3, which reverses the iceberg and
                // keeps 30% of its motion; for example, a speed of 10 becomes -3.
                iceberg.velocityX *= -0.3f;
                Iceberg target = this.vessel.getIceberg();
                target.setSpeed(target.getSpeed() * -0.3f);
                SoundPlayer player = this.player;
                if (player != null) {
                    // Starting playback here starts the clock that updatePose reads through
                    // getPosition.
                    player.setPlay(true);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
            }
        }

        @Override
        public void updatePose(long timeMs, float height) {
            SoundPlayer player = this.player;
            boolean flickerOn = true;
            if (player != null) {
                // Progress t comes from the sound position p as (1.01·p + 0.1) / 20, so t reaches
                // 1 when p is about 19.7 and the animation finishes.
                float t = ((player.getPosition() * 1.01f) + 0.1f) / 20.0f;
                float d = 0.5f * height;
                int lightsOn = 0;
                if (t > 1.0f) {
                    finish();
                    return;
                }
                MathUtil math = MathUtil.INSTANCE;
                // Each smoothStep below maps one window of t to a 0–1 ease, and the Bézier calls
                // reshape that ease. The rocking builds between t 0.114 and 0.629.
                float wiggle = math.smoothStep(0.1139f, 0.62862f, t);
                float rockOffset = math.cubicBezier(new Vector2(0.26f, 0.01f), new Vector2(0.49f, 0.28f), wiggle);
                float verticalOffset = 0.33f * rockOffset;
                // The tilt combines a 7° rock with a 60° tilt that ramps in between t 0.503 and
                // 0.937. Multiplying by 0.017453292 (π/180) converts degrees to radians.
                float angle = (rockOffset * 7.0f * 0.017453292f) + (math.smoothStep(0.502896f, 0.937054f, t) * 60.0f * 0.017453292f);
                float rise = math.smoothStep(0.67467886f, 0.8902013f, t);
                // angleOffset, eased over t 0.675–0.890, scales both the back half's drop
                // (rollAngle) and its counter-tilt (sinkingAngle).
                float angleOffset = math.cubicBezier(new Vector2(0.82f, -0.05f), new Vector2(0.6f, 1.45f), rise);
                float rollAngle = (-verticalOffset) * angleOffset;
                float sinkingAngle = (-angle) * angleOffset;
                // Back lights flicker and are shown only at night
                float flicker = math.smoothStep(0.6840494f, 0.84334856f, t);
                // The product of three sines is a jittery signal in [-1, 1], and flicker·2−1 adds
                // a bias that moves from −1 to +1 over t 0.684–0.843. Before that window the sum
                // stays at or below 0, so the lights are on (at night). After it the sum stays at
                // or above 0, so they are off. Inside the window they flicker.
                if (!(((float) Math.sin(337.0f * t) * (float) Math.cos(310.0f * t) * (float) Math.sin(270.0f * t)) + ((flicker * 2.0f) - 1.0f) < 0.0f)) {
                    flickerOn = false;
                }
                if (flickerOn) {
                    if (this.vessel.getContext().environment.isNight()) {
                        lightsOn = 1;
                    }
                }
                // Both halves always share the same light visibility.
                getLights(this.vessel)[0].setVisible(lightsOn != 0);
                getLights(this.vessel)[1].setVisible(lightsOn != 0);
                // oceanFactor runs from 0 to 1 over the last stretch of t (0.843–1). Squaring it
                // gives sunkFactor, so the final plunge starts slowly and then speeds up.
                float oceanFactor = math.normalize(t, 0.84334856f, 1.0f);
                float sunkFactor = oceanFactor * oceanFactor;
                float shipOceanAngle = (sunkFactor * 45.0f * 0.017453292f) + sinkingAngle;
                this.vessel.velocityX = this.vessel.getSpeed() * math.smoothStep(0.11498297f, 0.0f, t);
                Vector2 initialPos = new Vector2(0.0f, rollAngle * d);
                Vector2 sinkingPos = new Vector2(0.0f, ((sunkFactor * oceanFactor) + (oceanFactor * 0.2f)) * 2.0f * d);
                // 57.295776 (180/π) converts radians back to degrees because rotate is given
                // degrees. The pivot is the roll offset plus the sinking drop turned against the
                // extra 45° ocean angle.
                Vector2 pivotPos = initialPos.add(sinkingPos.rotate(-(sunkFactor * 45.0f * 0.017453292f) * 57.295776f));
                Vector2 initPos = this.backInitPos;
                if (initPos == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backInitPos");
                    throw null;
                }
                Vector2 pos = initPos.add(pivotPos);
                // The back body's pose is its rest position plus the pivot offset, turned by
                // shipOceanAngle. setRotation takes the same angle in radians.
                Vector2 newPos = pos.rotate(shipOceanAngle * 57.295776f);
                getBodies(this.vessel)[1].setX(newPos.getX());
                getBodies(this.vessel)[1].setY(newPos.getY());
                getBodies(this.vessel)[1].setRotation(shipOceanAngle);
                Vector2 lightsInitPos = this.backLightsInitPos;
                if (lightsInitPos != null) {
                    // The back light gets the identical transform so that it stays on the back
                    // body.
                    Vector2 newPos2 = lightsInitPos.add(pivotPos).rotate(shipOceanAngle * 57.295776f);
                    getLights(this.vessel)[1].setX(newPos2.getX());
                    getLights(this.vessel)[1].setY(newPos2.getY());
                    getLights(this.vessel)[1].setRotation(shipOceanAngle);
                    // The whole content bobs about the base Y and tilts by angle, and the back
                    // half's own rotation adds on top of this.
                    this.vessel.content.setY(getBaseY() + (verticalOffset * d));
                    this.vessel.content.setRotation(angle);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("backLightsInitPos");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
    }

    /**
     * Returns the field itself, so the nested animation works on the same sprites the ship draws.
     */
    @NotNull
    public static final Sprite[] getBodies(@NotNull TitanicShip ship) {
        return ship.bodies;
    }

    @NotNull
    public static final Sprite[] getLights(@NotNull TitanicShip ship) {
        return ship.lights;
    }

    @NotNull
    public final Iceberg getIceberg() {
        Iceberg value = this.iceberg;
        if (value != null) {
            return value;
        }
        Intrinsics.throwUninitializedPropertyAccessException("iceberg");
        throw null;
    }

    public final void setIceberg(@NotNull Iceberg iceberg) {
        Intrinsics.checkNotNullParameter(iceberg, "<set-?>");
        this.iceberg = iceberg;
    }

    /**
     * Used by the constructor so that a missing child sprite fails at once, with the same message
     * as the other null checks.
     */
    private static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return value;
    }
}
