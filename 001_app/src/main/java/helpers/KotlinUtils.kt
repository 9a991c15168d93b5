package helpers

/** Range helpers of kotlin.ranges under the names RangeMatchIterator calls. */
object KotlinUtils {
    /** [start] kept within 0..[length]. */
    @JvmStatic
    fun startIndex(start: Int, length: Int): Int = start.coerceIn(0, length)

    /** The characters from [start] up to, not including, [end]. */
    @JvmStatic
    fun rangeOf(start: Int, end: Int): IntRange = start until end
}
