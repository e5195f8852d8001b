/*
 * Schedules and plays a bird's cries. start picks a crow or seagull delay range and draws a random
 * countdown; tick counts it down by each frame's milliseconds divided by TimeConfig.timeDivisor
 * and, when it reaches zero, onCry plays a sound through the host's shared pool and draws the next
 * delay.
 */
package yo.lib.gl.effects.birds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.Range;
import rs.lib.mp.TimeConfig;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.util.RandomUtil;

public final class BirdSoundController {
    private static final String CRY_CROW  = "crow1";
    public static final Companion Companion = new Companion(null);
    private static final String[] CRY_SEAGULL = {"seagull1", "seagull2"};
    private static final Range CRY_CROW_RANGE = new Range(0.0F, 600000.0F);
    private static final Range CRY_SEAGULL_RANGE = new Range(0.0F, 48000.0F);
	private final Bird bird;
	private Range cryRange;
	/**
	 * NaN means start has not run, so tick does nothing until then.
	 */
	private float cryTimer;
	public BirdSoundController(Bird bird) {
		Intrinsics.checkNotNullParameter(bird, "bird");
		this.bird = bird;
		this.cryRange = CRY_CROW_RANGE;
		this.cryTimer = Float.NaN;
	}

	private final void onCry() {
		String str;
		float scale;

		if (Intrinsics.areEqual(this.bird.type, "seagull")) {
			str = RandomUtil.randomItem(CRY_SEAGULL);
			scale = 4.0F;
		}
		else {
			str = CRY_CROW;
			scale = 0.8F;
		}
		BirdHost nest = this.bird.getNest();
		V3d position = this.bird.getPosition();
		DisplayObject body = this.bird.getBody();
		float skyZdepth = nest.skyZdepth;
		// louder the higher the bird is in the sky
		float volume = scale * (0.2f + (((0.8f * (position.getZ() - 0.0F)) / (skyZdepth - 0.0F))));
		float width = nest.getWidth();
		// Maps the body's x from 0..width to a pan of -1..1, so a bird at mid-width gives 0.
		float pan = (2 * (body.getX() / width)) - 1;
		nest.getSoundPool().play("yolib/" + str, volume, pan, 0);
		scheduleNextSpawn();
	}

	private final void scheduleNextSpawn() {
		// A random delay from cryRange, cut to whole milliseconds by the long cast.
		this.cryTimer = (float) ((long) RandomUtil.randomFloat(this.cryRange, 0.0F, 2, null));
	}

	public final void start() {
		this.cryRange = CRY_CROW_RANGE;
		if (Intrinsics.areEqual(this.bird.type, "seagull")) {
			this.cryRange = CRY_SEAGULL_RANGE;
		}
		scheduleNextSpawn();

	}

	public final void tick(long deltaMs) {
		if (!Float.isNaN(this.cryTimer)) {
			this.cryTimer -= deltaMs / TimeConfig.timeDivisor;
			if (this.cryTimer <= 0.0f) {
				onCry();
			}
		}
	}

	public final void dispose() {
	}

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
