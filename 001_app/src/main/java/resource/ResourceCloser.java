/*
 * Holds a lock, a closed flag, an insertion-ordered map and an insertion-ordered key set, plus a
 * static helper that closes a single AutoCloseable.
 */
package resource;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceCloser {

    public final ResourceLock lock;

    /**
     * volatile, so a change made by one thread is visible to the others without taking the lock.
     */
    public volatile boolean closed;

    public final LinkedHashMap entries;

    public final LinkedHashSet keys;

    public ResourceCloser() {
        lock = new ResourceLock();
        entries = new LinkedHashMap();
        keys = new LinkedHashSet();
    }

    // Closes the resource, rethrowing any failure unchecked.
    public static void closeQuietly(AutoCloseable resource) {
        // A null resource is a no-op.
        if (resource != null) {
            try {
                resource.close();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

}
