package imaging;

import datasource.DataSource;

/**
 * Fetched bytes of an image, where they came from and the disk cache key they were stored under
 * (null when not stored).
 */
public final class DecodeResult {
    public final byte[] bytes;
    public final DataSource dataSource;
    public final String diskCacheKey;

    public DecodeResult(byte[] bytes, DataSource dataSource, String diskCacheKey) {
        this.bytes = bytes;
        this.dataSource = dataSource;
        this.diskCacheKey = diskCacheKey;
    }
}
