/*
 * Immutable value that pairs a produced image with three things: whether it was sampled, the data
 * source it came from and an optional disk cache key. Equality, hashing and the readable form are
 * all value-based.
 */
package engine.execute;

import datasource.DataSource;
import imaging.Image;
import kotlin.jvm.internal.Intrinsics;

public final class ExecuteResult {
    public final Image image;
    public final boolean isSampled;
    public final DataSource dataSource;
    public final String diskCacheKey;

    public ExecuteResult(Image image, boolean isSampled, DataSource dataSource, String diskCacheKey) {
        this.image = image;
        this.isSampled = isSampled;
        this.dataSource = dataSource;
        this.diskCacheKey = diskCacheKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExecuteResult)) {
            return false;
        }
        ExecuteResult executeResult = (ExecuteResult) obj;
        // The data source is compared by reference, while the image and the cache key use
        // null-aware equality.
        return Intrinsics.areEqual(this.image, executeResult.image) && this.isSampled == executeResult.isSampled && this.dataSource == executeResult.dataSource && Intrinsics.areEqual(this.diskCacheKey, executeResult.diskCacheKey);
    }

    @Override
    public final int hashCode() {
        // Folds the image, the sampled flag and the data source with the multiplier 31, so image
        // and dataSource must be non-null here; diskCacheKey may be null and then adds 0.
        int hashCode = (this.dataSource.hashCode() + ((Boolean.hashCode(this.isSampled) + (this.image.hashCode() * 31)) * 31)) * 31;
        String str = this.diskCacheKey;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "ExecuteResult(image=" + this.image + ", isSampled=" + this.isSampled + ", dataSource=" + this.dataSource + ", diskCacheKey=" + this.diskCacheKey + ')';
    }
}
