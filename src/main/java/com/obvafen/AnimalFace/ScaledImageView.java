/*
 * Image view that lets the user pinch to zoom and drag to pan. Every touch goes to a scale
 * detector and a move detector. Their listeners only update the shared scale factor and focus
 * point, and onTouch then rebuilds the image matrix from those two values as a uniform scale
 * followed by a translation. The image's pixel size, needed for the centring offset, is recorded
 * whenever a bitmap or resource is set.
 */
package com.obvafen.AnimalFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvafen.AnimalFace.gesturedetectors.MoveGestureDetector;

public class ScaledImageView extends ImageView implements View.OnTouchListener {
  

    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mMoveDetector;
    private Matrix mMatrix = new Matrix();
    /**
     * Both stay 0 until setImageBitmap or setImageResource is called, which makes the centring
     * offset 0.
     */
    private int mImageWidth, mImageHeight;

    /**
     * Точка опоры, относительно которой происходит увеличение
     **/
    private float mFocusX = 0.f;
    /**
     * Kept in view pixels. Drags move it by their delta, and the matrix translation is this point
     * minus a quarter of the scaled image size.
     */
    private float mFocusY = 0.f;
    /**
     * Коэффициент масштабирования изображения
     **/
    private float mScaleFactor = 1.f;
    /**
     * Scratch array reused for every Matrix.getValues call, so touches do not allocate.
     */
    private final float[] values = new float[9];
    private int mAlignementFlags = 0;

    public ScaledImageView(Context context) {
        super(context);
        initGestuteDetector(context);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestuteDetector(context);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestuteDetector(context);
    }

    /**
     * ScaleType.MATRIX makes the view draw through the matrix passed to setImageMatrix, and the
     * view registers itself as its own touch listener.
     */
    private void initGestuteDetector(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());
        this.setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mMatrix);
    }

    /**
     * Overrides View.getMatrix and returns the field itself, so edits a caller makes to it are
     * what the next ACTION_DOWN reads back.
     */
    public Matrix getMatrix() {
        return mMatrix;
    }

    /**
     * Also records the drawable's intrinsic size, which is scaled for screen density.
     */
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initImageSize(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initImageSize(bm);
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    /**
     * Consumes every event. Example: an 800x600 image at scale 1 with no translation gets focus
     * (200,150) at ACTION_DOWN, and the rebuild gives translation (0,0), so nothing moves.
     * Pinching to scale 2 makes the offset (400,300) and the translation (-200,-150). The image
     * point at a quarter of its width and height therefore stays under the focus point while
     * zooming.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The matrix may have been placed from outside (the crop screen fits and turns the
            // picture), so a new gesture starts from the scale and focus it shows.
            mMatrix.getValues(values);
            mScaleFactor = values[Matrix.MSCALE_X];
            mFocusX = values[Matrix.MTRANS_X] + (mImageWidth * mScaleFactor) / 4;
            mFocusY = values[Matrix.MTRANS_Y] + (mImageHeight * mScaleFactor) / 4;
        }
        // Both detectors see every event, so a pinch that also drifts zooms and pans in the same
        // rebuild.
        mScaleDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 4;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 4;

        // Scaling happens before translating, so the translation is in view pixels; the other
        // order would scale the offset as well.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);

        setImageMatrix(mMatrix);
        return true;
    }

    /**
     * Works out where the scaled image's edges sit against the view and shows a toast naming the
     * first case that matches. Only the case where the image lies inside the view on the left,
     * right and bottom changes anything. It sets the scale so the image width matches the view
     * width, for example view 1080 and image 720 give 1.5, without touching the matrix itself.
     * Returns -1 in every case.
     */
    private int adjustMatrixIfNeeded() {

        mMatrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        int width = (int)(values[Matrix.MSCALE_X]*mImageWidth);
        int height = (int)(values[Matrix.MSCALE_Y]*mImageHeight);
        boolean left = x > 0 && x + width > getHeight();
        boolean top = y > 0;
        boolean right = x + width < getWidth();
        boolean bottom = y + height < getHeight();
        boolean all = x > 0 && x + width < getWidth() && y + height < getHeight();
        boolean topRight = x > 0 && x + width < getWidth();
        boolean topBottom = y > 0 && y + height < getHeight();
        boolean outOfSpaceRightBottom = x > getWidth() && y > getHeight();
        boolean outOfSpaceLeftTop = x + width < 0 && y + height < 0;


        // The cases are tested in order, so combined cases are reported before single edges.
        if(all) {
            mScaleFactor = (float)getWidth()/mImageWidth;
            Toast.makeText(getContext(),"Up!!! All", Toast.LENGTH_SHORT).show();
        }
        else if(topRight)  Toast.makeText(getContext(),"Up!!! LeftRight", Toast.LENGTH_SHORT).show();
        else if(topBottom) Toast.makeText(getContext(),"Up!!! TopBottom", Toast.LENGTH_SHORT).show();
        else if(outOfSpaceLeftTop) Toast.makeText(getContext(),"Up!!! Out of space Top!!", Toast.LENGTH_SHORT).show();
        else if(outOfSpaceRightBottom) Toast.makeText(getContext(),"Up!!! Out of space Bottom!!", Toast.LENGTH_SHORT).show();
        else if(left && top) Toast.makeText(getContext(),"Up!!! LeftTop", Toast.LENGTH_SHORT).show();
        else if(left && bottom) Toast.makeText(getContext(),"Up!!! LeftBottom", Toast.LENGTH_SHORT).show();
        else if(top && right)  Toast.makeText(getContext(),"Up!!! TopRight", Toast.LENGTH_SHORT).show();
        else if(right && bottom) Toast.makeText(getContext(),"Up!!! RightBottom", Toast.LENGTH_SHORT).show();
        else if(left) Toast.makeText(getContext(),"Up!!! Left", Toast.LENGTH_SHORT).show();
         else if(top) Toast.makeText(getContext(),"Up!!! Top", Toast.LENGTH_SHORT).show();
        else if(right) Toast.makeText(getContext(),"Up!!! Right", Toast.LENGTH_SHORT).show();
        else if(bottom)Toast.makeText(getContext(),"Up!!! Bottom", Toast.LENGTH_SHORT).show();

        return -1;
    }
    /**
     * Листенер изменения размера
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies by this step's incremental factor and then clamps. Example: 4.0 times 1.5 is
         * 6.0, clamped to 5.0. invalidate only asks for a redraw; the matrix itself is rebuilt in
         * onTouch.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Не даём изображению стать слишком маленьким, или слишком большим.
            mScaleFactor = Math.max(0.1f,
                    Math.min(mScaleFactor, 5.0f));
            invalidate();
            return true;
        }
    }
    /**
     * Листенер перемещнения изображения
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        /**
         * At a fixed scale the offset subtracted from the focus does not change, so moving the
         * focus by a delta moves the image by the same number of pixels.
         */
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }
    /**
     * Инициализирует размеры изображения
     * @param bitmap
     */
    private void initImageSize(Bitmap bitmap) {
        mImageHeight = bitmap.getHeight();
        mImageWidth = bitmap.getWidth();
    }

    /**
     * Инициализирует размеры изображения
     * @param resId  ID ресурса с картинкой
     */
    private void initImageSize(int resId) {
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables that have no intrinsic
        // size, such as a plain colour.
        Drawable d = getResources().getDrawable(resId);
        mImageHeight = d.getIntrinsicHeight();
        mImageWidth = d.getIntrinsicWidth();
    }
}
