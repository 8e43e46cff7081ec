/*
 * Immutable holder pairing a crop rect with a child size and the originally selected child size,
 * with equality, hashing and text built from all three fields.
 */
package app.merge

import android.graphics.Rect
import android.util.Size

/**
 * Holder for preferred child size info.
 */
internal class PreferredChildSize(
    /**
     * Crop rect before scaling.
     */
    val cropRect: Rect,
    /**
     * Child size to scale.
     */
    val childSize: Size,
    /**
     * Originally selected child size.
     */
    val originalChildSize: Size,
) {
    /**
     * Instances are equal only when all three fields match; Rect and Size compare by their
     * coordinates, so separately built instances with the same values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreferredChildSize) return false

        if (cropRect != other.cropRect) return false
        if (childSize != other.childSize) return false
        if (originalChildSize != other.originalChildSize) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the field hashes with multiplier 31 in the same order equals checks them,
        // keeping hashCode consistent with equals.
        var result = cropRect.hashCode()
        result = 31 * result + childSize.hashCode()
        result = 31 * result + originalChildSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "PreferredChildSize(cropRectBeforeScaling=$cropRect, childSizeToScale=$childSize, originalSelectedChildSize=$originalChildSize)"
    }
}
