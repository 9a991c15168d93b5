package request;

import imaging.Image;

import java.util.List;

/**
 * Where a loaded image goes, and the transformations (each a suspend (Image) -> Image) it wants
 * applied first, in order.
 */
public interface DecodeTarget {
    void onStart();

    void onSuccess(Image image);

    List getTransformations();
}
