// Stand-in for the GPUImage library's GPUImageView: a plain FrameLayout that draws the bitmap it
// was given; no OpenGL here. The filters the editor sets are the app's shader filters, which leave
// pixels as they are, so the bitmap is drawn unchanged. Unlike the library it returns its bitmap
// from getSourceImage().
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one image fitted and centred in the view. The view's height follows its width at the
 * ratio set by setRatio, or the image's own width/height ratio while none is set.
 */
public class GPUImageView extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDestination = new RectF();
    private Bitmap mImage;
    private GPUImageFilter mFilter;
    private float mRatio = 0.0f;

    public GPUImageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = mRatio;
        if (ratio == 0.0f && mImage != null && mImage.getHeight() > 0) {
            ratio = (float) mImage.getWidth() / mImage.getHeight();
        }
        if (ratio == 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width / ratio);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null || mImage.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / mImage.getWidth(),
                (float) getHeight() / mImage.getHeight());
        float width = mImage.getWidth() * scale;
        float height = mImage.getHeight() * scale;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        mDestination.set(left, top, left + width, top + height);
        canvas.drawBitmap(mImage, null, mDestination, mPaint);
    }

    /**
     * Shows bitmap; it is kept, not copied.
     */
    public void setImage(final Bitmap bitmap) {
        mImage = bitmap;
        requestLayout();
        invalidate();
    }

    /**
     * The bitmap last given to setImage, or null.
     */
    public Bitmap getSourceImage() {
        return mImage;
    }

    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * Width/height ratio of the view; 0 follows the image.
     */
    public void setRatio(final float ratio) {
        mRatio = ratio;
        requestLayout();
    }
}
