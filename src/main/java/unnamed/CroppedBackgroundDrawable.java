package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A bitmap scaled to cover the bounds and cropped around its centre, drawn over a fallback
 * drawable that shows wherever the bitmap leaves anything uncovered.
 */
public class CroppedBackgroundDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Drawable fallback;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The fallback may be null.
     */
    public CroppedBackgroundDrawable(Context context, Bitmap bitmap, Drawable fallback) {
        this.bitmap = bitmap;
        this.fallback = fallback;
    }

    /**
     * Example: a 400 x 400 bitmap in 200 x 100 bounds is drawn from its centre band 400 x 200.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (fallback != null) {
            fallback.setBounds(bounds);
            fallback.draw(canvas);
        }
        if (bounds.isEmpty()) {
            return;
        }
        float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        int cropWidth = (int) (bounds.width() / scale);
        int cropHeight = (int) (bounds.height() / scale);
        int left = (bitmap.getWidth() - cropWidth) / 2;
        int top = (bitmap.getHeight() - cropHeight) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + cropWidth, top + cropHeight), bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
