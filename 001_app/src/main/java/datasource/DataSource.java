package datasource;

/**
 * Where the bytes of a decoded image came from.
 */
public enum DataSource {
    MEMORY, DISK, NETWORK
}
