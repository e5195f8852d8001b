/*
 * Animates a pool of sparkle sprites inside this container, driven by the landscape ticker.
 * start() subscribes a tick listener and adds the first spark. Each tick advances every spark's
 * progress, which is stored in its data field, recycles or removes sparks that finished a cycle,
 * and spawns more. finish() unsubscribes. An optional countdown (initialCountdown, -1 for none)
 * winds the effect down so sparks fade out before it ends.
 */
package yo.activity

import kotlin.math.abs
import rs.lib.mp.Logger as Log
import app.ui.context.LandscapeContext
import shared.lib.app.gl.texture.GlTextureAtlasRepo
import rs.lib.mp.display.DisplayObjectContainer as Container
import rs.lib.mp.display.DisplayObject
import rs.lib.mp.display.Sprite
import rs.lib.mp.time.Ticker
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

class SparkEffect(val landscapeContext: LandscapeContext) : Container() {
    /**
     * Duration in ms of one spark's fade-in, grow and fade-out cycle; progress per tick is dt /
     * lifetime.
     */
    var lifetime = 3000L
    var spawnPeriod = 1000L
    var maxAlpha = 0.45f
    var maxSparks = 10
    var minScale = 3f
    var maxScale = 7f
    lateinit var sparkSymbol: String
    var removeOnFinish = true
    private var spawnTimer = -1L
    /**
     * Countdown in ms that start() copies into lifetimeLeft; -1 keeps the effect running until
     * finish() or stage removal.
     */
    var initialCountdown = -1L
    private var lifetimeLeft = -1L
    private lateinit var ticker: Ticker
    private var running = false

    private val tickListener = object: EventListener<Event> {
        override fun onEvent(event: Event?) {
            var dt = landscapeContext.ticker.deltaMs
            // Clamped so a long stall advances sparks and timers by at most 100 ms in one tick.
            if (dt > 100) {
                dt = 100
            }
            var toRemove: ArrayList<DisplayObject>? = null
            for (child in children) {
                var t = child.data as Float
                t += (dt / lifetime.toFloat())
                if (t > 1.0f) {
                    t = 0.0f
                    // While a countdown runs with less than one full cycle left, the spark is
                    // dropped instead of restarted, since a new cycle could not finish in time.
                    if (lifetimeLeft != -1L && lifetimeLeft < lifetime) {
                        if (toRemove == null) {
                            toRemove = ArrayList()
                        }
                        toRemove.add(child)
                        continue
                    }
                    randomizePosition(child as Sprite)
                }
                child.data = t
                // Alpha rises and falls linearly, peaking at t = 0.5; with maxAlpha 0.45, t = 0.25
                // gives (1 - 0.5) * 0.45 = 0.225. Scale grows linearly, so 3 to 7 reaches 5 at t =
                // 0.5.
                var alpha = (1.0f  - abs(t - 0.5f) * 2) * maxAlpha
                var scale = minScale + (maxScale - minScale) * t
                child.scaleX = scale
                child.scaleY = scale
                child.alpha = alpha
            }
            // Removal waits until after the loop so children is not changed while it is being
            // iterated.
            if (toRemove != null) {
                for (child in toRemove) {
                    removeChild(child)
                }
            }

            // Spawning stops once the countdown has one lifetime or less remaining; with the
            // defaults the delay between spawns is 1000 / 10 = 100 ms.
            if (children.size < maxSparks && (lifetimeLeft == -1L || lifetime < lifetimeLeft)) {
                if (spawnTimer == -1L) {
                    spawnTimer = spawnPeriod / maxSparks
                }
                if (spawnTimer != -1L) {
                    spawnTimer -= dt
                    if (spawnTimer < 0L) {
                        spawnTimer = -1L
                        addSpark()
                    }
                }
            }
            if (lifetimeLeft != -1L) {
                lifetimeLeft -= dt
                if (lifetimeLeft <= 0) {
                    finish()
                }
            }
        }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        if (running) finish()
    }

    fun finish() {
        // Cleared first so that if detaching from the parent leads to doStageRemoved, finish is
        // not run a second time. Calling this requires start() to have run, since ticker is
        // lateinit.
        running = false
        ticker.onTick.remove(tickListener)
        if (removeOnFinish) {
            parent?.removeChild(this)
        }
    }

    fun start() {
        running = true
        lifetimeLeft = initialCountdown
        // Throws IllegalStateException when not on a stage; sparkSymbol must also be set before
        // this, because addSpark reads it.
        checkNotNull(stage)
        ticker = landscapeContext.ticker
        ticker.onTick.add(tickListener)
        if (children.size < maxSparks) {
            addSpark()
        }
    }

    private fun randomizePosition(sprite: Sprite) {
        // x falls between half the sprite width and that value plus the container width minus the
        // sprite width; y falls anywhere from 0 to the container height.
        sprite.x = (sprite.width / 2 + (width - sprite.width) * Math.random()).toFloat()
        sprite.y = (height * (Math.random())).toFloat()
    }

    private fun addSpark() {
        var gtr = GlTextureAtlasRepo.getInstance()
        var textureAtlas = gtr.coreTexturesRepo.getAtlasTask()
        var atlas = checkNotNull(textureAtlas.atlas)
        var sparkSprite = atlas.create(sparkSymbol) as Sprite
        sparkSprite.color = 0xffffff
        // A centred pivot makes the per-tick scaling grow the spark around its middle.
        sparkSprite.pivotX = (sparkSprite.width / 2).toFloat()
        sparkSprite.pivotY = (sparkSprite.height / 2).toFloat()
        sparkSprite.scaleX = scale
        sparkSprite.scaleY = scale
        randomizePosition(sparkSprite)
        // The tick listener casts data to Float, so every child must carry one.
        sparkSprite.data = 0f // progress marker
        // Starts invisible, which matches the alpha formula at t = 0.
        sparkSprite.alpha = 0.0f
        addChild(sparkSprite)
        Log.debug("spark added, count=${children.size}")
    }
}
