package rs.lib.mp.math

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
}
