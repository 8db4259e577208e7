/*
 * Adds a styled action bar and a three-item menu to the crop screen inherited from CropImage: save
 * the chosen area, rotate it, or leave. onCreate lets the base class build the screen before
 * initAquery binds this activity. The action bar is styled only once the menu is inflated. The up
 * button and the back key both call clearMemory, so inherited image state is released on either
 * way out.
 */
package com.obvafen.AnimalFace;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.obvafen.AnimalFace.crop.CropImage;
import com.obvafen.AnimalFace.tools.Toasts;
import com.obvafen.AnimalFace.utils.TextUtils;

public class CropPhotoActivity extends CropImage {

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAquery(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_photo, menu);
        initActionBar();
        return true;
    }

    /**
     * The typeface step has to follow setCustomView, because it targets the title view inside that
     * custom layout.
     */
    private void initActionBar() {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        getActionBar().setCustomView(R.layout.actionbar); //SET CUSTOM LAYOUT
        aq().id(R.id.title).typeface(TextUtils.getTypeface(this, "fonts/ThirstyRoughBlackTwo.otf")); //SET TYPEFACE
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                clearMemory();
                finish();
                super.onOptionsItemSelected(item);
                break;
            case R.id.done:
                // An OutOfMemoryError while saving is caught so the screen stays open: the user
                // sees a low-memory warning and a collection is requested, and they can tap done
                // again.
                try {
                    saveImageArea();
                } catch (OutOfMemoryError e) {
                    Toasts.show(getApplicationContext(), Toasts.State.WARNING_LOW_MEMORY);
                    System.gc();
                }
                break;
            case R.id.rotate:
                rotate();
                break;
            default: break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        clearMemory();
    }
}
