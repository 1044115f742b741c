package com.telrerex.telrerex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is drawn clipped to the largest centred circle: the image is drawn into
 * a layer and a circle is drawn over it through a DST_IN Xfermode, which keeps the image only where the circle is.
 */
public class RoundImageViewByXfermode extends ImageView {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** A filled circle on a clear background, as large as the view. */
    private Bitmap mMask;

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the already drawn image only where the mask is opaque.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Without a drawable or a size there is nothing to clip, and no mask is made.
        if (getDrawable() == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // Rebuilt only when the size changes; e.g. a 120×80 view gets a radius 40 circle centred
        // at (60, 40).
        if (mMask == null || mMask.getWidth() != width || mMask.getHeight() != height) {
            mMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(mMask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
                    new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        // The layer confines DST_IN to this view's pixels; without it the mask would also cut what
        // lies beneath.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
        // Restoring composites the clipped layer onto the canvas.
        canvas.restoreToCount(layer);
    }
}
