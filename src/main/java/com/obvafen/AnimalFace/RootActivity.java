/*
 * Start screen with gallery and camera entry points. On create it reports the device's total RAM
 * as analytics events, then wires and styles the two buttons and starts billing setup. It also
 * starts a background thread that renders face images and premium frame images to PNG files a
 * third of the screen width wide. Each onStart replays the button animations and a cycling
 * preview. A gallery pick comes back through onActivityResult into cropPhoto, the camera button
 * opens the camera activity, and both buttons are blocked on devices without OpenGL ES 2.0.
 */
package com.obvafen.AnimalFace;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvafen.AnimalFace.animal.Animals;
import com.obvafen.AnimalFace.fragments.FrameFragment;
import com.obvafen.AnimalFace.tools.Toasts;
import com.obvafen.AnimalFace.utils.OpenGLUtils;
import com.obvafen.AnimalFace.utils.TextUtils;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RootActivity extends PushwooshActivity implements View.OnClickListener {

    public static final long ANIMATION_START_DELAY = 500;
    private Button mLibraryBtn, mCameraBtn;
    private ImageView mPreviewImg;

    /**
     * Reads the first line of /proc/meminfo (for example "MemTotal: 3801568 kB"), splits it on
     * whitespace and converts the second token from kB to MB by integer division: 3801568 / 1024 =
     * 3712. An IOException leaves the result at -1. A missing or unparsable line throws a runtime
     * exception out to the caller.
     */
    public long getTotalMemory(){
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] tokens;
        long totalMemoryMb = -1;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            tokens = firstLine.split("\\s+");
            for (String num : tokens) {
                Log.i(firstLine, num + "\t");
            }

            // 获得系统总内存，单位是KB
            int totalMemoryKb = Integer.parseInt(tokens[1]);
            // 换算成MB，初始化内存的长度
            totalMemoryMb = totalMemoryKb / 1024;

            reader.close();

        } catch (IOException e) {
        }
        return totalMemoryMb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        // The RAM report sits inside a catch-all, so a failure to read or parse memory info never
        // stops the screen from starting.
        try {
            long totalRamMb = getTotalMemory();
            if (totalRamMb < 0)
                FlurryAgent.logEvent("Can't count RAM");
            else {
                Map<String, String> logRamParams = new HashMap<String, String>();
                logRamParams.put("Total RAM", totalRamMb + "");

                // The manufacturer is put in front only when the model string does not already
                // start with it, so the maker is not repeated in the logged value.
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                if (!model.startsWith(manufacturer)) {
                    model = manufacturer + " " + model;
                }
                logRamParams.put("Device Model", model);

                FlurryAgent.logEvent("Device RAM", logRamParams);
                // The buckets are half-open: 799 MB falls in the first, 800 and 999 in the second,
                // 1000 in the third, and 2000 or more in the last.
                if (totalRamMb < 800)
                    FlurryAgent.logEvent("Less than 800 RAM");
                else if (totalRamMb < 1000)
                    FlurryAgent.logEvent("More than 800, less than 1000 RAM");
                else if (totalRamMb < 2000)
                    FlurryAgent.logEvent("More than 1000, less than 2000 RAM");
                else
                    FlurryAgent.logEvent("More than 2000 RAM");
            }
        } catch (Exception e) {

        }

        // initControls must run first, because the listener and typeface calls receive the button
        // fields it fills.
        initControls();
        setClickListeners(mLibraryBtn, mCameraBtn);
        setTypeFace(mLibraryBtn, mCameraBtn);
        BillingActivity.initIab(this);
        // Decoding and writing the images runs off the UI thread. Faces are cached before frames,
        // and each list stops at its first file that already exists.
        new Thread(() -> { tryCacheFaces(); tryCacheFrames(); }).start();
    }

    /**
     * Group ids are taken as the indices 0 to length-1 of Animals.all(). The labelled break leaves
     * both loops at once, so faces in later groups are skipped as well.
     */
    private void tryCacheFaces() { //cache all faces, stops at the first one already cached
        Animals.Zoo[] groups = Animals.all();
        groupsLoop:
        for (int index = 0; index < groups.length; index++) {
            ArrayList<Integer> faces = Animals.getAnimalsByGroupId(index);
            for (int item : faces) {
                boolean isOld = !cacheResource(item);
                if (isOld) {
                    break groupsLoop;
                }
            }
        }
    }

    /**
     * Same early stop as for faces, over the premium frame list.
     */
    private void tryCacheFrames() {
        ArrayList<Integer> frames = FrameFragment.getPremiumFrames();
        for (int item : frames) {
            boolean isOld = !cacheResource(item);
            if (isOld) {
                break;
            }
        }
    }

    /**
     * Returns false and writes nothing when <entry name>.png already exists in the app's files
     * directory. Otherwise it creates the file, decodes the resource at full size in ARGB_8888,
     * scales it to a square faceSize on each side regardless of its aspect ratio, writes it as PNG
     * and returns true. Example: a 1080 px wide screen gives 360x360.
     */
    private boolean cacheResource(int resourceId) {
        String faceName = getResources().getResourceEntryName(resourceId);

        File cachedFile = new File(getFilesDir(), faceName + ".png");
        if (!cachedFile.exists()) {
            try {
                cachedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        int screenWidth;
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize exists only from HONEYCOMB_MR2 (API 13), so older versions fall back to
        // getWidth.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth(); // deprecated
        }
        int faceSize = screenWidth / 3;

        Bitmap origin = BitmapFactory.decodeResource(getResources(), resourceId, options);
        Bitmap tempBitmap = Bitmap.createScaledBitmap(origin, faceSize, faceSize, true);

        try {
            FileOutputStream out = new FileOutputStream(cachedFile);
            tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both bitmaps are recycled straight after writing, freeing their pixel memory before the
        // loop decodes the next resource.
        origin.recycle();
        tempBitmap.recycle();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.root_activity;
    }

    /**
     * With no camera reported, the camera button is made INVISIBLE, so it still keeps its place in
     * the layout.
     */
    private void initControls() {
        mLibraryBtn = ((Button) findViewById(R.id.gallery_btn));
        mCameraBtn = ((Button) findViewById(R.id.camera_btn));
        mPreviewImg = ((ImageView) findViewById(R.id.preview_image));

        mCameraBtn.setVisibility(Camera.getNumberOfCameras() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only REQUEST_PICK_IMAGE is handled. A null result intent is ignored whatever the result
            // code, and other codes go to super.
            case REQUEST_PICK_IMAGE:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        Uri image = data.getData();
                        cropPhoto(image);
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animations run on every onStart, so coming back to this screen replays them.
        animateViews();
    }

    private void animateViews() {
        // The camera button starts after 500 ms and the library button after 1000 ms, so the two
        // appear one after another.
        animateView(mCameraBtn, ANIMATION_START_DELAY);
        animateView(mLibraryBtn, ANIMATION_START_DELAY * 2);
        // A NullPointerException while building the preview becomes a toast, and the button
        // animations already started keep running.
        try {
            animatePreview();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toasts.show(this, Toasts.State.ERROR_LOAD_PREVIEW);
        }
    }

    private void animatePreview() throws NullPointerException {
        CyclicTransitionDrawable transitionDrawable = new CyclicTransitionDrawable(toDrawables(R.array.preview_images));
        mPreviewImg.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(1250, 3000);
    }

    private void animateView(View view, long startOffset) {
        // The animation is loaded fresh for each view so each can carry its own start offset;
        // clearAnimation drops any animation still running from an earlier start.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_button_animation);
        animation.setStartOffset(startOffset);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    private void setClickListeners(View... views) {
        for (View item : views) {
            item.setOnClickListener(this);
        }
    }

    private void setTypeFace(TextView... textViews) {
        Typeface typeface = TextUtils.getTypeface(this, "fonts/Raleway_Heavy.ttf");
        for (TextView item : textViews) {
            item.setTypeface(typeface);
        }
    }

    @Override
    public void onClick(View v) {

        // The OpenGL ES 2.0 check runs on every click before either button's action, and shows a
        // dialog instead of that action.
        if (!OpenGLUtils.detectOpenGLES20(this)) {
            new AlertDialog.Builder(this).setMessage("Sorry, you cannot use the app properly, because your device does not support photo processing.").setPositiveButton("OK", null).show();
        } else {
            switch (v.getId()) {
                case R.id.gallery_btn:
                    pickImage();
                    break;
                case R.id.camera_btn:
                    Intent intent = new Intent(this, AdvancedCameraActivity.class);
                    // SINGLE_TOP reuses the camera activity when it is already at the top of the
                    // task instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
            }
        }
    }

    private void startActivity(Class<?> classType, Uri image) {
        Intent intent = new Intent(this, classType);
        if (image != null) {
            // The Uri extra is added only when an image is given, so a null image starts the
            // activity without the extra.
            intent.putExtra(PhotoFilterActivity.IMAGE_KEY, image);
        }
        startActivity(intent);
    }

    /**
     * Loads each entry of the typed array in order. An entry that fails to load is replaced, after
     * a GC request, by a blank 200x200 ARGB_4444 bitmap, so the result keeps the array's length
     * and order. The TypedArray is recycled once all entries are read.
     */
    private Drawable[] toDrawables(int arrayId) {
        TypedArray resourceArray = getResources().obtainTypedArray(arrayId);
        Drawable[] drawables = new Drawable[resourceArray.length()];
        for (int index = 0; index < resourceArray.length(); index++) {
            try {
                drawables[index] = resourceArray.getDrawable(index);
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                drawables[index] = new BitmapDrawable(getResources(), Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444));
            }
        }
        resourceArray.recycle();
        return drawables;
    }
}
