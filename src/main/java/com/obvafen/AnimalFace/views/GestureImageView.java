/*
 * An image layer that the user can drag, pinch and twist. It draws a dotted corner border when it
 * is the selected layer of its EditPhotoActivity, and finger strokes can erase parts of its
 * picture. Touches go to three gesture detectors, whose listeners update the shared focus, scale
 * and rotation fields; onTouch then rebuilds mMatrix from those fields and applies it. The picture
 * is built from an opaque color copy, a filtered copy, the inverted source alpha and a list of
 * stroke layers, and these are merged into mResultBitmap. initGestureView must run before the
 * erase and compose methods, since it creates the bitmaps and the stroke list; select and diselect
 * then move bitmaps through private app files on a serial background executor.
 */
package com.obvafen.AnimalFace.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.EraseLayer;
import com.obvafen.AnimalFace.gesturedetectors.MoveGestureDetector;
import com.obvafen.AnimalFace.gesturedetectors.RotateGestureDetector;
import com.obvafen.AnimalFace.sharing.ShareHelper;
import com.obvafen.AnimalFace.tools.Toasts;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class GestureImageView extends ImageView implements View.OnTouchListener {
	private static String TAG = "GestureImageView";
	
	/**
	 * View-space translation of the image's unrotated top-left corner; getCenterX and getCenterY
	 * add half the scaled size to it.
	 */
	private float mFocusX;
	private float mFocusY;
	/**
	 * Starts at 0.4; initGestureView sets it to 1, and ScaleListener keeps it within 0.4 to 10.
	 */
	private float mScaleFactor;
	private float mRotationDegrees;
	/**
	 * Held only for callers; both start at 50 and nothing here draws with them.
	 */
	private float mContrastValue;
	private float mExposureValue;

	/**
	 * Set to true when LoadFromCache reads filter.png and to false by setFilteredBitmap, so
	 * CacheImages rewrites the file only when the filtered bitmap may differ from the copy on
	 * disk.
	 */
	private boolean mIsFilteredCached = false;
	
	/**
	 * Current stroke point, used as view coordinates; the eraser outline is drawn only while x >
	 * 0, and endPath sets it back to (0,0).
	 */
	private Point mEraserPosition = new Point(0,0);

	private Bitmap mOriginalColor;
	private Bitmap mFilteredBitmap;
	private Bitmap mResultBitmap;		// combination of original and mFilter Bitmaps
	private Bitmap mErasedAlphaCache;	// stores current state and composes with every following touch
	private Bitmap mErasedLayer;		// for execution of eraser drawing and cache
	/**
	 * ALPHA_8 copy of the inverted source alpha, which is opaque where the decoded resource was
	 * transparent.
	 */
	private Bitmap mOriginalAlpha;

	/**
	 * Decoded size in pixels, already reduced by the inSampleSize used in initGestureView.
	 */
	private int mImageWidth;
	private int mImageHeight;

	private RotateGestureDetector mRotateDetector;
	private ScaleGestureDetector mScaleDetector;
	private MoveGestureDetector mMoveDetector;
	private Matrix mMatrix;

	private int mResId;
	private int mViewId = 0;
	/**
	 * Shared by all instances, so each view gets a distinct id counting up from 1; the id prefixes
	 * the cache file names and is compared with the activity's selection.
	 */
	private static int count = 1;
	/**
	 * Strokes kept in drawing order; the last one is the stroke in progress, and undo removes
	 * strokes from the end.
	 */
	private LinkedList<EraseLayer> mEraseLayers;
	private int mBorderColor = Color.argb(255, 255, 255, 255);

	private Handler mHandler = new Handler();

	/**
	 * onTouch re-applies a horizontal flip after every matrix rebuild while this is true.
	 */
	public boolean isFlipped = false;;

	/**
	 * All three constructors set the same defaults; the MATRIX scale type makes setImageMatrix
	 * alone decide placement.
	 */
	public GestureImageView(Context context) {
		super(context);
		mMatrix = new Matrix();
		mScaleFactor = 0.4f;
		mRotationDegrees = 0.f;
		mContrastValue=50;
		mExposureValue=50;
		mFocusX = 0.f;
		mFocusY = 0.f;
		setScaleType(ScaleType.MATRIX);
		mViewId=count++;
	}

    public GestureImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        mMatrix = new Matrix();
        mScaleFactor = 0.4f;
        mRotationDegrees = 0.f;
        mContrastValue=50;
        mExposureValue=50;
        mFocusX = 0.f;
        mFocusY = 0.f;
        setScaleType(ScaleType.MATRIX);
        mViewId=count++;
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
        mMatrix = new Matrix();
        mScaleFactor = 0.4f;
        mRotationDegrees = 0.f;
        mContrastValue=50;
        mExposureValue=50;
        mFocusX = 0.f;
        mFocusY = 0.f;
        setScaleType(ScaleType.MATRIX);
        mViewId=count++;
      
    }
    
	/**
	 * Returns the live image transform rather than the View's own transform, so callers that
	 * modify it move the layer.
	 */
	@Override
	public Matrix getMatrix() {
		return mMatrix;
	}
	
	/**
	 * E.g. width 300, scale 0.5 and mFocusX 10 give 300*0.5/2+10 = 85.
	 */
	public float getCenterX () {
		return mImageWidth*mScaleFactor/2f+mFocusX;
	}
	
	public float getCenterY () {
		return mImageHeight*mScaleFactor/2f+mFocusY;
	}

	public Bitmap getOriginalBitmap () {
		return mOriginalColor;
	}

	/**
	 * The old bitmap is recycled only when a different object is passed, so passing the current
	 * bitmap again just recomposes it.
	 */
	public void setFilteredBitmap(Bitmap bm) {
		if (mFilteredBitmap != bm) {
			if (mFilteredBitmap != null) mFilteredBitmap.recycle();
			mFilteredBitmap = bm;
		}
		try {
			setResultBitmap();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY);
		}
		mIsFilteredCached=false;
	}

	public int getID () {
		return mViewId;
	}

	public float getContrastValue() {
		return mContrastValue;
	}

	public float getExposureValue() {
		return mExposureValue;
	}

	public void setContrastValue(float value) {
		mContrastValue = value;
	}

	public void setExposureValue(float value) {
		mExposureValue = value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		drawBorders(canvas);  // draws the selection border
	}

	/**
	 * Decodes at one third of the resource size per side, then centers it in an imgSize square:
	 * imgSize 900 and width 300 give mFocusX (900-300)/2 = 300.
	 */
	public void initGestureView (final int resId, final int imgSize) {
		mResId = resId;
		bindGestures();
		getContext().deleteFile(mViewId + "color.png");	// at creating new layer, delete saved filters
		getContext().deleteFile(mViewId + "filter.png");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inSampleSize = 3;
		mResultBitmap = BitmapFactory.decodeResource(getResources(), mResId, options);
		initImageSize(mResultBitmap);
		// initBitmapMatrix post-multiplies onto mMatrix, so this placement relies on mMatrix still
		// being identity.
		mScaleFactor = 1f;
		mFocusX = (imgSize-mImageWidth*mScaleFactor)/2f;
		mFocusY = (imgSize-mImageHeight*mScaleFactor)/2f;
		initBitmapMatrix();
		setClickable(true);
		// initAlpha has to come before composeErasedLayer, which needs mEraseLayers, mErasedLayer
		// and mOriginalAlpha.
		initAlpha();
		composeErasedLayer();
		setResultBitmap();
	}

	public void initAlpha() {
		// The color copy is taken before invertAlpha changes mResultBitmap, and mOriginalAlpha is
		// taken after it.
		mOriginalColor = mResultBitmap.copy(Bitmap.Config.ARGB_8888, true);
		toColorMask(mOriginalColor);
		mFilteredBitmap = mOriginalColor.copy(Bitmap.Config.ARGB_8888, true);
		mErasedAlphaCache = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ALPHA_8);
		mErasedLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ALPHA_8);
		mEraseLayers = new LinkedList<EraseLayer>();
		// inverts the alpha values, keeping the colors
		invertAlpha(mResultBitmap);
		mOriginalAlpha = mResultBitmap.copy(Bitmap.Config.ALPHA_8, false);
		try {
			// save the initial color layer
			FileOutputStream out = getContext().openFileOutput(mViewId + "color.png", Context.MODE_PRIVATE);
			mOriginalColor.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ORs 0xFF into the alpha byte of every pixel, so all pixels become opaque and keep their RGB
	 * bits; the bitmap is changed in place and the same object is returned.
	 */
	public Bitmap toColorMask(Bitmap bitmap) {
		for (int x=0; x<bitmap.getWidth();x++) {
			for (int y=0; y<bitmap.getHeight();y++) {
				int pixel = bitmap.getPixel(x, y);
				pixel |= Color.argb(255, 0, 0, 0);

				bitmap.setPixel(x, y, pixel);
			}
		}
		return bitmap;
	}

	/**
	 * The mask 0x00FFFFFF keeps RGB, so a pixel with alpha 200 ends up with alpha 55 and its color
	 * unchanged.
	 */
	public void invertAlpha(Bitmap bitmap) {
		for (int x=0; x<bitmap.getWidth();x++) {
			for (int y=0; y<bitmap.getHeight();y++) {
				int pixel = bitmap.getPixel(x, y);
				// sets the alphabyte to 255 - previous alphabyte
				pixel = Color.argb(0,255,255,255) & pixel | Color.argb(255-Color.alpha(pixel),0,0,0);

				bitmap.setPixel(x, y, pixel);
			}
		}
	}

	private void initImageSize(Bitmap bitmap) {
		mImageHeight = bitmap.getHeight();
		mImageWidth = bitmap.getWidth();
	}

	/**
	 * Post-concatenation scales first and then translates: point (x,y) goes to (x*s+fx, y*s+fy).
	 */
	private void initBitmapMatrix() {

		mMatrix.postScale(mScaleFactor, mScaleFactor);
		mMatrix.postTranslate(mFocusX, mFocusY);

		setImageMatrix(mMatrix);
	}

	/**
	 * Draws the filtered bitmap into mResultBitmap, and DST_IN multiplies the result's alpha by
	 * mOriginalAlpha; drawTransparency then composes the erase mask over it.
	 */
	public void setResultBitmap() throws RuntimeException{

		Canvas bitmapCanvas = new Canvas();
		bitmapCanvas.setBitmap(mResultBitmap);
		bitmapCanvas.drawBitmap(mFilteredBitmap, 0, 0, null);
		Paint opacityPaint = new Paint();
		opacityPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		bitmapCanvas.drawBitmap(mOriginalAlpha, 0, 0, opacityPaint);
		opacityPaint.setXfermode(null);
		drawTransparency(bitmapCanvas);
		setImageBitmap(mResultBitmap);
	}

	/**
	 * Clears the cache to fully transparent and redraws every stroke, so the work grows with the
	 * number of strokes.
	 */
	public void cacheErasedAlpha () {
		mErasedAlphaCache.eraseColor(Color.argb(0, 255,255,255));
		Canvas alphaCacheCanvas = new Canvas();
		alphaCacheCanvas.setBitmap(mErasedAlphaCache);
		for (EraseLayer layer : mEraseLayers) {
			layer.draw(alphaCacheCanvas, mMatrix);
		}
	}

	/**
	 * Rebuilds the cache, then sets the erase layer to the cache plus the inverted source alpha. A
	 * RuntimeException shows a low-memory toast and asks for garbage collection, but composing
	 * still goes on, and a recycled erase layer is created again.
	 */
	public void composeErasedCache() {
		try {
			cacheErasedAlpha();
			clearErasedLayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY, mHandler);
			System.gc();
		}
		Canvas erasedLayerCanvas = new Canvas();
		if (mErasedLayer.isRecycled()) mErasedLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ALPHA_8);
		erasedLayerCanvas.setBitmap(mErasedLayer);
		if (mErasedAlphaCache != null && !mErasedAlphaCache.isRecycled()) erasedLayerCanvas.drawBitmap(mErasedAlphaCache, 0, 0, null);
		if (mOriginalAlpha != null && !mOriginalAlpha.isRecycled()) erasedLayerCanvas.drawBitmap(mOriginalAlpha, 0, 0, null);
	}

	/**
	 * Per-move update: the cache, which holds only the strokes folded in by endPath or undo, plus
	 * the whole last stroke redrawn, plus the inverted source alpha; ALPHA_8 drawing with the
	 * default mode joins their coverage.
	 */
	public void composeErasedLayer() {
		clearErasedLayer();
		Canvas erasedLayerCanvas = new Canvas();
		try {
			erasedLayerCanvas.setBitmap(mErasedLayer);
			erasedLayerCanvas.drawBitmap(mErasedAlphaCache, 0, 0, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY, mHandler);
		}
		if (mEraseLayers.size()>0)
			mEraseLayers.getLast().draw(erasedLayerCanvas, mMatrix);
		erasedLayerCanvas.drawBitmap(mOriginalAlpha, 0, 0, null);

	}

	public void clearErasedLayer() {
		if (!mErasedLayer.isRecycled())
			mErasedLayer.eraseColor(Color.argb(0, 255, 255, 255));
		else
			Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY, mHandler);
	}

	/**
	 * Any exception from binding or drawing is only printed.
	 */
	public void drawTransparency(Bitmap bitmap) {
		Canvas bitmapCanvas = new Canvas();
		try {
			bitmapCanvas.setBitmap(bitmap);
			drawTransparency(bitmapCanvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the destination is opaque, as the initAlpha filtered copy is, the XOR leaves alpha 1 -
	 * mask alpha: the mask fully set gives transparent, unset leaves the pixel, and 0.5 gives 0.5.
	 */
	public void drawTransparency(Canvas canvas) {
		if (mFilteredBitmap != null) canvas.drawBitmap(mFilteredBitmap, 0, 0, null);
		else Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY, mHandler);

		//set to mErasedLayer (xor)
		Paint opacityPaint = new Paint();
		opacityPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		if (!mErasedLayer.isRecycled())	canvas.drawBitmap(mErasedLayer, 0, 0, opacityPaint);
		if (mEraserPosition.x>0)  {
			opacityPaint.setXfermode(null);
			opacityPaint.setColor(Color.argb(255, 255, 255, 255));
			opacityPaint.setStrokeWidth(1);
			opacityPaint.setStyle(Paint.Style.STROKE);
			opacityPaint.setAntiAlias(true);
			// The inverse of the image matrix maps the touch point into bitmap pixels, so the
			// outline sits under the finger at the last stroke's radius.
			Matrix inverted = new Matrix();
			mMatrix.invert(inverted);
			canvas.setMatrix(inverted);
			if (mEraseLayers.size()>0)
				canvas.drawCircle(mEraserPosition.x, mEraserPosition.y,
						mEraseLayers.get(mEraseLayers.size()-1).getRadius(), opacityPaint);
			canvas.setMatrix(mMatrix);
		}
		// Asks the view to redraw with the updated mResultBitmap.
		invalidate();
	}

	/**
	 * Adds a one-point stroke to the end of the list and renders it into the erase layer;
	 * mResultBitmap changes at the next continuePath.
	 */
	public void startPath(int x, int y, float size, float falloff, Matrix matrix, int color, PorterDuff.Mode mode) {
		//  start erasedPath
		Path erasedPath = new Path();
		erasedPath.moveTo(x, y);
		EraseLayer layer = new EraseLayer(matrix, size, falloff);
		layer.setPath(erasedPath);
		layer.setColor(color);
		layer.setMode(mode);
		mEraseLayers.add(layer);
		composeErasedLayer();
	}

	/**
	 * Each call adds a straight segment. Without a started stroke, get(-1) throws, the exception
	 * is printed, and recomposing still runs.
	 */
	public void continuePath(int x, int y) {
		// every signal lets the erasedPath jump to the new touch event
		try {
			mEraseLayers.get(mEraseLayers.size()-1).getPath().lineTo(x, y);
			mEraserPosition.set(x, y);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		composeErasedLayer();
		drawTransparency(mResultBitmap);
	}

	/**
	 * Hides the outline and folds every stroke into the cache; the erase layer already has them,
	 * so the picture does not change.
	 */
	public void endPath() {
		mEraserPosition.set(0, 0);
		try {
			cacheErasedAlpha();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY);
		}
		drawTransparency(mResultBitmap);
	}

	// called in onDraw to draw the border of the selected layer
	private void drawBorders(Canvas canvas) {
		// The cast throws ClassCastException unless the view lives in an EditPhotoActivity.
		EditPhotoActivity context = (EditPhotoActivity)getContext();

		// draws just for the currently selected layer
		if (mViewId==context.getSelection()) {
			// Border space copies onTouch's rotation and translation without its scale, because
			// the sizes are already multiplied by mScaleFactor; flips are not applied here.
			float centerX = mImageWidth * mScaleFactor /2f;
			float centerY = mImageHeight* mScaleFactor /2f;

			Matrix rotateMatrix = new Matrix();
			rotateMatrix.reset();
			rotateMatrix.postRotate(mRotationDegrees, centerX, centerY);
			rotateMatrix.postTranslate(mFocusX, mFocusY);

			canvas.concat(rotateMatrix);

			int width = 3;
			Paint edge = new Paint();
			edge.setStrokeWidth(width);
			edge.setColor(mBorderColor);
			edge.setStyle(Paint.Style.STROKE);
			edge.setStrokeJoin(Paint.Join.ROUND);
			edge.setStrokeCap(Paint.Cap.ROUND);
			Path path = new Path();

			// An L-shaped corner inset by the stroke width: along the top edge from x 6 to the
			// right edge, then down to y 15.
			path.moveTo(6, width);
			path.lineTo(mImageWidth * mScaleFactor - width, width);
			path.lineTo(mImageWidth * mScaleFactor - width, 15);

			float arrowSize = 12f;
			float dashAdvance = arrowSize*1.5f;
			// Stamps 12 by 7 ellipses every 18 pixels, bent along the path; the composed effect
			// applies the 20-pixel corner rounding first.
			PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(makeEllipse(arrowSize,7), dashAdvance, 0, PathDashPathEffect.Style.MORPH);
			PathEffect borderEffect = new ComposePathEffect(pathDashPathEffect, new CornerPathEffect(20));
			edge.setPathEffect(borderEffect);
			canvas.drawPath(path, edge);

			// draw the same corner on the other three sides
			rotateMatrix.reset();
			// Each pass concatenates a matrix that already holds the earlier turns, so the corner
			// is drawn at total turns of 90, 270 and 540, which is 180, degrees.
			for (int i=0; i<3;i++) {
				rotateMatrix.postRotate(90, centerX, centerY);
				canvas.concat(rotateMatrix);
				canvas.drawPath(path, edge);
			}
			// resets the canvas-matrix for future use
			canvas.setMatrix(new Matrix());
		}
	}

	// functions for creating shape paths, given the shape parameters

	private Path makeConvexArrow (float length, float width) {
		// Arrow along the x axis from 0 to length with half-width width/2, a pointed tip and a
		// tail notched in by width/4.
		Path p = new Path();
		p.moveTo(0	, -width/2);
		p.lineTo(length -width/4, -width/2);
		p.lineTo(length, 0);
		p.lineTo(length -width/4, width/2);
		p.lineTo(0	, width/2);
		p.lineTo(width/4 + 0, 0);
		p.close();

		return p;
	}

	private Path makeEllipse (float length, float width) {
		// For (12,7) this adds the oval RectF(1.2, 0, 13.2, 7).
		Path p = new Path();
		int shift = 1;
		p.addOval(new RectF(shift*length/10f,0, length +shift*length/10f, width),
				Path.Direction.CW);
		return p;
	}

	// Gesture Methoden
	//
	private void bindGestures() {
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
		mMoveDetector = new MoveGestureDetector(getContext(), new MoveListener());
		// Routes this view's touches to onTouch, which feeds all three detectors.
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event reaches all three detectors, so move, pinch and twist can change the fields
		// in the same gesture.
		if (event!=null) {
			mScaleDetector.onTouchEvent(event);
			mRotateDetector.onTouchEvent(event);
			mMoveDetector.onTouchEvent(event);
		}

		float focusX = mImageWidth * mScaleFactor /2f;
		float focusY = mImageHeight* mScaleFactor /2f;

		// Rebuilt from scratch on each event, so matrix changes made elsewhere, including a flip,
		// last only until the next touch.
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		mMatrix.postRotate(mRotationDegrees, focusX, focusY);
		mMatrix.postTranslate(mFocusX, mFocusY);

		// reapply the horizontal flip after rebuilding the matrix
		//
		if (isFlipped==true) this.flip(Direction.HORIZONTAL);
		else setImageMatrix(mMatrix);

		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float old = mScaleFactor;
			// Clamped after multiplying, so a pinch can never leave the 0.4 to 10 range.
			mScaleFactor *= detector.getScaleFactor();

			mScaleFactor = Math.max(0.4f, Math.min(mScaleFactor, 10.0f));
			// to keep center
			float delta = old - mScaleFactor;
			// Keeps the center still: width 300, with scale going from 1 to 1.2, gives delta -0.2,
			// so mFocusX drops by 30; the center 150+fx becomes 180+(fx-30).
			mFocusX += mImageWidth*delta/2f;
			mFocusY += mImageHeight*delta/2f;

			return true;
		}
	}

	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			// Accumulates with no wrapping to 360.
			mRotationDegrees -= detector.getRotationDegreesDelta();
			return true;
		}
	}

	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener{
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			// Finger movement in view pixels moves the top-left corner one to one.
			mFocusX += d.x;
			mFocusY += d.y;
			return true;
		}
	}

	/**
	 * Changes no state; each stroke's size comes from startPath.
	 */
	public void setEraserSize(float value) {
	}

	public int getEraserLayersCount() {
		return mEraseLayers.size();
	}

	/**
	 * Every iteration rebuilds the cache, even once no strokes remain: asking for 3 with 2 strokes
	 * removes both and composes three times.
	 */
	public void undoEraser(int count) {
		while (count-->0) {
			if (mEraseLayers.size()>0) {
				mEraseLayers.remove(mEraseLayers.size()-1);
			}
			composeErasedCache();
		}
		drawTransparency(mResultBitmap);
	}

	public static enum Direction {VERTICAL, HORIZONTAL};

	/**
	 * Pre-multiplying mirrors in bitmap space, where HORIZONTAL maps x to width - x (300 to 0 for
	 * width 300) before scale, rotation and translation.
	 */
	public void flip(Direction type) {
		// this function accepts VERTICAL / HORIZONTAL arguments in order to flip the image
		if (type == null) return;
		switch (type) {
		case VERTICAL:
			mMatrix.preTranslate(0, mImageHeight);
			mMatrix.preScale(1, -1);
			break;

		case HORIZONTAL:
			mMatrix.preTranslate(mImageWidth, 0);
			mMatrix.preScale(-1, 1);
			break;
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * Recycles four bitmaps; mResultBitmap, which is shown, and mOriginalAlpha are left alive.
	 */
	public void recycleAllResouces() {
		if (mOriginalColor != null)	mOriginalColor.recycle();
		if (mFilteredBitmap != null) 	mFilteredBitmap.recycle();
		if (mErasedAlphaCache != null) 	mErasedAlphaCache.recycle();
		if (mErasedLayer != null)	mErasedLayer.recycle();
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
	}

	public double getRadius() {
		return mImageHeight* mScaleFactor /2f;
	}
	
	/**
	 * LoadFromCache brings back the bitmaps that the matching diselect recycles.
	 */
	public void select () {
        ShareHelper.resetSharing();
		// Serial, so the load reads the filter file after a pending CacheImages has written it.
		new LoadFromCache().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	public void diselect () {
		new CacheImages().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	
	/**
	 * These finals are read on the UI thread when the task is created, so a later select that
	 * swaps the fields does not lose its own bitmaps to recycling here.
	 */
	private class CacheImages extends AsyncTask<Void, Void, Void> {
		// The bitmaps of this deselection: a quick reselection replaces the fields before this runs.
		private final Bitmap mColor = mOriginalColor, mFiltered = mFilteredBitmap, mAlphaCache = mErasedAlphaCache,
				mLayer = mErasedLayer;
		/**
		 * Runs on a background thread; write failures are only printed, and the recycling still
		 * follows.
		 */
		protected Void doInBackground(Void... params) {
			try {
				if (!mIsFilteredCached) {
					FileOutputStream out = getContext().openFileOutput(mViewId + "filter.png", Context.MODE_PRIVATE);
					mFiltered.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * Runs on the UI thread after the write, so the filtered bitmap is not recycled while it
		 * is being compressed.
		 */
		protected void onPostExecute(Void result) {
			for (Bitmap bitmap : new Bitmap[] {mColor, mFiltered, mAlphaCache, mLayer}) if (bitmap != null) bitmap.recycle();
			super.onPostExecute(result);
		}
	}
	
	
	private class LoadFromCache extends AsyncTask<Void, Void, Void> {
		Bitmap mTempFiltered;
		Bitmap mTempColor;
		protected void onPreExecute() {
			// Until loading ends, the filtered field points at the still-live result bitmap
			// instead of the copy diselect recycled.
			mFilteredBitmap = mResultBitmap;
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) {
			mTempFiltered = null;
			mTempColor = null;
			try {
				mTempColor = BitmapFactory.decodeStream(getContext().openFileInput(mViewId + "color.png"));
			}
			catch (FileNotFoundException	e) {
				// if no colorfile is saved, take original color Bitmap
				mTempColor = mOriginalColor;
			} catch (OutOfMemoryError e) {
				Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY, mHandler);
				System.gc();
				return null;
			}
			try {
				// Filter.png exists only after a diselect wrote it; when it is read, the disk copy
				// matches, so the next diselect skips the write.
				mTempFiltered = BitmapFactory.decodeStream(getContext().openFileInput(mViewId + "filter.png"));
				mIsFilteredCached=true;
			} catch (FileNotFoundException e) {
				try {
					// Without a filter file, the filter starts as a mutable copy of the color
					// layer.
					if (mTempColor != null) mTempFiltered = mTempColor.copy(Bitmap.Config.ARGB_8888, true);
					else mTempFiltered = mOriginalColor.copy(Bitmap.Config.ARGB_8888, true);
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					if (getHandler() != null)
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								Toasts.show(getContext(), Toasts.State.WARNING_LOW_MEMORY);
							}
						});
					System.gc();
					return null;
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// On the UI thread, which also draws these and adds erase layers.
			mErasedAlphaCache = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ALPHA_8);
			mErasedLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ALPHA_8);
			composeErasedCache();
			composeErasedLayer();
			// If doInBackground gave up on OutOfMemoryError, these fields can become null, and
			// drawTransparency then shows the low-memory toast.
			mOriginalColor = mTempColor;
			mFilteredBitmap = mTempFiltered;
			mTempFiltered=null;
			mTempColor=null;
			super.onPostExecute(result);
		}
	}

}
