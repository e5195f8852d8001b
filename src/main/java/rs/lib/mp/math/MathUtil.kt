package rs.lib.mp.math

import rs.lib.mp.geom.vector.Vector2

/** Clamping and easing curves for animations. */
object MathUtil {
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    /** Where value lies between min and max, clamped to 0..1. */
    fun normalize(value: Float, min: Float, max: Float): Float = clamp((value - min) / (max - min), 0f, 1f)

    /** The smooth Hermite step from edge0 to edge1; the edges may be given in falling order. */
    fun smoothStep(edge0: Float, edge1: Float, value: Float): Float {
        val t = normalize(value, edge0, edge1)
        return t * t * (3f - 2f * t)
    }

    /**
     * The easing curve from (0, 0) to (1, 1) with control points p1 and p2 (x within 0..1):
     * the curve's y where its x is [x].
     */
    fun cubicBezier(p1: Vector2, p2: Vector2, x: Float): Float {
        fun point(a: Float, b: Float, s: Float): Float {
            val r = 1 - s
            return 3 * r * r * s * a + 3 * r * s * s * b + s * s * s
        }
        var low = 0f
        var high = 1f
        repeat(30) {
            val mid = (low + high) / 2
            if (point(p1.x, p2.x, mid) < x) low = mid else high = mid
        }
        return point(p1.y, p2.y, (low + high) / 2)
    }
}
