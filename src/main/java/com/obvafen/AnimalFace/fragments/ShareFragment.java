package com.obvafen.AnimalFace.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.OnBackPressedListener;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.sharing.ShareHelper;

/**
 * Share panel shown over the tools bar: Save puts the finished picture in Pictures, Share sends it
 * to another app. Back closes the panel.
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener, OnBackPressedListener {
    public static final String TAG = "share_fragment";

    public ShareFragment() {
    }

    /**
     * Registers this fragment as the back listener, so the back button runs doBack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((EditPhotoActivity) getActivity()).setOnBackPressedListener(this);
        View v = inflater.inflate(R.layout.share, container, false);
        initAquery(v);
        mAquery.id(R.id.save_btn).clicked(this);
        mAquery.id(R.id.share_to_app_btn).clicked(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        EditPhotoActivity activity = (EditPhotoActivity) getActivity();
        switch (view.getId()) {
            case R.id.save_btn:
                ShareHelper.save(activity);
                break;
            case R.id.share_to_app_btn:
                ShareHelper.share(activity);
                break;
        }
    }

    /**
     * Hands back handling to the editor and removes this panel from the back stack it was added to.
     */
    @Override
    public void doBack() {
        EditPhotoActivity activity = (EditPhotoActivity) getActivity();
        if (activity != null) {
            activity.setOnBackPressedListener(null);
        }
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
