/*
 * Loads a list in the background by asking the given list fragment for its objects, passing on
 * whether a forced update was requested. The fragment must stay usable for the life of the loader,
 * because the load runs on a worker thread.
 */
package com.obvafen.AnimalFace.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.obvafen.AnimalFace.fragments.AbsListFragment;

import java.util.List;

public class InitFragmentTask<T> extends AsyncTaskLoader<List<T>> {

    private AbsListFragment<T> mListFragment;
    private boolean mForceUpdate;

    public InitFragmentTask(Context context, AbsListFragment<T> listFragment, boolean forceUpdate) {
        super(context);
        this.mListFragment = listFragment;
        this.mForceUpdate = forceUpdate;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Forces a load on every start, so each start runs getObjects again and no earlier result
        // is delivered in its place.
        forceLoad();
    }

    @Override
    public List<T> loadInBackground() {
        return this.mListFragment.getObjects(this.mForceUpdate);
    }
}
