/*
 * Splits input.text into the ranges that lie between successive delimiter matches from
 * input.matcher, and computes each range lazily. hasNext and next call calculateNext only when
 * state is -1, and next resets state so the following range is searched only when it is requested.
 * Once no further match exists, the tail range is produced a single time and then iteration stops.
 */
package app.text

import helpers.KotlinUtils

/**
 * 按分隔匹配切分文本的迭代器。
 *
 * 逐步产出每个"匹配之间"的字符范围 [IntRange]。
 */
internal class RangeMatchIterator(private val input: MatchInput) : Iterator<IntRange> {

    /** 上一个匹配的结束位置（即当前范围的起始位置）。 */
    private var matchStart = 0

    /** 上一次匹配的 IntRange（作为缓存返回）。 */
    private var buffer: IntRange? = null

    /**
     * -1 means the next range is not computed yet, 1 means buffer holds it, and 0 means the
     * iterator is exhausted.
     */
    private var state = -1

    /** 下一次搜索的起始位置（可能需要跳过空匹配后的一个字符）。 */
    private var searchIndex = 0

    init {
        // 计算初始起始位置
        matchStart = KotlinUtils.startIndex(0, input.text.length)
        searchIndex = matchStart
    }

    /**
     * 计算下一个匹配范围。
     * 内部逻辑：
     * - 若 searchIndex < 0，结束
     * - 若 searchIndex > 字符串长度，返回从 matchStart 到末尾的范围
     * - 否则使用 find() 查找匹配，计算范围并更新 matchStart 和 searchIndex
     */
    private fun calculateNext() {
        val text = input.text
        if (searchIndex < 0) {
            // 迭代结束
            state = 0
            buffer = null
            return
        }

        // 超出字符串长度，返回最终范围
        if (searchIndex > text.length) {
            val rangeFrom = IntRange(matchStart, text.lastIndex)
            buffer = rangeFrom
            searchIndex = -1
            state = 1
            return
        }

        val match = input.matcher.find(text, searchIndex)
        if (match == null) {
            // 没有更多匹配，返回从 matchStart 到末尾的范围
            val rangeFrom = IntRange(matchStart, text.lastIndex)
            buffer = rangeFrom
            searchIndex = -1
        } else {
            val splitStart = match.first
            val delimLength = match.second

            // 构造当前范围：从 matchStart 到 splitStart
            val rangeFrom = KotlinUtils.rangeOf(matchStart, splitStart)
            buffer = rangeFrom
            matchStart = splitStart + delimLength
            // After an empty match the search moves one character on, so find cannot return the
            // same empty match again. In "ab", an empty match at 2 sets searchIndex to 3, and the
            // length check above then turns that into the final range.
            searchIndex = matchStart + (if (delimLength == 0) 1 else 0)
        }
        state = 1
    }

    /**
     * 判断是否有更多元素。
     */
    override fun hasNext(): Boolean {
        if (state == -1) calculateNext()
        return state == 1
    }

    /**
     * 返回下一个匹配范围。
     */
    override fun next(): IntRange {
        if (state == -1) calculateNext()
        if (state == 0) throw NoSuchElementException()
        val result = buffer as IntRange

        buffer = null
        state = -1
        return result
    }
}
