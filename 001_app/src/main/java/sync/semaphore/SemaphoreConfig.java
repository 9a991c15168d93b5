/*
 * Shared constants for the semaphore: two values that can be tuned through system properties and
 * four distinct marker objects for slot states.
 */
package sync.semaphore;

import concurrent.CoroutineUtils;
import symbols.UndefinedMarker;

public abstract class SemaphoreConfig {
    /**
     * Read from the named property, defaulting to 100; SEGMENT_SIZE below defaults to 16 the same
     * way.
     */
    public static final int MAX_SPIN_CYCLES = CoroutineUtils.systemProp("kotlinx.coroutines.semaphore.maxSpinCycles", 100);
    public static final UndefinedMarker PERMIT = new UndefinedMarker(1, "PERMIT");
    public static final UndefinedMarker TAKEN = new UndefinedMarker(1, "TAKEN");
    public static final UndefinedMarker BROKEN = new UndefinedMarker(1, "BROKEN");
    public static final UndefinedMarker CANCELLED = new UndefinedMarker(1, "CANCELLED");
    public static final int SEGMENT_SIZE = CoroutineUtils.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16);
}
