package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A decoded image.
 */
public final class Image {
    public final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image the bytes hold, or null when they are no image. */
    public static Image decode(byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new Image(bitmap);
    }
}
