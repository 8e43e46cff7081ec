package geometry

import android.graphics.PointF
import kotlin.math.hypot

/** Straight-line distance between two points. */
fun PointF.distanceTo(other: PointF): Float = hypot(x - other.x, y - other.y)
