package customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that crops the source to a centred square and draws it as a circle.
 */
public class BCircleTransform extends BitmapTransformation {
    private RectF mRectF;

    public BCircleTransform(Context context) {

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap sourceBitmap, int outWidth, int outHeight) {
        // The side of the square is the shorter edge: a 300x200 source gives size 200, x 50 and y
        // 0, so the crop is centred.
        final int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        mRectF = new RectF();

        int x = (sourceBitmap.getWidth() - size) / 2;
        int y = (sourceBitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(sourceBitmap, x, y, size, size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, sourceBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // Radius size/2 at the centre touches all four edges; CLAMP fills any edge pixels with the
        // border colour.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // The circle is already drawn into bitmap, so the square copy is no longer needed. The
        // source belongs to Glide, and createBitmap can return the source itself when the region
        // covers it whole, so only a distinct copy is freed here.
        if (squaredBitmap != sourceBitmap) {
            squaredBitmap.recycle();
        }
        return bitmap;
    }

    public String getId() {
        return "circle";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        digest.update(getId().getBytes(CHARSET));
    }
}
