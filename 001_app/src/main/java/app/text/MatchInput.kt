package app.text

/**
 * Text to split and the matcher that finds each delimiter in it (kotlin's DelimitedRangesSequence
 * is internal); RangeMatchIterator walks the ranges between the delimiters.
 */
internal class MatchInput(@JvmField val text: CharSequence, @JvmField val matcher: Matcher) {

    fun interface Matcher {
        /** Start and length of the first delimiter at or after [from], or null when there is none. */
        fun find(text: CharSequence, from: Int): Pair<Int, Int>?
    }
}
