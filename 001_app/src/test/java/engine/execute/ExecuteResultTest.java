/*
 * Checks ExecuteResult's equality. Two results are equal when the image, the sampled flag, the
 * DataSource and the key all match, the key compared by value. Equal results also have equal hash
 * codes.
 */
package engine.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import datasource.DataSource;
import imaging.Image;
import org.junit.Test;

public class ExecuteResultTest {

    @Test
    public void resultsCompareByImageSampledSourceAndKey() {
        Image image = new Image(null);
        ExecuteResult result = new ExecuteResult(image, true, DataSource.DISK, "k");
        // new String gives a distinct object, so key equality has to go by equals, not identity.
        ExecuteResult same = new ExecuteResult(image, true, DataSource.DISK, new String("k"));
        assertEquals(result, same);
        assertEquals(result.hashCode(), same.hashCode());
        assertNotEquals(result, new ExecuteResult(image, true, DataSource.NETWORK, "k"));
        assertNotEquals(result, new ExecuteResult(image, false, DataSource.DISK, "k"));
        // Two Image objects built the same way still make the results unequal.
        assertNotEquals(result, new ExecuteResult(new Image(null), true, DataSource.DISK, "k"));
        // A null key equals only another null key, and hashes as 0.
        ExecuteResult noKey = new ExecuteResult(image, true, DataSource.DISK, null);
        assertNotEquals(result, noKey);
        assertEquals(noKey, new ExecuteResult(image, true, DataSource.DISK, null));
        // For this to hold, the key's hash must be added to the rest unscaled, with a null key
        // adding 0.
        assertEquals(result.hashCode() - "k".hashCode(), noKey.hashCode());
    }
}
