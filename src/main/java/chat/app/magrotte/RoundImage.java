package chat.app.magrotte;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Drawable that shows a bitmap clipped to the oval filling its bounds, a circle when the bounds
 * are square. The bitmap is stretched over the bounds. A null bitmap draws nothing and has no
 * intrinsic size.
 */
public class RoundImage extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRectF = new RectF();
    private final float mCornerDivisor;

    public RoundImage(Bitmap bitmap) {
        this(bitmap, 0f);
    }

    /**
     * A cornerDivisor of n rounds the corners of the rectangle at 1/n of its shorter side; 0 draws
     * the oval.
     */
    protected RoundImage(Bitmap bitmap, float cornerDivisor) {
        mBitmap = bitmap;
        mCornerDivisor = cornerDivisor;
        if (bitmap != null) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRectF.set(bounds);
        if (mBitmap != null) {
            // Maps the whole bitmap onto the bounds, so the shape shows all of it.
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRectF, Matrix.ScaleToFit.FILL);
            mPaint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        if (mCornerDivisor == 0f) {
            canvas.drawOval(mRectF, mPaint);
        } else {
            float radius = Math.min(mRectF.width(), mRectF.height()) / mCornerDivisor;
            canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }
}
