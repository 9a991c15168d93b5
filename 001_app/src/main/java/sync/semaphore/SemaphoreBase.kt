package sync.semaphore

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext

/**
 * The app's own semaphore core (kotlinx's SemaphoreAndMutexImpl is internal): [permits] permits,
 * waiters served in arrival order. A permit handed to a waiter that is cancelled before it runs
 * comes back through DeliveryFailureTracer kind 0.
 */
open class SemaphoreBase(@JvmField val permits: Int) {
    private var available = permits
    private val waiters = ArrayDeque<CancellableContinuation<Unit>>()

    init {
        require(permits > 0) { "Semaphore should have at least 1 permit, but had $permits" }
    }

    val availablePermits: Int get() = synchronized(this) { available }

    fun tryAcquire(): Boolean = synchronized(this) {
        if (available > 0) { available--; true } else false
    }

    suspend fun acquire() {
        if (tryAcquire()) return
        suspendCancellableCoroutine<Unit> { cont ->
            val granted = synchronized(this) {
                if (available > 0) { available--; true } else { waiters.addLast(cont); false }
            }
            if (granted) cont.resume(Unit, onRelease) else cont.invokeOnCancellation { synchronized(this) { waiters.remove(cont) } }
        }
    }

    fun release() {
        val next = synchronized(this) {
            waiters.removeFirstOrNull() ?: run {
                check(available < permits) { "The number of released permits cannot be greater than $permits" }
                available++
                null
            }
        }
        next?.resume(Unit, onRelease)
    }

    @Suppress("UNCHECKED_CAST")
    private val onRelease get() = DeliveryFailureTracer(0, this) as (Throwable, Unit, CoroutineContext) -> Unit
}
