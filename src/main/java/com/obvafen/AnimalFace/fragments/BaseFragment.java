package com.obvafen.AnimalFace.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.androidquery.AQuery;
import com.obvafen.AnimalFace.BaseFragmentActivity;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.tools.Toasts;

import java.util.concurrent.RejectedExecutionException;

/**
 * <b>File:</b> com.obvafen.AnimalFace.fragments.BaseFragment.java
 */
public abstract class BaseFragment extends Fragment {

    protected AQuery mAquery;

    protected View.OnClickListener mViewClickListener;

    protected ProgressDialog mProgressDialog;

    protected BaseFragmentActivity mActivity;

    public BaseFragmentActivity getActionBarActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the host activity extends BaseFragmentActivity. The
        // field is set before super so it is available from the first callback.
        mActivity = (BaseFragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // After this, replace and showTopFragment do nothing, because both check mActivity first.
        mActivity = null;
        super.onDestroy();
    }

    /**
     * Init AQuery anywhere
     *
     * @param view layout
     * @return aquery instance
     */
    protected AQuery initAquery(View view) {
        // The first call creates the AQuery. Later calls rebind the same instance to the new view,
        // so mAquery always targets the most recently inflated layout.
        return mAquery == null ? mAquery = new AQuery(view) : mAquery.recycle(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        setHasOptionsMenu(true);
    }

    protected void replace(BaseFragment fragment, String tag) {
        if (mActivity != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // A plain commit throws IllegalStateException if it runs after the activity has saved
            // its state.
            ft.commit();
        }
    }

    /**
     * Custom replace fragment in back stack
     *
     * @param transaction - fragment transaction
     * @param fragment    - fragment instance
     * @param addToBack   - add to back state
     * @param name        - tag of the fragment and back stack entry name
     */
    public final void replaceTopFragment(FragmentTransaction transaction, Fragment fragment, boolean addToBack, String name) {
        // An IllegalStateException from replace or commit, for example after state was saved, is
        // caught, and the fragment is then not shown.
        try {
            transaction.replace(R.id.content_frame, fragment, name);
            if (addToBack)
                transaction.addToBackStack(name);
            transaction.commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Replace fragment without animation
     *
     * @param fragment  - fragment instance
     * @param addToBack - add to back state
     * @param name      - tag of the fragment and back stack entry name
     */
    public final void replaceTopFragment(Fragment fragment, boolean addToBack, String name) {
        // getFragmentManager() is null while this fragment is not attached, and then no
        // transaction is started.
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            replaceTopFragment(ft, fragment, addToBack, name);
        }
    }

    /**
     * Show progress view
     */
    protected void showProgressView() {
    }

    /**
     * Hide progress view
     */
    protected void hideProgressView() {
    }

    /**
     * Set title text support UI thread
     *
     * @param title
     */
    public void setActionBarTitle(final String title) {
        // The title is set only while this fragment is visible and attached. Otherwise the call is
        // dropped, not queued.
        if (isVisible() && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().setTitle(title);
                    } catch (IllegalStateException e) {
                    }
                }
            });
    }

    /**
     * Replace the fragment in the content frame.
     *
     * @param f            Any fragment.
     * @param addToBackSt  Add to back stack.
     * @param tag          Tag of the fragment and back stack entry name.
     */
    public void showTopFragment(BaseFragment f, boolean addToBackSt, String tag) {
        if (mActivity != null) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The first two animations play on replace; the last two play when the entry is popped
            // with back.
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.content_frame, f, tag);
            if (addToBackSt)
                fragmentTransaction.addToBackStack(tag);
            // Allows commit after state was saved, but such a transaction can be lost if the
            // activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void showTopFragment(BaseFragment f, int containerViewId, boolean addToBackSt, String tag) {
        if (mActivity != null) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // No pop animations are given, so popping this entry from the back stack is not
            // animated.
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(containerViewId, f, tag);
            if (addToBackSt)
                fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Runs the task on the thread pool executor where available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public <T> void executeTask(AsyncTask<T, ?, ?> task, T... args) {
        // From HONEYCOMB on, plain execute() runs tasks one after another; the pool runs them in
        // parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                // The pool rejects a task when it is saturated. The task is dropped and the user
                // sees an error toast.
                Toasts.show(getActivity(), Toasts.State.ERROR_TOO_MANY_TASKS);
            }
        else
            task.execute(args);
    }

}
