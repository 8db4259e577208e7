/*
 * Hosts a photo editor that decodes the picture named by the intent's "photo" Uri into a
 * GPU-rendered view and stacks movable face images (GestureImageView) and an optional frame
 * (FrameView) in a container above it. onTouch routes touches on the GPU view: taps select a face
 * or cycle through overlapping ones, a quick second tap on the selection opens the face chooser,
 * and in eraser or drawer mode strokes go to the selected face. The selection lives in mImageId,
 * and the faces live in both mGestureImageMap and mGestureImages, which addGestureViewToContainer
 * and delete keep in step. mergeBitmap bakes every face except the selected one into a copy of
 * mBackground and hands it to the GPU view, so filters apply to that composite while the selected
 * face stays a live view. A face picked in AnimalFaceActivity comes back through onActivityResult
 * as a bundle, and onResume adds it after a short delay.
 */
package com.obvafen.AnimalFace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.fragments.AdjustFragment;
import com.obvafen.AnimalFace.fragments.AnimalFaceEditorFragment;
import com.obvafen.AnimalFace.fragments.AnimalFaceToolsFragment;
import com.obvafen.AnimalFace.fragments.EraserFragment;
import com.obvafen.AnimalFace.fragments.EraserFragment.EraserMode;
import com.obvafen.AnimalFace.fragments.FilterPreviewFragment;
import com.obvafen.AnimalFace.fragments.FrameFragment;
import com.obvafen.AnimalFace.fragments.ShareFragment;
import com.obvafen.AnimalFace.gpu.filters.GPUImageAnselFilter;
import com.obvafen.AnimalFace.sharing.ShareHelper;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools.FilterAdjuster;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools.FilterType;
import com.obvafen.AnimalFace.tools.Toasts;
import com.obvafen.AnimalFace.utils.ImageUtil;
import com.obvafen.AnimalFace.utils.TextUtils;
import com.obvafen.AnimalFace.views.FrameView;
import com.obvafen.AnimalFace.views.GestureImageView;
import com.obvafen.AnimalFace.views.GestureImageView.Direction;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.GPUImage.ResponseListener;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static com.obvafen.AnimalFace.tools.Toasts.State.WARNING_LOW_MEMORY;

