package dispatch

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Installs and restores the thread elements of a coroutine context around a resume (kotlinx's
 * ThreadContext functions are internal).
 */
internal object CoroutineUtils {
    /** Returned when the context holds no thread elements: nothing to restore. */
    @JvmField
    val NO_THREAD_ELEMENTS = Any()

    /** Installs every ThreadContextElement of [context]; the result goes back to [restoreThreadContext]. */
    @Suppress("UNCHECKED_CAST")
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        val elements = context.fold(ArrayList<ThreadContextElement<Any?>>()) { list, element ->
            if (element is ThreadContextElement<*>) list.add(element as ThreadContextElement<Any?>)
            list
        }
        if (elements.isEmpty()) return NO_THREAD_ELEMENTS
        return elements.map { it to it.updateThreadContext(context) }
    }

    /** Puts back what [updateThreadContext] replaced, in reverse order. */
    @Suppress("UNCHECKED_CAST")
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        if (oldState === NO_THREAD_ELEMENTS) return
        (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed().forEach { (element, old) ->
            element.restoreThreadContext(context, old)
        }
    }
}
