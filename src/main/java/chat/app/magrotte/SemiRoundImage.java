package chat.app.magrotte;

import android.graphics.Bitmap;

/**
 * Drawable that shows a bitmap in a rectangle with half-round corners: the corner radius is a
 * quarter of the shorter side, half the radius of the circle RoundImage draws. The bitmap is
 * stretched over the bounds. A null bitmap draws nothing and has no intrinsic size.
 */
public class SemiRoundImage extends RoundImage {
    public SemiRoundImage(Bitmap bitmap) {
        super(bitmap, 4f);
    }
}
