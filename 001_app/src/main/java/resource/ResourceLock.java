package resource;

/**
 * The monitor ResourceCloser's users synchronize on while they change its entries and keys.
 */
public final class ResourceLock {
}
