/*
 * Builds a duck that floats on the ocean. It reuses Iceberg's floating behaviour, and its swim
 * direction and horizontal speed follow the landscape wind. The constructor derives acceleration,
 * amplitude and speed from the spec size. launch starts offscreen ducks at the screen edge chosen
 * by the wind sign. updateDirection reapplies the wind whenever the duck joins the stage or the
 * landscape context changes.
 */
package app.titanic;

import app.titanic.Iceberg.Config.Placement;
import app.titanic.Iceberg.Config.Spec;
import app.ui.context.LandscapeContext;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;

import rs.lib.mp.event.Event;
import rs.lib.mp.math.MathUtil;

import yo.lib.gl.effects.water.real.WaterLayer;

public final class OceanDuck extends Iceberg {
    public static final Companion Companion = new Companion(null);

    public OceanDuck(OceanLife oceanLife, String symbolName, Spec info) {
        super(oceanLife, symbolName, info);
        setSoundCount(3);
        setSoundName("yolib/duck-08");
        // Size 14 or less gives scale 1 and size 22.4 or more gives 1.6. Size 21 gives 1.5, so
        // acceleration is 0.05/2.25 ≈ 0.022, amplitude ≈ 0.267 and speed 0.002.
        float scale = MathUtil.INSTANCE.clamp(info.getSize() / 14.0f, 1.0f, 1.6f);
        setAcceleration(0.05f / (scale * scale));
        setAmplitude(0.6f / (scale * scale));
        setSpeed(0.003f / scale);
        // Multiplies speed by a random factor from 0.95 to under 1.05, so ducks of equal size
        // still move at slightly different speeds.
        setSpeed(getSpeed() * ((Random.Default.nextFloat() - 0.5f) * 0.1f + 1.0f));
    }

    private final void updateDirection() {
        float u = getContext().getWindSpeed();
        float abs = Math.abs(u);
        if (abs > 1e-06f) {
            // Negative wind gives direction 1 and positive wind gives direction 2; with wind under
            // 1e-6, direction and velocityX stay unchanged.
            setDirection(u < 0.0f ? 1 : 2);
            // Speed grows with the square of the wind: a wind of 5 multiplies the current speed by
            // 1 + 0.02 × 25 = 1.5.
            this.velocityX = Math.abs(getCurrentSpeed()) * (abs * abs * 0.02f + 1.0f) * ((float) getDirectionSign());
        }
    }

    @Override
    public void launch(Placement mode) {
        float u = getContext().getWindSpeed();
        float abs = Math.abs(u);
        // Visible placements, or near-zero wind, fall through to the base launch.
        if ((mode == Placement.OFFSCREEN_INSTANT || mode == Placement.OFFSCREEN_DELAYED) && abs > 1e-06f) {
            setDirection(u < 0.0f ? 1 : 2);
            // Direction 2 enters at the left edge, shifted half a width left in world space;
            // direction 1 enters at the right edge, shifted half a width right.
            if (getDirection() == 2) {
                setScreenX(0.0f);
                setWorldX(getWorldX() - (getWidth() / 2.0f));
                return;
            }
            setScreenX(landscapeView.getWidth());
            setWorldX(getWorldX() + (getWidth() / 2.0f));
            return;
        }
        super.launch(mode);
    }

    @Override
    protected void onLandscapeContextChange(Event event) {
        updateDirection();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        updateDirection();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final float scaleByWindSpeed(LandscapeContext context, float interval) {
            float u = context.getWindSpeed();
            // The interval is divided by 1 + 3 × normalized wind; a normalized wind of 0.5 gives
            // interval / 2.5.
            return interval / ((WaterLayer.Companion.normalizeWindSpeed(Math.abs(u)) * 3.0f) + 1.0f);
        }
    }
}
