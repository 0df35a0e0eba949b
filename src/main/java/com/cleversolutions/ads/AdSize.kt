/*
 * A banner size in dp that compares by both width and height, with a size bucket chosen by height
 * alone.
 */
package com.cleversolutions.ads

/**
 * Banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {
    /**
     * 0 for 320x50, 1 for 728x90, 2 for 300x250.
     */
    val sizeId: Int
        get() = when {
            // Width is ignored: 320x250 gives 2, 728x90 gives 1, and 468x60 gives 0.
            height >= 250 -> 2
            height >= 90 -> 1
            else -> 0
        }

    override fun equals(other: Any?) = other is AdSize && other.width == width && other.height == height

    /**
     * Matches equals; for example, 320x50 hashes to 320*31+50 = 9970.
     */
    override fun hashCode() = width * 31 + height

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
