package dispatch

import kotlin.coroutines.Continuation

/**
 * The continuation a DispatchedTask resumes (kotlinx's DispatchedContinuation is internal), with
 * the cancellable continuation it reuses, if any.
 */
internal class DispatchedContinuation<T>(@JvmField val continuation: Continuation<T>) : Continuation<T> by continuation {
    @JvmField
    var reusableCancellableContinuation: Any? = null
}
