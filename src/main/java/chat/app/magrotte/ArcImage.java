package chat.app.magrotte;

import android.graphics.Bitmap;

/**
 * Drawable that shows a bitmap with its corners cut into small arcs, as the chat pictures are:
 * the corner radius is a tenth of the shorter side. The bitmap is stretched over the bounds. A
 * null bitmap draws nothing and has no intrinsic size.
 */
public class ArcImage extends RoundImage {
    public ArcImage(Bitmap bitmap) {
        super(bitmap, 10f);
    }
}
