package app.sequences

import random.core.RandomSource

/**
 * 惰性序列的迭代器实现。
 *
 * 实现 Iterator<Any>，内部维护状态机（-2: 需初始化取值, -1: 需调用 transformer 推进, 0: 结束, 1: 持有值）。
 */
internal class SequenceIterator(private val source: IteratorSequence) : Iterator<Any> {

    /** 当前迭代器状态码。 */
    private var state = -2

    /** 当前缓存的下一个值。 */
    private var nextValue: Any? = null

    /**
     * 推进迭代器到下一个状态：
     * - -2：以随机整数加 65536 作为初始值
     * - 其它：通过 transformer 由当前值计算下一个值
     * - 结果为 null 表示结束，否则持有有效值
     */
    private fun advance() {
        // The seed is drawn only on the first advance (state -2). Every later value is derived
        // from the previous one, so each iterator starts its own chain. The seed is drawn as the step
        // draws its values, so it is 65536 or more too.
        this.nextValue = if (state == -2) {
            RandomSource.defaultInt.nextPositiveInt() + 65536
        } else {
            // The !! cannot fail here. State -1 is set only by next(), after a non-null value was
            // returned. The source is the step function (FunctionTransformer kind 0).
            @Suppress("UNCHECKED_CAST")
            (source.source as (Any) -> Any?)(nextValue!!)
        }
        // A null from the step ends the sequence. State 0 is final because advance() runs only while
        // state < 0.
        state = if (nextValue == null) 0 else 1
    }

    /**
     * 判断是否有下一个元素：若状态小于 0 则先调用 advance() 推进。
     */
    override fun hasNext(): Boolean {
        if (state < 0) {
            advance()
        }
        return state == 1
    }

    /**
     * 返回下一个元素：若状态小于 0 则先调用 advance() 推进，
     * 状态为 0 时抛出 NoSuchElementException。
     */
    override fun next(): Any {
        if (state < 0) {
            advance()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result = nextValue as Any
        // This uses -1 rather than -2 so the next advance derives from this value instead of
        // drawing a new seed.
        state = -1
        return result
    }
}
