/*
 * Holds one brush stroke as a path plus a paint and draws it onto a canvas. The constructor stores
 * the inverse of the matrix it is given, so path points are mapped back through that matrix when
 * drawn. Stroke width and edge blur both come from a radius and a strength percentage. The paint's
 * Porter-Duff mode decides whether the stroke keeps, clears or recolours the destination pixels it
 * covers.
 */
package com.obvafen.AnimalFace;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraseLayer {

    private static final String TAG = "EraseLayer";
    private static final float STRENGTH_RATIO = 50 * 0.01f;
    Paint mPaint;
    Path mPath;
    Matrix mMatrix;
    float mRadius, mStrength;
    BlurMaskFilter mFilter;

    /**
     * Radius is half the brush diameter and strength is the percentage of that diameter drawn
     * solid; the rest is feathered. Example: radius 40 and strength 50 give stroke width 40 and
     * blur radius 40 - 20 = 20.
     */
    public EraseLayer(Matrix matrix, float radius, float strength) {

        mMatrix = new Matrix();
        matrix.invert(mMatrix);
        mRadius = radius;
        mStrength = strength;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // By default DST_IN scales the destination's alpha by the stroke's alpha wherever the
        // stroke is drawn.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A blur radius of 0 (radius 0, or strength 100) would make BlurMaskFilter throw; no blur then.
        mFilter = calculateBlurRadius() > 0 ? new BlurMaskFilter(calculateBlurRadius(), BlurMaskFilter.Blur.NORMAL) : null;
        mPaint.setMaskFilter(mFilter);
        mPaint.setColor(Color.argb(255, 0, 0, 0));
        mPaint.setStrokeWidth(calculateStrokeWidth());
    }

    /**
     * Radius and strength of 0 give stroke width 0, which Paint draws as a hairline, and no blur
     * filter.
     */
    public EraseLayer(Matrix matrix) {
       this(matrix, 0, 0);
    }

    /**
     * A visible colour selects DST_ATOP. Color.TRANSPARENT selects DST_OUT, which clears the
     * destination under the stroke in proportion to the stroke's alpha.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        mPaint.setXfermode(new PorterDuffXfermode(color != Color.TRANSPARENT ? PorterDuff.Mode.DST_ATOP : PorterDuff.Mode.DST_OUT));
    }

    public void setMode(PorterDuff.Mode mode) {
        mPaint.setXfermode(new PorterDuffXfermode(mode));
    }

    public void setRadius(float radius) {
    }

    public float getRadius() {
        return mRadius;
    }

    public void setStrength(float strength) {
    }
    public void setPath(Path path) {
        mPath = path;
    }
    public Path getPath() {
        // Creates an empty path on first use, so callers can add points before any setPath;
        // setPath(null) makes the next call start a fresh path.
        return mPath != null ? mPath : (mPath = new Path());
    }

    /**
     * The blur fills the band between the solid stroke's edge and the brush radius, so strength
     * 100 leaves a band of 0.
     */
    public float calculateBlurRadius() {
        return mRadius - (calculateStrokeWidth() / 2);
    }

    public float calculateStrokeWidth() {
        // strength is a percentage of the brush diameter
        return 2 * mRadius * mStrength / 100;
    }

    /**
     * A path must be set through setPath or getPath first. The canvas's own matrix is saved and
     * put back so later draws on the same canvas are not mapped through mMatrix.
     */
    public void draw(Canvas canvas, Matrix canvasMatrix) {
        Matrix saveMatrix = new Matrix();
        saveMatrix.set(canvas.getMatrix());
        canvas.setMatrix(mMatrix);
        canvas.drawPath(mPath, mPaint);

        canvas.setMatrix(saveMatrix);
    }
}
