package app.tasks

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

// What DispatchedTask uses from kotlinx's internals, in the app's own form.

/** A state that holds the exception the coroutine ended with. */
internal open class CompletedExceptionally(@JvmField val cause: Throwable)

/** A fault of the coroutine machinery itself, not of the resumed code. */
internal class FatalCoroutineException(message: String, cause: Throwable) : Error(message, cause)

/** A dispatcher failed to dispatch; [cause] is what it threw. */
internal class DispatchException(override val cause: Throwable) : Exception(cause)

/** A completion started undispatched: it keeps the thread context to restore when it completes. */
internal interface UndispatchedCompletion {
    fun saveThreadContext(context: CoroutineContext, oldValue: Any?)

    /** False when the completion restores the context itself later. */
    fun shouldRestore(): Boolean
}

/** Hands [oldValue] to the nearest undispatched completion up the caller frames, if any. */
internal fun updateUndispatchedCompletion(
    continuation: Continuation<*>,
    context: CoroutineContext,
    oldValue: Any?,
): UndispatchedCompletion? {
    var frame = continuation as? CoroutineStackFrame
    while (frame != null) {
        if (frame is UndispatchedCompletion) {
            frame.saveThreadContext(context, oldValue)
            return frame
        }
        frame = frame.callerFrame
    }
    return null
}