public class EditPhotoActivity
        extends PhotoFilterActivity
        implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        OnPictureSavedListener,
        View.OnTouchListener,
        AnimalFaceActionListener,
        Source {

    /**
     * The decoded original photo. Each mergeBitmap call copies it, and mergeBitmap finishes the
     * activity if it is null or recycled, so it must stay alive for the whole session.
     */
    public Bitmap mBackground;

    /**
     * Value of mImageId when no face is selected; every selection check compares against it.
     */
    public static final int NO_GESTURE_IMAGE = -1;
    /**
     * Request code for a chooser launched by double-tapping the selected face. onActivityResult
     * marks its result "changed", and onResume then deletes the selected face before adding the
     * new one.
     */
    public static final int ANIMAL_CHANGE_REQUEST_CODE = 122;
    /**
     * Request code for adding a new face; its result is marked "changed" = false, so onResume only
     * adds.
     */
    public static final int ANIMAL_CHOOSED_REQUEST_CODE = 121;
    /**
     * onResume waits this long before applying a replacement face, and half of it (100 ms) before
     * applying an added one.
     */
    public static final int DELAY_MILLIS = 200;
    /**
     * After a handled click, onClick ignores further clicks for this long.
     */
    public static final int DELAY_MILLIS_FOR_CLICK = 700;
    private static final String TAG = "GalleryRendering";
    private GPUImageView mGPUImageView;
    private FrameLayout mImageContainer;
    /**
     * Faces in the order they were added. mergeBitmap iterates this list; it holds the same views
     * as mGestureImageMap.
     */
    private LinkedList<GestureImageView> mGestureImages;
    /**
     * Faces keyed by their own getID(), used to look up the selected face from mImageId.
     */
    private HashMap<Integer, GestureImageView> mGestureImageMap;
    /**
     * Ratio of photo width to screen width, set in onCreate. For example, a 2160-px-wide photo on
     * a 1080-px screen gives 2.0, so mergeBitmap doubles the container drawing to fit photo
     * pixels.
     */
    private float mGestureImageScaleFactor = 0f;

    /**
     * ID of the selected face, or NO_GESTURE_IMAGE.
     */
    private int mImageId = NO_GESTURE_IMAGE;
    /**
     * Counts added faces, and delete lowers it. isDialogShown lets getFaceCounter report the count
     * of 5 once.
     */
    private int mFaceCounter = 0;
    private boolean isDialogShown = false;

    /**
     * The frame overlay view; null when no frame is shown. The settings below persist so
     * resetFrame can rebuild the frame after hideFrame removes it.
     */
    private FrameView mImageFrame;
    private int mFramePosition = 0;
    private float mFrameTransparency = 1;
    private int mFrameResourceId = R.drawable.frame_01;
    private boolean mIsFrameInverted = false;

    /**
     * The stroke mode plus the brush size and strength passed to startPath; AdjustEraser updates
     * size and strength from the eraser panel.
     */
    private EraserFragment.EraserMode mEraserMode = EraserFragment.EraserMode.NORMAL;
    private float mEraserSize = 50;
    private float mEraserStrength = 50;

    private ValueChangeListener mValueChangeListener;
    private UiNavigator mNavigator;
    /**
     * Set back to 0 whenever setEraserMode switches to NORMAL.
     */
    private int mCurrentEraseCounter = 0;
    /**
     * Position of the previous ACTION_UP. onTouch compares the next tap to it to detect a double
     * tap.
     */
    private Point mLastTouchUpPoint = new Point();
    /**
     * Position of the current ACTION_DOWN, used at ACTION_UP to decide whether the gesture was a
     * tap.
     */
    private Point mLastTouchDownPoint = new Point();

    /**
     * Event time of the previous ACTION_UP; 0 means there has been no earlier tap.
     */
    private long mLastTouchTime;
    /**
     * Extras returned by the face chooser, kept until onResume's delayed runnable consumes them
     * and sets this back to null.
     */
    private Bundle mActivityResultBundle;

    /**
     * Created in onCreate and released with deleteImage in clearResources.
     */
    private GPUImage mAdjustGpuImage;
    /**
     * Set when the premium-frames purchase returns RESULT_OK; onResume then opens the frames panel
     * once and clears it.
     */
    private boolean mNeedToShowFrames = false;

    /**
     * When set, the back key calls this listener instead of showing the leave dialog.
     */
    private OnBackPressedListener mOnBackPressedListener;
    /**
     * Debounce flag for onClick, cleared by a delayed runnable.
     */
    private boolean isClickedOperation = false;

    /**
     * Draws a view into a new ARGB_8888 bitmap of its measured size. The view must already be
     * measured, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        Uri photoUri = getIntent().getParcelableExtra("photo");

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // When the path can't be decoded, decodeFile returns null instead of throwing,
                // which triggers the stream fallback below.
                mBackground = BitmapFactory.decodeFile(photoUri.getEncodedPath());
            } else {
                Toasts.show(this, Toasts.State.ERROR_ACCESS_PHOTO);
                finish();
                return;
            }
            if (mBackground == null) {
                mBackground = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            Toasts.show(this, Toasts.State.ERROR_TOO_LARGE_IMAGE);
            finish();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The views, listeners and tools panel are wired only when a usable bitmap exists.
        // Otherwise the activity finishes without them, and onTouch returns early while
        // mBackground is null.
        if (mBackground != null && !mBackground.isRecycled()) {
            mAdjustGpuImage = new GPUImage(this);
            initAquery(this);
            setOnClickListener();

            mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
            mImageContainer = (FrameLayout) findViewById(R.id.top_view);
            mGestureImages = new LinkedList<GestureImageView>();
            mGestureImageMap = new HashMap<Integer, GestureImageView>();


            // Registering the navigator with the shared ImageStateListener lets
            // onImageStateChange's EMPTY/SELECTED events reach the UI.
            mNavigator = new UiNavigator(this);
            ImageStateListener imageStateListener = ImageStateListener.getInstance();
            imageStateListener.setNavigator(mNavigator);


            // The tag "tools_fragment" is the one onTouch, clearAll and onResume use to find this
            // panel.
            AnimalFaceToolsFragment controlFragment = new AnimalFaceToolsFragment();
            replaceTopFragment(controlFragment, false, "tools_fragment");

            mGPUImageView.setImage(mBackground);
            mGPUImageView.setOnTouchListener(this);
            DisplayMetrics display = getResources().getDisplayMetrics();
            int backgroundWidth = mBackground.getWidth();
            int targetWidth = display.widthPixels;
            // Faces are positioned in screen pixels, but the composite is built in photo pixels,
            // so mergeBitmap scales by this factor.
            mGestureImageScaleFactor = (float) backgroundWidth / targetWidth;
        } else {
            Toasts.show(this, Toasts.State.ERROR_ACCESS_PHOTO);
            finish();
        }
    }

    /**
     * Width in pixels of the original photo; this requires onCreate to have decoded mBackground.
     */
    public int getPhotoSize(){
        return mBackground.getWidth();
    }

    /**
     * Styles the header buttons with the custom font and sends their clicks to onClick.
     */
    private void setOnClickListener() {
        int[] idArr = {R.id.back_btn, R.id.clear_btn, R.id.undo_btn, R.id.undo_btn};
        for (int id : idArr) {
            aq().id(id).typeface(TextUtils.getTypeface(this, "fonts/ThirstyRoughBlackTwo.otf")).clicked(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(mBackground == null){
            return false;
        }
        final int action = event.getAction();
        final int eventX = (int) event.getX();
        final int eventY = (int) event.getY();

        AnimalFaceToolsFragment toolsFragment = (AnimalFaceToolsFragment) getSupportFragmentManager().findFragmentByTag("tools_fragment");
        AnimalFaceEditorFragment animalFragment = (AnimalFaceEditorFragment) getSupportFragmentManager().findFragmentByTag("animal_editor_fragment");
        EraserFragment eraserFragment = (EraserFragment) getSupportFragmentManager().findFragmentByTag("eraser_fragment");
        AdjustFragment adjustFragment = (AdjustFragment) getSupportFragmentManager().findFragmentByTag("adjust_fragmet");

        // The tag "adjust_fragmet" must match the tag used in adjust(), or this check never sees
        // the adjust panel.
        boolean isToolsVisible = toolsFragment != null && toolsFragment.isVisible() ||
                animalFragment != null && animalFragment.isVisible() ||
                eraserFragment != null && eraserFragment.isVisible() ||
                adjustFragment != null && adjustFragment.isVisible();

        // No editing panel is showing, so the touch is swallowed without effect.
        if (!isToolsVisible) return true;

        ShareFragment shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag("share_fragment");
        FilterPreviewFragment filterFragment = (FilterPreviewFragment) getSupportFragmentManager().findFragmentByTag("FilterPreviewFragment");
        FrameFragment frameFragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag("frame_fragment");

        // These panels sit over the photo; a touch there is consumed without editing.
        if (shareFragment != null && shareFragment.isVisible()) return true;
        if (filterFragment != null && filterFragment.isVisible())
            return true;
        if (frameFragment != null && frameFragment.isVisible()) return true;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // In ERASER or DRAWER mode with a face selected, the touch starts a stroke on that
                // face in the face's own matrix. ERASER uses opaque white with SCREEN, and DRAWER
                // uses transparent white with DST_IN. Undo stays disabled until ACTION_UP, and the
                // early return keeps the face from moving during the stroke.
                if (mEraserMode != EraserFragment.EraserMode.NORMAL && mImageId != NO_GESTURE_IMAGE) {
                    GestureImageView gestureImage = mGestureImageMap.get(mImageId);
                    if (mEraserMode == EraserFragment.EraserMode.ERASER) {
                        gestureImage.startPath(eventX, eventY, mEraserSize, mEraserStrength, gestureImage.getMatrix(), Color.argb(255, 255, 255, 255), PorterDuff.Mode.SCREEN);
                    } else {
                        gestureImage.startPath(eventX, eventY, mEraserSize, mEraserStrength, gestureImage.getMatrix(), Color.argb(0, 255, 255, 255), PorterDuff.Mode.DST_IN);
                    }
                    aq().id(R.id.undo_btn).enabled(false);
                    return true;
                } else {
                    // Saved so ACTION_UP can measure how far the finger travelled.
                    mLastTouchDownPoint.set(eventX, eventY);
                    if (mImageId != NO_GESTURE_IMAGE) {
                        mGPUImageView.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mImageId != NO_GESTURE_IMAGE) {
                    GestureImageView gestureImage = mGestureImageMap.get(mImageId);
                    if (mEraserMode != EraserFragment.EraserMode.NORMAL && mImageId != NO_GESTURE_IMAGE) {
                        // Extends the stroke; the early return skips onTouchImage, so the face
                        // doesn't drag along.
                        gestureImage.continuePath(eventX, eventY);
                        return true;
                    }
                    gestureImage.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mEraserMode != EraserFragment.EraserMode.NORMAL && mImageId != NO_GESTURE_IMAGE) {
                    // Closes the stroke and shows undo, since there is now at least one layer to
                    // undo.
                    GestureImageView gestureImage = mGestureImageMap.get(mImageId);
                    gestureImage.endPath();
                    aq().id(R.id.undo_btn).visible().enabled(true);
                    return true;
                } else if (mLastTouchTime == 0
                        || mLastTouchUpPoint == null
                        || mImageId == NO_GESTURE_IMAGE
                        || event.getEventTime() - mLastTouchTime >= 500
                        || Math.sqrt((Math.pow(eventX - mLastTouchUpPoint.x, 2) + Math.pow(eventY - mLastTouchUpPoint.y, 2))) >= 50) {
                    // A tap must end under 50 px from its down point and within 500 ms of it. For
                    // example, down at (100,100) and up at (130,140) is exactly 50 px, so it is
                    // not a tap. With a face selected, touchImages cycles to the next face under
                    // the finger; otherwise it picks the first one.
                    if (Math.sqrt((Math.pow(eventX - mLastTouchDownPoint.x, 2) + Math.pow(eventY - mLastTouchDownPoint.y, 2))) < 50 && (event.getEventTime() - event.getDownTime() < 500)) {
                        if (mImageId != NO_GESTURE_IMAGE) {
                            touchImages(eventX, eventY, true, false);
                        } else {
                            touchImages(eventX, eventY, false, false);
                        }
                    }
                    if (mImageId != NO_GESTURE_IMAGE) {
                        mGPUImageView.invalidate();
                        for (GestureImageView gestureImageView : mGestureImages) {
                            if (gestureImageView.getID() == mImageId) {
                                gestureImageView.invalidate();
                                break;
                            }
                        }
                    }
                } else {
                    // double tap on the selected face opens the face chooser to replace it
                    Intent intent = new Intent(this, AnimalFaceActivity.class);
                    startActivityForResult(intent, ANIMAL_CHANGE_REQUEST_CODE);
                    // Opening the chooser this way counts toward the masks counter for users
                    // without premium masks.
                    if(!BillingActivity.isPremiumMasks()) BillingActivity.increaseMasksCounter(this);
                }
                // Recorded after every non-stroke up, so the next up can be tested as a double
                // tap.
                mLastTouchTime = event.getEventTime();
                mLastTouchUpPoint.set(eventX, eventY);
                break;
        }
        // The selected face receives the event so it can move or scale itself; stroke events
        // returned earlier and never get here.
        onTouchImage(v, event);
        onImageStateChange();

        return true;
    }

    /**
     * Hit-tests the container's children in child order, using a circle with each face's center
     * and radius. With searchLower false, the first face hit is selected unless it is already
     * selected. With searchLower true, the faces hit before and including the current selection
     * are skipped, and the next face hit is selected; if there is none, the search reruns with
     * searchLower false, which wraps to the first face hit. For example, with faces A, B and C
     * under the finger and C selected, A gets selected. onTouch ignores the return value.
     */
    private boolean touchImages(int eventX, int eventY, boolean searchLower, boolean isBackward) {
        boolean next = false;
        for (int i = 0; i < mImageContainer.getChildCount(); i++) {
            if (mImageContainer.getChildAt(i) instanceof GestureImageView) {
                GestureImageView gestureItem = (GestureImageView) mImageContainer.getChildAt(i);
                int circleCenterX = (int) gestureItem.getCenterX();
                int circleCenterY = (int) gestureItem.getCenterY();
                double distanceToCenter = Math.sqrt((circleCenterX - eventX) * (circleCenterX - eventX) + (circleCenterY - eventY) * (circleCenterY - eventY));
                // The distance is computed from integer-truncated centers, so hits are decided to
                // within a pixel.
                if (distanceToCenter < gestureItem.getRadius()) {
                    if (searchLower && !next) {
                        if (mImageId == gestureItem.getID()) {
                            next = true;
                        }
                        continue;
                    }
                    // A tap on the already-selected face leaves the selection unchanged.
                    if (mImageId == gestureItem.getID()) {
                        return false;
                    } else {
                        changeViewPosition(gestureItem);
                        onImageStateChange();
                        return searchLower;
                    }
                }
            }
        }
        if (searchLower) {
            return touchImages(eventX, eventY, false, true);
        } else {
            // A tap that hit no face clears the selection: the back listener goes, the frame is
            // rebuilt, and the composite is re-baked.
            if (mImageId != NO_GESTURE_IMAGE) {
                setOnBackPressedListener(null);
                resetSelection();
                mergeBitmap(0);
            }
            return false;
        }

    }

    /**
     * Publishes EMPTY or SELECTED to the shared listener, which the navigator registered in
     * onCreate uses to switch the UI.
     */
    private void onImageStateChange() {
        if (mImageId == NO_GESTURE_IMAGE) {
            ImageStateListener.getInstance().onChange(ImageState.EMPTY);
        } else {
            ImageStateListener.getInstance().onChange(ImageState.SELECTED);
        }
    }

    private void onTouchImage(View v, MotionEvent event) {

        try {
            if (mImageId != NO_GESTURE_IMAGE) {
                GestureImageView gestureImage = mGestureImageMap.get(mImageId);
                gestureImage.onTouch(v, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the editor to the plain photo. It drops all faces, the frame and the frame settings,
     * sets an identity filter, and resets the shared filter and frame positions. mImageId is reset
     * before mergeBitmap, and the face map and list are already empty, so the composite becomes
     * just the background. removeAllViews also removes the frame view.
     */
    private void clearAll() {
        mImageFrame = null;
        mFramePosition = 0;
        FrameFragment.mLatestPosition = 0;
        mFrameTransparency = 1;
        mFrameResourceId = R.drawable.frame_01;
        mGestureImageMap.clear();
        mGestureImages.clear();
        mImageContainer.removeAllViews();
        mGPUImageView.setFilter(new GPUImageFilter());
        if (mImageId != NO_GESTURE_IMAGE) setOnBackPressedListener(null);
        mImageId = NO_GESTURE_IMAGE;
        onImageStateChange();
        mergeBitmap(0);
        mFaceCounter = 0;
        isDialogShown = false;

        FilterPreviewFragment.mCurrentPosition = 0;
        mLastFilterPosition = 0;
        mLastFilterType = null;
        mLastFilterAdjusterValue = 0;

        AnimalFaceToolsFragment toolsFragment = (AnimalFaceToolsFragment) getSupportFragmentManager().findFragmentByTag("tools_fragment");
        // The tools panel's face button is shown again only if the panel is visible now.
        if (toolsFragment != null && toolsFragment.isVisible()) {
            toolsFragment.getView().findViewById(R.id.animal_faces).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes gestureItem the selection. It removes the frame (hideFrame recycles its bitmap),
     * deselects the old face, moves the new one to the top of the container, and bakes every other
     * face into the composite. Since hideFrame has just cleared mImageFrame, the view is re-added
     * as the last child.
     */
    private void changeViewPosition(GestureImageView gestureItem) {
        hideFrame();
        if (mImageId != NO_GESTURE_IMAGE) {
            GestureImageView gestureImage = mGestureImageMap.get(mImageId);
            gestureImage.diselect();
        }


        gestureItem.select();
        mImageId = gestureItem.getID();
        if (mGestureImages.size() != 0) {
            mImageContainer.removeView(gestureItem);
            if (mImageFrame == null) {
                mImageContainer.addView(gestureItem);
            } else {
                // Inserting at count minus 2 keeps the last two children above the face; with
                // fewer than 2 children the face goes to index 0.
                int index = (mImageContainer.getChildCount() < 2) ? 0 : mImageContainer.getChildCount() - 2;
                mImageContainer.addView(gestureItem, index);
            }
        }
        gestureItem.setVisibility(View.VISIBLE);
        // Baking with this ID leaves only this face as a live view; the others appear in the GPU
        // image.
        mergeBitmap(gestureItem.getID());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ANIMAL_CHOOSED_REQUEST_CODE:
                if (RESULT_OK == resultCode) {
                    mActivityResultBundle = data.getExtras();
                    mActivityResultBundle.putBoolean("changed", false);
                }
                break;
            case ANIMAL_CHANGE_REQUEST_CODE:
                if (RESULT_OK == resultCode) {
                    mActivityResultBundle = data.getExtras();
                    mActivityResultBundle.putBoolean("changed", true);
                }
                break;
            case BillingActivity.PREMIUM_FRAMES_REQUEST_CODE:
                if (RESULT_OK == resultCode) {
                    mNeedToShowFrames = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        // ShareHelper.resetSharing(true) runs on every resume. The delayed runnable is posted even
        // when no face is pending, because addAnimalFace ignores a null bundle.
        super.onResume();
        ShareHelper.resetSharing(true);

        if (mActivityResultBundle != null && mActivityResultBundle.getBoolean("changed")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        // A replacement is a delete of the selected face followed by an add, so
                        // the new face arrives unselected at the default placement.
                        delete();
                        addAnimalFace(mActivityResultBundle);
                        mActivityResultBundle = null;
                }
            }, DELAY_MILLIS);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        addAnimalFace(mActivityResultBundle);
                        mActivityResultBundle = null;
                }
            }, DELAY_MILLIS / 2);
        }

        // Reopens the frames panel once after a successful premium purchase, provided the tools
        // panel exists.
        if (mNeedToShowFrames) {
            AnimalFaceToolsFragment controlFragment = (AnimalFaceToolsFragment) getSupportFragmentManager().findFragmentByTag("tools_fragment");
            if (controlFragment != null) {
                controlFragment.showFrames(false);
            }
            mNeedToShowFrames = false;
        }
    }

    /**
     * Adds an unselected face for the bundle's "animal_image" drawable, sized to the GPU view
     * width. A missing or zero id shows ERROR_NO_FACE instead. Every face added increments
     * mFaceCounter.
     */
    private void addAnimalFace(Bundle extras) {
        if (extras != null) {
            int drawableId = extras.getInt("animal_image", 0);
            if(drawableId != 0) {
                GestureImageView gestureImage = new GestureImageView(this);
                gestureImage.initGestureView(drawableId, mGPUImageView.getWidth());
                addGestureViewToContainer(gestureImage);
                gestureImage.setOnTouchListener(this);

                // The merge is posted 10 ms later rather than run here. Passing ID 0 bakes every
                // face whose ID isn't 0, including the new one, into the composite.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mergeBitmap(0);
                    }
                }, 10);
                mFaceCounter++;
            }else{
                Toasts.show(this, Toasts.State.ERROR_NO_FACE);
            }
        }
    }

    /**
     * Reports 5 only on the first call made while exactly five faces exist, and 0 otherwise. For
     * example, adding a fifth face gives one call returning 5, and later calls return 0 until
     * delete drops the count below 5 and clears isDialogShown.
     */
    public int getFaceCounter() {
        int result = 0;
        if (!isDialogShown) {
            if (mFaceCounter == 5) isDialogShown = true;
            result = mFaceCounter == 5 ? 5 : 0;
        }
        return result;
    }

    /**
     * Re-initialises the selected face with a new drawable at the photo width, then reselects it
     * so the composite is rebuilt without it. This requires a selected face, because the map
     * lookup isn't null-checked.
     */
    private void changeAnimalFace(Bundle extras) {
        if (extras != null) {
            int drawableId = extras.getInt("animal_image");
            GestureImageView gestureImage = mGestureImageMap.get(mImageId);
            gestureImage.initGestureView(drawableId, mBackground.getWidth());
            gestureImage.setOnTouchListener(this);
            changeViewPosition(gestureImage);
            onImageStateChange();
            gestureImage.onTouch(null, null);
        }
    }

    @Override
    public synchronized void onClick(View v) {
        if(!isClickedOperation) {
            isClickedOperation = true;
            switch (v.getId()) {
                case R.id.back_btn:
                    onBackPressed();
                    break;
                case R.id.clear_btn:
                    onClearChangesClicked();
                    break;
                case R.id.undo_btn:
                    // Undo removes one eraser layer from the selected face and hides the undo
                    // button once none are left. It requires a selected face.
                    undoErase();
                    GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
                    if (0 == gestureImageView.getEraserLayersCount()) {
                        aq().id(R.id.undo_btn).invisible();
                    }
                    break;
                case R.id.mode_btn:
                    // The mode button toggles between ERASER and DRAWER; from NORMAL it goes to
                    // ERASER.
                    setEraserMode(mEraserMode == EraserMode.ERASER ? EraserMode.DRAWER : EraserMode.ERASER);
                    break;
            }

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickedOperation = false;
                }
            }, DELAY_MILLIS_FOR_CLICK);
        }
    }

    /**
     * Asks for confirmation before clearAll wipes the faces, frame and filter.
     */
    private void onClearChangesClicked() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setMessage("Are you sure? Really?");
        dialogBuilder.show();
    }

    /**
     * Asks for confirmation before leaving. On "Yes" it releases face bitmaps and the GPU image,
     * then finishes.
     */
    private void onBackClicked() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearResources();
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setMessage("Are you sure you want to go back without saving?");
        dialogBuilder.show();
    }

    private void clearResources() {
        // The list is copied because clearAll empties mGestureImages, and the views still need
        // their resources recycled afterwards.
        LinkedList<GestureImageView> gestureImageViews = new LinkedList<GestureImageView>(mGestureImages);
        clearAll();
        for (GestureImageView gestureImageView : gestureImageViews) {
            gestureImageView.recycleAllResouces();
        }
        mAdjustGpuImage.deleteImage();
        mGPUImageView.setRatio(1);
        System.gc();
    }

    /**
     * Installs a filter on the GPU view and rebuilds the adjuster that the seek bar drives.
     * Two-input filters also receive a second texture from applyTexture.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        mFilter = filter;
        if (!GPUImageFilterTools.isSingleTexture(filter)) {
            applyTexture((GPUImageTwoInputFilter) mFilter);
        }
        mGPUImageView.setFilter(mFilter);
        mFilterAdjuster = new FilterAdjuster(mFilter);
    }

    /**
     * Renders the current source image through GPUImageAnselFilter asynchronously and installs the
     * result as the filter's second input when the response arrives, so the first frames may
     * render before the texture is set.
     */
    private void applyTexture(final GPUImageTwoInputFilter twoInputFilter) {
        ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        filters.add(new GPUImageAnselFilter());
        GPUImage.getBitmapForMultipleFilters(mGPUImageView.getSourceImage(), filters,
                new ResponseListener<Bitmap>() {

                    @Override
                    public void response(Bitmap item) {
                        twoInputFilter.setBitmap(item);
                    }
                });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        adjust(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(seekBar.getProgress());
        }

        mGPUImageView.requestRender();
    }

    @Override
    public void onPictureSaved(final Uri uri) {
        Toast.makeText(this, "Saved: " + uri.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
        switchFilterTo(filter);
        mGPUImageView.requestRender();
    }

    /**
     * Collects the varargs filters into a list in the given order.
     */
    private ArrayList<GPUImageFilter> toList(final GPUImageFilter... filters) {
        ArrayList<GPUImageFilter> filtersList = new ArrayList<GPUImageFilter>();
        for (GPUImageFilter gpuImageFilter : filters) {
            filtersList.add(gpuImageFilter);
        }
        return filtersList;
    }

    @Override
    public void save() {

    }

    @Override
    public void erase() {
        setEraserMode(EraserMode.ERASER);
        EraserFragment eraserFragment = new EraserFragment();
        eraserFragment.setChangesListener(createValueChangeListener(Effect.ERASE));
        replaceTopFragment(eraserFragment, true, "eraser_fragment");
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        gestureImageView.setBorderColor(Color.argb(255, 255, 0, 0));
        gestureImageView.setAlpha(0.65f);
        gestureImageView.invalidate();
    }

    @Override
    public void adjust() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        if (gestureImageView == null) {
            Toasts.show(getApplicationContext(), WARNING_LOW_MEMORY);
        } else {
            AdjustFragment adjustControlFragment = new AdjustFragment();
            mValueChangeListener = createValueChangeListener(Effect.ADJUST);
            adjustControlFragment.setChangesListener(mValueChangeListener);
            replaceTopFragment(adjustControlFragment, true, "adjust_fragmet");
        }
    }


    @Override
    public void flip() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        if (gestureImageView != null) {
            gestureImageView.isFlipped = !gestureImageView.isFlipped;
            gestureImageView.flip(Direction.HORIZONTAL);
        } else {
            Toasts.show(this, WARNING_LOW_MEMORY);
        }
    }

    @Override
    public void delete() {
        GestureImageView gestureImageView = mGestureImageMap.remove(mImageId);
        if (gestureImageView != null) {
            gestureImageView.setOnTouchListener(null);
            gestureImageView.diselect();
            mImageContainer.removeView(gestureImageView);
            mGestureImages.remove(gestureImageView);
            setOnBackPressedListener(null);
        }
        mImageId = NO_GESTURE_IMAGE;
        // Dropping below five faces re-arms the five-face report in getFaceCounter.
        if (--mFaceCounter < 5) isDialogShown = false;
        resetFrame();
        onImageStateChange();
        mergeBitmap(0);
    }


    @Override
    public Bitmap getSourceBitmap() {
        return mGPUImageView.getSourceImage();
    }

    @Override
    public ValueChangeListener useTool(Effect type) {
        return createValueChangeListener(type);
    }

    public int getFramePosition() {
        return mFramePosition;
    }

    /**
     * Creates the frame view once and adds it on top of the container, then applies the resource
     * decoded with a density-based sample size. The position argument is not used here.
     */
    public void initFrame(int resId, int position) {
        if (mImageFrame == null) {
            mImageFrame = new FrameView(this);
            mImageContainer.addView(mImageFrame);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        ImageUtil.preferredSampleSize(options, getBaseContext().getResources().getDisplayMetrics().densityDpi);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        Drawable frame = new BitmapDrawable(getResources(), bitmap);

        setFrame(frame);
    }

    /**
     * The frame's tag holds its color state, 0 for normal and -1 for inverted, so each call
     * toggles between the two.
     */
    public void invertFrameColor(Drawable drawable) {
        if (mImageFrame != null) {
            int colorState = (Integer) mImageFrame.getTag();
            if (colorState == 0) {
                invertFrameToNegative(drawable);
            } else {
                setFrame(drawable);
            }
        }
    }

    /**
     * Shows drawable as the frame with a fade-in, clears any inversion and marks the tag 0. The
     * previous drawable's bitmap is recycled, which assumes it is a BitmapDrawable.
     */
    public void setFrame(Drawable drawable) {
        if (hasFrame()) {
            Drawable lastDrawable = mImageFrame.getDrawable();
            // setBackground exists only from API 16; older devices use the earlier
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mImageFrame.setBackgroundDrawable(drawable);
            } else {
                mImageFrame.setBackground(drawable);
            }
            aq().id(mImageFrame).animate(android.R.anim.fade_in);
            mImageFrame.setColorFilter(null);
            drawable.setColorFilter(null);

            mImageFrame.setTag(0);

            if (lastDrawable != null) {
                lastDrawable.setCallback(null);
                ((BitmapDrawable) lastDrawable).getBitmap().recycle();
            }
        }
    }

    public boolean hasFrame() {
        return mImageFrame != null;
    }

    /**
     * Detaches the frame view; the frame settings stay, so resetFrame can bring it back.
     */
    public void removeFrame() {
        mImageContainer.removeView(mImageFrame);
        mImageFrame = null;
    }

    /**
     * Stores the settings resetFrame uses to rebuild the frame after a selection or a delete.
     */
    public void setFrameSettings(int lastPosition, float transparency, boolean isInverted, int resId) {
        mFramePosition = lastPosition;
        mFrameResourceId = resId;
        mFrameTransparency = transparency;
        mIsFrameInverted = isInverted;
    }

    /**
     * True only when a frame exists and its tag is -1, meaning the negative filter is applied.
     */
    public boolean isFrameInverted() {
        if (mImageFrame != null) {
            int colorState = (Integer) mImageFrame.getTag();
            return colorState == -1;
        }
        return false;
    }

    private void invertFrameToNegative(Drawable drawable) {
        // Each color channel becomes 255 minus itself and alpha is unchanged; for example, (200,
        // 50, 0) becomes (55, 205, 255).
        ColorFilter negativeMask = new ColorMatrixColorFilter(new float[]{
                -1.0f, 0, 0, 0, 255,
                0, -1.0f, 0, 0, 255,
                0, 0, -1.0f, 0, 255,
                0, 0, 0, 1.0f, 0});
        if (mImageFrame != null) {
            drawable.setColorFilter(negativeMask);
            mImageFrame.setBackgroundDrawable(drawable);
            aq().id(mImageFrame).animate(android.R.anim.fade_in);
            mImageFrame.setTag(-1);
        }
    }

    /**
     * Removes the frame while a face is selected and recycles its bitmap. Exceptions from the cast
     * or recycle, including the case where no frame exists, are ignored.
     */
    private void hideFrame() {
        mImageContainer.removeView(mImageFrame);
        try {
            ((BitmapDrawable) mImageFrame.getDrawable()).getBitmap().recycle();
        } catch (Exception e) {
            //No need to be catched
        }
        mImageFrame = null;
    }

    /**
     * Rebuilds the frame from the stored resource, inversion and transparency. The inverted case
     * uses the drawable FrameFragment returns for the stored position.
     */
    private void resetFrame() {
        initFrame(mFrameResourceId, mFramePosition);

        //invert frame
        if (mIsFrameInverted) {
            invertFrameToNegative(FrameFragment.getFrameByPosition(mFramePosition, getResources()));
        }
        //set transparency
        setFrameTransparancy(mFrameTransparency);
    }

    /**
     * Returns the frame's alpha, or 1 when there is no frame.
     */
    public float getFrameTransparancy() {
        if (mImageFrame != null) {
            return mImageFrame.getAlpha();
        } else {
            return 1;//can't retrieve value - return default (1)
        }
    }

    /**
     * Ignored when there is no frame, so mFrameTransparency keeps its old value.
     */
    public void setFrameTransparancy(float value) {
        if (mImageFrame != null) {
            mImageFrame.setAlpha(value);
            mFrameTransparency = value;
        }
    }

    /**
     * Maps each Effect to a new listener bound to this activity; the listener reads and writes the
     * activity's current state.
     */
    public ValueChangeListener createValueChangeListener(Effect effect) {
        ValueChangeListener listener = null;
        switch (effect) {
            case ADJUST:
                listener = new AdjustAnimalFace();
                break;
            case INTENSITY:
                listener = new ImageFilterIntensity();
                break;
            case ERASE:
                listener = new AdjustEraser();
                break;
            default:
                break;
        }
        return listener;
    }

    /**
     * Passes the value to the current filter's adjuster when there is one and re-renders either
     * way.
     */
    private void adjust(final int percentage) {
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(percentage);
        }
        mGPUImageView.requestRender();
    }

    /**
     * The kinds of slider listener createValueChangeListener can build.
     */
    public enum Effect {
        ADJUST, INTENSITY, ERASE
    }

    /**
     * The main slider drives the current filter's strength; the minor slider has no effect.
     */
    public class ImageFilterIntensity implements ValueChangeListener {

        @Override
        public void changeMain(float value) {
            adjust((int) value);
        }

        @Override
        public void changeMinor(float value) {

        }
    }

    /**
     * The main slider sets stroke strength and the minor one sets stroke size; both take effect at
     * the next stroke's ACTION_DOWN.
     */
    public class AdjustEraser implements ValueChangeListener {
        @Override
        public void changeMain(float value) {
            mEraserStrength = value;
        }

        @Override
        public void changeMinor(float value) {
            mEraserSize = value;
        }
    }

    /**
     * Adjusts contrast and exposure of the face selected when this listener was created, starting
     * from the values stored on that face. Each change is saved back to the face and re-renders
     * from its unfiltered bitmap, so changes don't compound.
     */
    public class AdjustAnimalFace implements ValueChangeListener {

        final GestureImageView gestureImageView;
        private final GPUImageContrastFilter mContrastFilter = new GPUImageContrastFilter();
        private final GPUImageExposureFilter mExposureFilter = new GPUImageExposureFilter();
        private float mContrastValue;
        private float mExposureValue;

        {
            // The instance initializer needs a selected face, which is why adjust() checks for one
            // before creating this listener.
            gestureImageView = mGestureImageMap.get(mImageId);
            mContrastValue = gestureImageView.getContrastValue();
            mExposureValue = gestureImageView.getExposureValue();
        }

        @Override
        public void changeMain(float value) {
            float contrast = value;

            if (contrast < 50) {
                contrast *= 0.01f;
                contrast += 0.5f;
            } else {
                contrast -= 50;
                contrast *= 0.02f;
                contrast += 1f;
            }


            mContrastFilter.setContrast(contrast);
            mContrastValue = value;

            gestureImageView.setContrastValue(value);
            applyFilters();

        }

        @Override
        public void changeMinor(float value) {
            mExposureValue = value;


            gestureImageView.setExposureValue(value);
            applyFilters();
        }

        private void applyFilters() {
            float contrast = mContrastValue;

            if (contrast < 50) {
                contrast *= 0.01f;
                contrast += 0.5f;
            } else {
                contrast -= 50;
                contrast *= 0.02f;
                contrast += 1f;
            }

            mContrastFilter.setContrast(contrast);


            // Maps slider 0–100 to exposure −1 to +2 with 50 as neutral: 0 gives −1.0, 25 gives
            // −0.5, 75 gives 1.0 and 100 gives 2.0.
            float exposure = mExposureValue;

            if (mExposureValue < 50) {
                exposure -= 50;
                exposure *= 0.02f;
            } else {
                exposure -= 50;
                exposure *= 0.04f;
            }

            mExposureFilter.setExposure(exposure);

            // The group runs contrast first, then exposure.
            final List<GPUImageFilter> filters = toList(mContrastFilter, mExposureFilter);
            final GPUImageFilterGroup group = new GPUImageFilterGroup(filters);

            // A recycled source can't be filtered, so a low-memory warning is shown and no render
            // happens.
            if (gestureImageView.getOriginalBitmap().isRecycled()) {
                Toasts.show(getApplicationContext(), WARNING_LOW_MEMORY);
                return;
            }
            // The render is asynchronous; the face shows the new bitmap only when the response
            // arrives.
            GPUImage.getBitmapForMultipleFilters(gestureImageView.getOriginalBitmap(), toList(group), new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap item) {
                    gestureImageView.setFilteredBitmap(item);
                }
            });
        }
    }

    /**
     * Inserts the face below the top two children (at index 0 when fewer than two exist), filling
     * the container. For example, with three children it goes to index 1. The face is also
     * registered in both the map and the list.
     */
    private void addGestureViewToContainer(GestureImageView gestureImage) {
        int index = (mImageContainer.getChildCount() < 2) ? 0 : mImageContainer.getChildCount() - 2;
        mImageContainer.addView(gestureImage, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGestureImageMap.put(gestureImage.getID(), gestureImage);
        mGestureImages.add(gestureImage);
    }

    /**
     * Initialises gestureImage with drawableId at the photo's width.
     */
    private void iniGestureView(int drawableId, GestureImageView gestureImage) {
        gestureImage.initGestureView(drawableId, mBackground.getWidth());
    }

    /**
     * Builds a mutable copy of mBackground and draws the container onto it, scaled to photo
     * pixels, with every face except noId visible and the frame hidden. It then flips visibility
     * so only the noId face and the frame are live, and shows the copy on the GPU view. The
     * previous composite is recycled first, unless it is mBackground itself.
     */
    public void mergeBitmap(int noId) {

        Bitmap sourceBitmap = mGPUImageView.getSourceImage();
        if (sourceBitmap != mBackground && sourceBitmap != null) {
            mGPUImageView.getSourceImage().recycle();
        }

        // Without the original photo no composite can be built, so the activity ends.
        if (mBackground == null || mBackground.isRecycled()) {
            Toasts.show(this, Toasts.State.ERROR_ACCESS_PHOTO);
            finish();
            return;
        }

        Bitmap bitmap;
        try {
            bitmap = mBackground.copy(mBackground.getConfig(), true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            Toasts.show(this, Toasts.State.WARNING_LOW_MEMORY);
            mGPUImageView.setImage(mBackground);
            return;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.setDensity(Bitmap.DENSITY_NONE);
        for (GestureImageView gestureItem : mGestureImages) {
            gestureItem.setVisibility(gestureItem.getID() == noId ? View.INVISIBLE : View.VISIBLE);
        }

        if (mImageFrame != null) mImageFrame.setVisibility(View.INVISIBLE);


        View v = findViewById(R.id.top_view);
        // Lays the container out at its current bounds before drawing, so the children draw at
        // their current positions.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());


        Matrix matrix = canvas.getMatrix();
        matrix.postScale(mGestureImageScaleFactor, mGestureImageScaleFactor);
        canvas.setMatrix(matrix);


        // Draws the container, not the GPU view, so the canvas receives only the faces over the
        // copied background.
        v.draw(canvas);

        for (GestureImageView gestureItem : mGestureImages) {
            gestureItem.setVisibility(gestureItem.getID() == noId ? View.VISIBLE : View.INVISIBLE);
        }
        if (mImageFrame != null) mImageFrame.setVisibility(View.VISIBLE);

        mGPUImageView.setImage(bitmap);
    }

    /**
     * The selected face's ID, or NO_GESTURE_IMAGE.
     */
    public int getSelection() {
        return mImageId;
    }

    /**
     * Clears the selection, deselects the face if it still exists, rebuilds the frame and
     * publishes EMPTY.
     */
    public void resetSelection() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        mImageId = NO_GESTURE_IMAGE;
        if (gestureImageView != null) {
            gestureImageView.diselect();
        }
        resetFrame();
        onImageStateChange();
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.doBack();
        } else if (mImageId == NO_GESTURE_IMAGE) {
            onBackClicked();
        }

    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    /**
     * Keeps the chosen filter type, slider value and list position so recallFilter can restore
     * them later.
     */
    public void rememberFilter(FilterType filterType, int position, int adjust) {
        mLastFilterType = filterType;
        mLastFilterAdjusterValue = adjust;
        mLastFilterPosition = position;
    }

    /**
     * Recreates the remembered filter and reapplies its slider value, or sets an identity filter
     * when none is remembered. In both cases it returns the remembered list position.
     */
    public int recallFilter() {
        if (mLastFilterType != null) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(this, mLastFilterType);
            switchFilterTo(filter);
            adjust(mLastFilterAdjusterValue);
        } else {
            mGPUImageView.setFilter(new GPUImageFilter());
        }
        return mLastFilterPosition;
    }

    public int recallFilterAdjust() {
        return mLastFilterAdjusterValue;
    }

    public FilterType recallFilterType() {
        return mLastFilterType;
    }

    public int recallFilterPosition() {
        return mLastFilterPosition;
    }

    /**
     * NORMAL shows the upper buttons, hides the eraser buttons and restores the face's white
     * border and full alpha. ERASER shows the eraser buttons, with undo visible only if the face
     * has layers. DRAWER only relabels the mode and undo buttons and leaves panel visibility as
     * ERASER set it.
     */
    public void setEraserMode(EraserMode eraserMode) {
        mEraserMode = eraserMode;

        if (mEraserMode == EraserMode.NORMAL) {
            mCurrentEraseCounter = 0;
        }

        RelativeLayout upperButtons = (RelativeLayout) findViewById(R.id.upper_buttons);
        RelativeLayout eraserButtons = (RelativeLayout) findViewById(R.id.eraser_buttons);
        Button undoBtn = (Button) findViewById(R.id.undo_btn);
        Button modeBtn = (Button) findViewById(R.id.mode_btn);
        Typeface thirstyRoughBlack = TextUtils.getTypeface(this, "fonts/ThirstyRoughBlackTwo.otf");
        GestureImageView gestureImageView;
        switch (mEraserMode) {
            case NORMAL:
                upperButtons.setVisibility(View.VISIBLE);
                eraserButtons.setVisibility(View.INVISIBLE);
                gestureImageView = mGestureImageMap.get(mImageId);
                if (gestureImageView != null) {
                    gestureImageView.setBorderColor(Color.argb(255, 255, 255, 255));
                    gestureImageView.setAlpha(1f);
                    gestureImageView.invalidate();
                }
                break;
            case ERASER:
                gestureImageView = mGestureImageMap.get(mImageId);
                if (gestureImageView != null) {
                    if (gestureImageView.getEraserLayersCount() > 0) {
                        aq().id(R.id.undo_btn).typeface(thirstyRoughBlack).text(getString(R.string.undo)).clicked(this).visible();
                    } else {
                        aq().id(R.id.undo_btn).invisible();
                    }
                }
                aq().id(R.id.mode_btn).typeface(thirstyRoughBlack).text(getString(R.string.eraser_mode)).clicked(this);

                eraserButtons.setVisibility(View.VISIBLE);
                upperButtons.setVisibility(View.INVISIBLE);
                break;
            case DRAWER:
                gestureImageView = mGestureImageMap.get(mImageId);
                if (gestureImageView != null) {
                    if (gestureImageView.getEraserLayersCount() > 0) {
                        aq().id(R.id.undo_btn).typeface(thirstyRoughBlack).text(getString(R.string.undo)).clicked(this).visible();
                    } else {
                        aq().id(R.id.undo_btn).invisible();
                    }
                }
                aq().id(R.id.mode_btn).typeface(thirstyRoughBlack).text(getString(R.string.drawer_mode)).clicked(this);
                break;
        }
    }

    /**
     * Removes the most recent eraser layer from the selected face; this requires a selected face.
     */
    public void undoErase() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        gestureImageView.undoEraser(1);
    }

    /**
     * Undoes all eraser layers of the selected face at once by passing its current layer count.
     */
    public void clearErase() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        int eraserCounter = gestureImageView.getEraserLayersCount();
        gestureImageView.undoEraser(eraserCounter);
    }

    public EraserMode getEraserMode() {
        return mEraserMode;
    }

    /**
     * Returns the selected face's stored contrast slider value, or 0 with a warning when nothing
     * is selected.
     */
    public float getContrast() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        if (gestureImageView == null) {
            Toasts.show(getApplicationContext(), WARNING_LOW_MEMORY);
            return 0;
        }
        return gestureImageView.getContrastValue();
    }

    /**
     * Returns the selected face's stored exposure slider value, or 0 with a warning when nothing
     * is selected.
     */
    public float getExposure() {
        GestureImageView gestureImageView = mGestureImageMap.get(mImageId);
        if (gestureImageView == null) {
            Toasts.show(getApplicationContext(), WARNING_LOW_MEMORY);
            return 0;
        }
        return gestureImageView.getExposureValue();
    }
}
