/*
 * Drives a list or grid screen from a loader. onActivityCreated starts loader 0, onCreateLoader
 * shows the progress view and builds an InitFragmentTask with mForceUpdate, and onLoadFinished
 * passes the result to initListViewData. That step stores the list in mObjects, maps each element
 * through the subclass's getItem into an ItemAdapter, routes clicks to onItemClickListener and
 * calls init on the root view. addItem and removeItem keep mObjects and the adapter in step: the
 * list changes at once, the adapter on the UI thread. Subclasses supply the layout, the list view
 * id, the item mapping and the data.
 */
package com.obvafen.AnimalFace.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obvafen.AnimalFace.adapters.ItemAdapter;
import com.obvafen.AnimalFace.items.Item;
import com.obvafen.AnimalFace.tasks.InitFragmentTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListFragment<T> extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<T>> {
	protected ArrayList<T> mObjects;
	private ItemAdapter mAdapter;
	private AbsListView mListView;
	/**
	 * Read by onCreateLoader when it builds the task, so it only takes effect on the next
	 * (re)start of the loader.
	 */
	protected boolean mForceUpdate = false;
	private View mRootView;

	protected AbsListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 is the only id used; initLoader reuses an existing loader with that id, so a
		// recreated view gets the last result instead of a fresh load.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setRootView(inflater.inflate(getLayoutId(), container, false));

		final int listId = getAbsListViewId();
		// initData and initListViewData dereference mListView, so the loader result relies on this
		// view having been created first.
		setAbsListView((AbsListView) getRoot().findViewById(listId));

		return mRootView;
	}

	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		showProgressView(); // Show the progress view
		return new InitFragmentTask<T>(getActivity(), this, mForceUpdate);
	}

	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
		initListViewData(data);
	}

	@Override
	public void onLoaderReset(Loader<List<T>> loader) {
		/* Can be ignored */
	}

	protected void initInstance(boolean forceUpdateData) {
		// Must be set before restartLoader, because the restarted loader's onCreateLoader reads it
		// to build the task.
		mForceUpdate = forceUpdateData;

		/*
		 * Restart the loader when the initInstance is called again.
		 */
		getLoaderManager().restartLoader(0, null, this);
	}

	public void initInstance(boolean forceUpdateData, boolean forceUpdateView) {
		initInstance(forceUpdateData);

		if (forceUpdateView) {
			init(mRootView);
		}
	}

	/**
	 * Init the listview data and adapter when it is ready.
	 * 
	 * @param data
	 */
	protected void initListViewData(List<T> data) {
		hideProgressView();

		initData(data);
		init(mRootView);

		mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mListView.requestFocus();
	}

	private void initData(List<T> data) {
		// The loaded list must be an ArrayList for this cast to hold.
		mObjects = (ArrayList<T>) data;
		mAdapter = initItemAdapter(data);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes mObjects directly, which works because the adapter's items were
				// built from the same list in the same order.
				if (mObjects.size() > 0) {
					onItemClickListener(mObjects.get(position), position);
				}
			}
		});

		// Add everything
		mListView.setAdapter(mAdapter);
	}

	protected ItemAdapter initItemAdapter(List<T> data) {
		ArrayList<Item> items = new ArrayList<Item>();
		// A null result leaves items empty, so the adapter shows nothing rather than failing.
		addItems(data, items);

		return new ItemAdapter(getActivity(), items);
	}

	private void addItems(List<T> data, ArrayList<Item> items) {
		if (null != data) {
			for (T object : data) {
				Item item = getItem(object);
				items.add(item);
			}
		}
	}

	/**
	 * Adds an item at the end of the current listview list of items.
	 * 
	 * @param object
	 *            The object to add
	 */
	protected synchronized void addItem(final T object) {
		// mObjects grows here on the caller's thread; the adapter, which the list reads, grows on
		// the UI thread.
		mObjects.add(object);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.add(getItem(object));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void removeItem(final int position) {
		// mObjects loses the entry now, while the adapter later removes whatever it holds at the
		// same position, so both must still be aligned when the Runnable runs.
		mObjects.remove(position);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.remove(mAdapter.getItem(position));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns the id of the AbsListView element
	 * 
	 * @return
	 */
	protected int getAbsListViewId() {
		// Overridable hook that by default uses the subclass's getListViewId; getLayoutId below
		// works the same way with getListLayoutId.
		return getListViewId();
	}

	protected int getLayoutId() {
		return getListLayoutId();
	}

	protected abstract Item getItem(T object);

	protected abstract int getListLayoutId();

	protected abstract int getListViewId();

	public abstract ArrayList<T> getObjects(boolean forceRefresh);

	protected abstract void init(View view);

	protected abstract void onItemClickListener(T object, int position);

	protected void setAbsListView(AbsListView listView) {
		mListView = listView;
	}

	public AbsListView getAbsListView() {
		return mListView;
	}

	protected void setRootView(View rootView) {
		mRootView = rootView;
	}

	protected View getRoot() {
		return mRootView;
	}
}
