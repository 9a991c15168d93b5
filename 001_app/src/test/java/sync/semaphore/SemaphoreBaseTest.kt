/*
 * Tests the suspending SemaphoreImpl on runBlocking's single thread. Waiters queue in arrival
 * order, and release hands the permit to the next waiter that is not cancelled. A permit given to
 * a waiter that is cancelled before it runs goes back to the count.
 */
package sync.semaphore

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class SemaphoreBaseTest {

    @Test
    fun releaseWakesWaitersInOrderAndSkipsCancelledOnes() = runBlocking {
        val semaphore = SemaphoreImpl(1)
        semaphore.acquire()
        val order = mutableListOf<String>()
        val first = launch { semaphore.acquire(); order += "first" }
        val second = launch { semaphore.acquire(); order += "second"; semaphore.release() }
        // yield lets both launched coroutines run until they suspend in acquire, since the only
        // permit is held.
        yield()
        assertEquals(emptyList<String>(), order)
        first.cancel()
        semaphore.release()
        second.join()
        assertEquals(listOf("second"), order)
        // second gave its permit back on finishing, so the count returns to 1.
        assertEquals(1, semaphore.availablePermits)
    }

    @Test
    fun permitHandedToAWaiterCancelledBeforeItRunsComesBack() = runBlocking {
        val semaphore = SemaphoreImpl(1)
        semaphore.acquire()
        val waiter = launch { semaphore.acquire() }
        yield()
        semaphore.release()
        // Resumed but not yet run: cancelling it gives the permit back (DeliveryFailureTracer kind 0).
        waiter.cancel()
        waiter.join()
        assertEquals(1, semaphore.availablePermits)
    }
}
