package dorlarix;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the picture with arcs of the given x and y
 * radii in pixels, as the chat list does for video thumbnails (ArcTransforme(23, 23)). The
 * source is recycled, as Picasso requires when a new bitmap is returned.
 */
public class ArcTransforme implements Transformation {
    private final int radiusX;
    private final int radiusY;

    public ArcTransforme(int radiusX, int radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 whatever the source holds, so the cut corners stay transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusX, radiusY, paint);

        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "arc(" + radiusX + "," + radiusY + ")";
    }
}
