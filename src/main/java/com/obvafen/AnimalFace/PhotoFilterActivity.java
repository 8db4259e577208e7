/*
 * Abstract base for photo screens that use GPUImage filters. It only declares the state subclasses
 * share: the key for the photo extra, the last and current filter types, the active filter, and
 * its adjuster.
 */
package com.obvafen.AnimalFace;

import android.view.View;

import com.obvafen.AnimalFace.tools.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public abstract class PhotoFilterActivity extends BaseFragmentActivity implements View.OnClickListener, GPUImageFilterTools.OnGpuImageFilterChosenListener {

    public static final String IMAGE_KEY = "photo";
    protected int mLastFilterPosition, mLastFilterAdjusterValue;
    protected GPUImageFilterTools.FilterType mLastFilterType, mCurrentFilterType;
    protected GPUImageFilter mFilter;
    protected GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

}
