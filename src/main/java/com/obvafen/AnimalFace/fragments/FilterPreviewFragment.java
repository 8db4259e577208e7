/*
 * Shows a grid or list of filter previews, each a small square copy of the activity's source
 * bitmap rendered through one GPUImage filter, and lets the user pick a filter and set its
 * intensity. onCreate builds a shared LRU cache and sizes previews from the display width.
 * onCreateView restores the saved filter state and starts PreviewImageProcess, which scales the
 * source bitmap and then attaches FiltersPreviewAdapter. Each row's getView calls prepareBitmap,
 * which either uses a cached preview or starts a BitmapWorkerTask behind an AsyncDrawable
 * placeholder. Item clicks and seek bar moves are forwarded to the two listeners set by the
 * activity, and done or cancel replaces this fragment with the tools fragment.
 */
package com.obvafen.AnimalFace.fragments;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvafen.AnimalFace.EditPhotoActivity;
import com.obvafen.AnimalFace.OnBackPressedListener;
import com.obvafen.AnimalFace.R;
import com.obvafen.AnimalFace.Source;
import com.obvafen.AnimalFace.ValueChangeListener;
import com.obvafen.AnimalFace.tools.GPUImageFilterTools;
import com.obvafen.AnimalFace.utils.CameraUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterPreviewFragment extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemClickListener, OnBackPressedListener {

	/**
	 * Filter chosen or recalled for this screen; when it is null, done leaves without saving
	 * anything.
	 */
	private GPUImageFilterTools.FilterType mCurrentFilerType;

	private View mLastView;

	/**
	 * Static, so one selected index is shared by every instance; onCreateView overwrites it from
	 * the activity, getView uses it to draw the highlight frame, and onItemClick uses it to ignore
	 * taps on the selected row.
	 */
	public static int mCurrentPosition;

	private FiltersPreviewAdapter mPreviewAdapter;

	private ArrayList<FilterData> mFilterDatas = new ArrayList<FilterData>();

	private Bitmap previewBitmap;

	GPUImageFilterTools.OnGpuImageFilterChosenListener mGPUImageChoosenListener;

	private ValueChangeListener mChangeListener;

	/**
	 * Side of the square preview in pixels; the default is replaced in onCreate by a quarter of
	 * the display width, so a 1080 px wide display gives 270.
	 */
	public static int sPreviewImageSize = 200;

	/**
	 * Static cache of rendered previews keyed by filter name, measured in kilobytes; it stays null
	 * if initMemCache fails.
	 */
	private static LruCache<String, Bitmap> sMemoryCache;

	private int mCurrentAdjust;

	public static final String TAG = "FilterPreviewFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the cache cannot be created, the fragment still works, because the add and get
		// helpers treat a null cache as empty and previews are then rendered on every bind.
		try {

			initMemCache();

		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error. Instrumentation are not found",
					Toast.LENGTH_LONG).show();
		}

		((EditPhotoActivity) getActivity()).setOnBackPressedListener(this);

		final Point size = CameraUtils.getDisplaySize(getActionBarActivity()
				.getWindowManager());
		// Used for both width and height, so previews are always square.
		sPreviewImageSize = size.x / 4;

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void initMemCache() throws NoClassDefFoundError {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Each call drops any existing cache, so previews rendered for an earlier instance are
		// rendered again; after this step the null check below always passes.
		if (sMemoryCache != null) {
			sMemoryCache = null;
		}

		if (sMemoryCache == null) {

			// With a 256 MB heap, maxMemory is 262144 KB and capacity 32768 KB; a 270x270
			// ARGB_8888 preview is 291600 bytes, counted as 284 KB, so about 115 previews fit
			// before the least recently used are evicted.
			sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				// Measure item size in kilobytes rather than units which is
				// more practical.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept; later results for the same filter name are
		// not written over it.
		if (getBitmapFromMemCache(key) == null) {

			if (sMemoryCache != null) {

				sMemoryCache.put(key, bitmap);

			}

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Bitmap getBitmapFromMemCache(String key) {

		// A null result, from a missing cache or a miss, makes prepareBitmap start a worker.
		return sMemoryCache == null ? null : sMemoryCache.get(key);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.filter_preview, container, false);
		final EditPhotoActivity editPhotoActivity = (EditPhotoActivity) getActionBarActivity();
		// State must be recalled before initClickEvents, which pushes mCurrentAdjust into the seek
		// bar.
		mCurrentAdjust = editPhotoActivity.recallFilterAdjust();
		mCurrentFilerType = editPhotoActivity.recallFilterType();
		mCurrentPosition = editPhotoActivity.recallFilterPosition();

		super.initAquery(view);

		initClickEvents();

		// The adapter is attached only in this task's onPostExecute, after previewBitmap has been
		// scaled, so workers never start before the list exists.
		executeTask(new PreviewImageProcess());

		return view;
	}

	private void initClickEvents() {
		mAquery.id(R.id.cancel).clicked(this);
		mAquery.id(R.id.done).clicked(this);
		mAquery.id(R.id.intensity).getSeekBar()
				.setOnSeekBarChangeListener(this);
		// The listener is set first, so a progress change here reaches onProgressChanged and
		// forwards the recalled intensity to the change listener if one is set.
		mAquery.id(R.id.intensity).getSeekBar().setProgress(mCurrentAdjust);
	}

	/**
	 * @param changesListener
	 *            the changesListener to set
	 */
	public void setFilterChangeListener(
			GPUImageFilterTools.OnGpuImageFilterChosenListener changesListener) {
		this.mGPUImageChoosenListener = changesListener;
	}

	public void setEffectChangeListener(ValueChangeListener changeListener) {
		this.mChangeListener = changeListener;
	}

	@Override
	public void doBack() {

		// Asks the activity to reapply its remembered filter before leaving; the activity is null
		// once the fragment is detached.
		final EditPhotoActivity activity = (EditPhotoActivity) getActivity();
		if (activity != null) {
			activity.recallFilter();
		}

		// Any exception while leaving is printed and swallowed, so a back press cannot crash the
		// activity.
		try {
			returnToPrevious();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters the back listener first so later back presses no longer reach this fragment,
	 * then swaps in a fresh tools fragment.
	 */
	private void returnToPrevious() {

		((EditPhotoActivity) getActivity()).setOnBackPressedListener(null);

		final AnimalFaceToolsFragment controlFragment = new AnimalFaceToolsFragment();

		replaceTopFragment(controlFragment, false, "tools_fragment");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Tapping the already selected row does nothing.
		if (mCurrentPosition != position) {

			// A new filter instance is made for each selection; both listeners must have been set
			// beforehand.
			final GPUImageFilter filter = GPUImageFilterTools
					.createFilterForType(
							getActivity(),
							((FilterData) mPreviewAdapter.getItem(position)).mFilterType);

			mCurrentFilerType = ((FilterData) mPreviewAdapter.getItem(position)).mFilterType;

			mGPUImageChoosenListener.onGpuImageFilterChosenListener(filter);

			((FrameLayout) view.findViewById(R.id.filter_frame))
					.setVisibility(View.VISIBLE);

			// Hides the highlight on the row recorded by the last selection or by getView.
			if (mLastView != null) {
				((FrameLayout) mLastView.findViewById(R.id.filter_frame))
						.setVisibility(View.INVISIBLE);
			}
			mLastView = view;
			mCurrentPosition = position;

			// Reapplies the current intensity to the newly chosen filter.
			mChangeListener.changeMain(mCurrentAdjust);

		}

	}

	/**
	 * Wraps the varargs filters into the list form that getBitmapForMultipleFilters takes.
	 */
	private ArrayList<GPUImageFilter> toList(GPUImageFilter... filters) {

		final ArrayList<GPUImageFilter> filtersList = new ArrayList<GPUImageFilter>();

		for (GPUImageFilter imageFilter : filters) {

			filtersList.add(imageFilter);

		}

		return filtersList;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancel:
			doBack();
			break;

		case R.id.done:

			// Done stores type, position and intensity in the activity, and unlike cancel it does
			// not call recallFilter, so the preview filter stays applied.
			if (mCurrentFilerType != null) {
				final EditPhotoActivity editPhotoActivity = (EditPhotoActivity) getActionBarActivity();
				editPhotoActivity.rememberFilter(mCurrentFilerType,
						mCurrentPosition, mCurrentAdjust);
			}

			returnToPrevious();
			break;

		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (mChangeListener != null) {
			mChangeListener.changeMain(progress);
		}

		// Stored even without a listener, so done saves the latest seek bar value.
		mCurrentAdjust = progress;

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// On release the final value goes to changeMinor, while changeMain receives every
		// intermediate value.
		mChangeListener.changeMinor(seekBar.getProgress());

	}

	/**
	 * Pairs a display name with its filter type; the name also serves as the cache key.
	 */
	private class FilterData {

		String mFilterName;

		GPUImageFilterTools.FilterType mFilterType;

		private FilterData(String name,
				GPUImageFilterTools.FilterType filterType) {

			this.mFilterName = name;
			this.mFilterType = filterType;

		}

	}

	private class ViewHolder {

		ImageView mImage;

		TextView mFilterName;

	}

	private void addFilters() {

		// Clearing first keeps repeated calls from duplicating entries.
		mFilterDatas.clear();

		final Map<GPUImageFilterTools.FilterType, String> map = GPUImageFilterTools
				.getAvailableFilterTypes();

		for (Map.Entry<GPUImageFilterTools.FilterType, String> entry : map
				.entrySet()) {

			mFilterDatas.add(new FilterData(entry.getValue(),
					entry.getKey()));

		}

	}

	private class PreviewImageProcess extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			mAquery.id(R.id.progressBar1).getProgressBar()
					.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// When the fragment is detached, previewBitmap is left as it was.
			if (getActivity() != null) {

				Bitmap mainBitmap = null;
				try {

					// A missing source bitmap ends in the launcher icon being used instead.
					mainBitmap = ((Source) getActivity()).getSourceBitmap();

				} catch (NullPointerException e) {

					e.printStackTrace();

					// Fall back to the launcher icon when no source is available
					mainBitmap = BitmapFactory.decodeResource(getActivity()
							.getResources(), R.drawable.ic_launcher);
				}

				// Scaling ignores aspect ratio and uses no filtering, so a 1600x1200 source
				// becomes a 270x270 square.
				previewBitmap = Bitmap.createScaledBitmap(mainBitmap,
						sPreviewImageSize, sPreviewImageSize, false);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress bar is hidden only once previews can be bound, and item clicks are
			// wired after the adapter is in place.
			addFilters();
			mAquery.id(R.id.progressBar1).getProgressBar()
					.setVisibility(View.INVISIBLE);
			mAquery.id(R.id.list).adapter(mPreviewAdapter = new FiltersPreviewAdapter());
			mAquery.id(R.id.list).itemClicked(FilterPreviewFragment.this);
		}

	}

	protected class FiltersPreviewAdapter extends BaseAdapter {

		private ArrayList<FilterData> mFiltersData = new ArrayList<FilterData>();

		/**
		 * Every row reports itself disabled, and the single view type lets all rows share recycled
		 * views.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Row order follows the iteration order of the map returned by getAvailableFilterTypes.
		 */
		public FiltersPreviewAdapter() {

			super();

			final Map<GPUImageFilterTools.FilterType, String> map = GPUImageFilterTools
					.getAvailableFilterTypes();

			for (Map.Entry<GPUImageFilterTools.FilterType, String> entry : map
					.entrySet()) {

				mFiltersData.add(new FilterData(entry.getValue(), entry
						.getKey()));

			}

		}

		@Override
		public int getCount() {
			return mFiltersData.size();
		}

		@Override
		public Object getItem(int position) {

			return mFiltersData.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// New rows get a ViewHolder in their tag so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.image_filter_item, null);

				viewHolder = new ViewHolder();
				viewHolder.mFilterName = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.mImage = (ImageView) convertView
						.findViewById(R.id.image);

				convertView.setTag(viewHolder);

				convertView.setOnClickListener(FilterPreviewFragment.this);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();

			}

			final FilterData filterData = mFiltersData.get(position);

			viewHolder.mFilterName.setText(filterData.mFilterName);
			final ImageView imageView = viewHolder.mImage;
			// Sets either the cached preview or a placeholder backed by a worker task for this
			// row.
			prepareBitmap(filterData, imageView);

			viewHolder.mImage.setTag(((FilterData) getItem(position)).mFilterType);

			final FrameLayout frame = (FrameLayout) convertView
					.findViewById(R.id.filter_frame);

			// Records the selected row's view so onItemClick can hide its frame when another row
			// is picked; recycled rows not selected have their frame hidden.
			if (position == mCurrentPosition) {

				mLastView = convertView;
				frame.setVisibility(View.VISIBLE);

			} else {

				frame.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * String.valueOf turns a null filter name into the key "null" instead of failing.
	 */
	public void prepareBitmap(FilterData filterData, ImageView imageView) {

		// If the image/data isn't cached in mem cache, execute the task
		final String imageKey = String.valueOf(filterData.mFilterName);

		// Try to retrieve the image from the memory cache
		Bitmap bitmap = getBitmapFromMemCache(imageKey);

		if (bitmap != null) {

			imageView.setImageBitmap(bitmap);

		} else {

			BitmapWorkerTask task = new BitmapWorkerTask(imageView, filterData);
			// The placeholder shows the unfiltered preview while the worker runs and lets
			// getBitmapWorkerTask find the task from the view.
			AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(),
					previewBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			executeTask(task, filterData);
		}

	}

	/**
	 * Renders the filtered preview bitmap for a filter entry.
	 */
	class BitmapWorkerTask extends AsyncTask<FilterData, Void, Bitmap> {

		/**
		 * A weak reference lets a scrapped row be collected while its task still runs.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private FilterData filterData;

		public BitmapWorkerTask(ImageView imageView, FilterData data) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			filterData = data;
		}

		// Apply the filter to the preview bitmap in background.
		@Override
		protected Bitmap doInBackground(FilterData... params) {

			// Replaces the constructor's data with the executed argument; prepareBitmap passes the
			// same object to both.
			filterData = params[0];

			// A one-element array lets the callback hand its bitmap out; if the callback has not
			// run when the call returns, null is returned and the placeholder stays.
			final Bitmap[] bitmap = new Bitmap[1];

			GPUImage.getBitmapForMultipleFilters(previewBitmap,
					toList(GPUImageFilterTools.createFilterForType(
							 getActionBarActivity(), filterData.mFilterType)),
							 new GPUImage.ResponseListener<Bitmap>() {
					
								@Override
								public void response(Bitmap item) {
									// The result is cached under the filter name before it is
									// returned.
									addBitmapToMemoryCache(filterData.mFilterName, item);
									bitmap[0] = item;
								}
							});
			
			
			return bitmap[0];
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// Results of cancelled tasks are dropped.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				// A recycled row may now hold a newer AsyncDrawable, so the bitmap is set only if
				// that drawable still points to this task.
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				// Change bitmap only if this process is still associated it.
				// We always check this, as BitmapWorkerTask objects can be
				// recycled
				// in lists views
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}

			}

		}

	}

	/**
	 * Placeholder drawable that links an ImageView to its worker through a weak reference.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {

			super(res, bitmap);

			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);

		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}

	}

	/**
	 * Returns true if the current work has been canceled or if there was no
	 * work in progress on this image view. Returns false if the work in
	 * progress deals with the same filter name. The work is not stopped in
	 * that case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {

		// Work is matched by filter name: a different name cancels the old task with interruption,
		// and the same name leaves it running.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {

			final String bitmapData = bitmapWorkerTask.filterData.mFilterName;

			// If bitmapData differs from the new data
			if (!bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);

			} else {
				// The same work is already in progress
				return false;
			}

		}

		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;

	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active worker task (if any) associated
	 *         with this imageView. Null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		// Returns null for a null view, for a drawable that is not an AsyncDrawable, such as after
		// setImageBitmap, and for a task already collected.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

}
