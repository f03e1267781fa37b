/*
 * Scans the device's photos on a pool thread into a shared list and shows them in a grid, with a
 * camera entry at position 0 when the host enables one. loadMedia and loadBucket both lead to
 * queryImages, which fills items and sends a message to a main-looper handler: once after index 60
 * so an early batch shows, and again when the scan ends without being cancelled. The handler
 * switches the progress and empty views and passes items to the adapter. The host activity must
 * implement PhotoSelectCallback, BackHandler and GalleryAdapter2.GalleryListener, since onAttach
 * casts to each of them.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dordavia.ExtPhotoActivity;
import com.dordavia.R;
import com.dordavia.adapter.GalleryAdapter2;
import com.dordavia.model.MediaItem;
import com.dordavia.ui.BounceGridView;

import java.util.ArrayList;

public class PhotoSelectFragment extends BaseV4Fragment {
	private final String className = "PhotoSelectFragment";
	private GalleryImageFetcher imageFetcher;
	private BounceGridView gridView;
	private GalleryAdapter2 adapter;
	private PhotoSelectCallback callback;
	private BackHandler backHandler;
	private GalleryAdapter2.GalleryListener adapterListener;
	/**
	 * Written by the worker thread in queryImages and read on the main thread; the handler and
	 * onStart pass this same list reference to the adapter.
	 */
	private ArrayList<MediaItem> items = new ArrayList<>();
	/**
	 * Volatile so that changes from onPause, loadBucket and reload are seen by the worker.
	 * cancelled stops a running scan, and loadComplete is true only after a full scan that was not
	 * cancelled.
	 */
	private volatile boolean loading, cancelled, loadComplete;
	/**
	 * Index in the cursor loop at which the early message is sent, so the first batch (up to 61
	 * entries) shows before the scan finishes.
	 */
	private final int loadThreshold = 60;
	/**
	 * The handler's switch uses these two codes as case labels, so they must stay constant and
	 * distinct.
	 */
	private final int emptyWhat = 305;
	private final int loadedWhat = 306;
	private RelativeLayout noVideosLayout;

	/**
	 * A call that finds loading already set returns at once, so only one load of this kind runs at
	 * a time. The flag check, the cancel reset and the list clear share one lock, so no other call
	 * can slip in between them.
	 */
	private void loadMedia(boolean flag) {
		synchronized (this) {
			if (loading) {
				return;
			} else {
				loading = true;
			}
			cancelled = false;
			items.clear();
		}

		// Clearing the bucket means a later reload scans all photos rather than the last bucket.
		bucketId = "";
		// Returning here clears loading so a later load can run.
		if (getHostActivity() == null) {
			synchronized (this) {
				loading = false;
			}
			return;
		}

		// A null bucket id leaves the query on all photos, and true asks for the final message.
		queryImages(null, true);

		synchronized (this) {
			loading = false;
		}
	}

	private void initImageFetcher() {
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(getHostActivity(), "video_thumbnails");
		params.setMemCacheSizePercent(0.10f); // Set memory cache to 10% of app memory
		imageFetcher = new GalleryImageFetcher(getHostActivity(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
		imageFetcher.setLoadingImage(R.drawable.placeholder);
		imageFetcher.addImageCache(getHostActivity(), params);
	}

	/**
	 * Synchronized on the fragment, the same lock that loadMedia's blocks and loadBucket's
	 * runnable take, so a second query waits until the running one ends.
	 */
	private synchronized void queryImages(String bucketId, boolean sendMsg) {
		Activity activity = getHostActivity();
		if (activity == null) {
			return;
		}
		loadComplete = false;
		ImageManager.ImageListParam para = ImageManager.allPhotos(true);
		// An empty or null id keeps the all-photos query.
		if (!TextUtils.isEmpty(bucketId)) {
			para.mBucketId = bucketId;
		}
		IImageList allImage = ImageManager.makeImageList(activity.getContentResolver(), para);
		if (allImage != null) {
			try {
				final int count = allImage.getCount();
				for (int i = 0; i < count; i++) {
					// Checked before each entry, so cancel() or loadBucket stops the loop at the
					// next image, not at once.
					if (cancelled) {
						break;
					}
					IImage iImage = allImage.getImageAt(i);
					// Invalid entries are skipped but still advance i, so the early message fires
					// at i == 60 whatever number of entries were valid.
					if (iImage.isValid()) {
						items.add(new MediaItem(iImage));
					}
					// With 500 images the list is shown at i == 60 and again after the loop; with
					// 40 images the loop never reaches 60, so only the final message is sent.
					if (i == loadThreshold) {
						sendResultMessage();
					}
				}
			} finally {
				allImage.close();
			}
		}
		// A cancelled scan, or a call with sendMsg false, sends no final message and leaves
		// loadComplete false, so onStart will query again.
		if (sendMsg && !cancelled) {
			loadComplete = true;
			sendResultMessage();
		}
	}

	/**
	 * Called on the worker thread; the handler moves the work to the main thread. An empty list
	 * selects the empty-state code. Nothing is sent once the activity or root view is gone.
	 */
	private void sendResultMessage() {
		if (getHostActivity() == null || rootView == null) {
			return;
		}
		handler.sendEmptyMessage((items == null || items.size() == 0) ? emptyWhat : loadedWhat);
	}

	/**
	 * Only raises the flag, with no lock; the scan notices it at its next entry.
	 */
	public void cancel() {
		cancelled = true;
	}

	public void cancelLoad() {
		cancel();
	}

	/**
	 * Runs on the main looper so view changes happen on the UI thread. Each case checks the
	 * activity and root view again, because a message can arrive after the view is destroyed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case emptyWhat:
					if (getHostActivity() != null && rootView != null) {
						findView(R.id.pbProgress).setVisibility(View.GONE);
						noVideosLayout.setVisibility(View.VISIBLE);
						adapter.setItems(items);
					}
					break;
				case loadedWhat:
					if (getHostActivity() != null && rootView != null) {
						findView(R.id.pbProgress).setVisibility(View.GONE);
						noVideosLayout.setVisibility(View.GONE);
						adapter.setItems(items);
					}
					break;
			}
		}
	};

	/**
	 * Position 0 opens the camera with request code 105 when the host has a camera item and the
	 * camera is enabled. Otherwise the item's flag is toggled before checkItem is asked: 0
	 * refreshes the grid, 2 undoes the toggle, and 1 only calls onLimitReached. onSelectionChanged
	 * runs whenever an item was found.
	 */
	public void onItemSelected(int pos) {
		if (pos == 0 && adapterListener.hasCameraItem() && !backHandler.isCameraDisabled()) {
			ExtPhotoActivity.startCamera(getContext(), 105);
		} else {
			if (adapter.getCount() > 0) {
				MediaItem item = adapter.getItem(pos);
				if (item != null) {
					item.selected = !item.selected;
					int ret = callback.checkItem(item);
					if (ret == 0) {
						adapter.notifyDataSetChanged();
					} else if (ret == 2) {
						item.selected = !item.selected;
					} else if (ret == 1) {
						callback.onLimitReached();
					}
					callback.onSelectionChanged();
				}
			}
		}
	}

	public void loadAsync(final boolean hideHostView) {
		ThreadPoolUtils.executeEx(new Runnable() {
			@Override
			public void run() {
				loadMedia(hideHostView);
			}
		});
	}

	/**
	 * Forces loading to false without the lock, so the guard in loadMedia does not skip this
	 * request. A non-empty bucket is scanned again; otherwise all photos are loaded.
	 */
	public void reload() {
		loading = false;
		if (getHostActivity() == null) {
			return;
		}
		if (!TextUtils.isEmpty(bucketId)) {
			loadBucket(bucketId);
		} else loadAsync(false);
	}

	public void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Empty means all photos; set by loadBucket and cleared by loadMedia.
	 */
	private String bucketId = "";

	/**
	 * Sets cancelled at once so a running scan stops at its next entry. The runnable then waits
	 * for the lock, clears the list, resets the flag and scans only the new bucket.
	 */
	public void loadBucket(final String newBucket) {
		cancelled = true;
		bucketId = newBucket;

		ThreadPoolUtils.executeEx(new Runnable() {
			@Override
			public void run() {
				synchronized (PhotoSelectFragment.this) {
					items.clear();
					cancelled = false;
					queryImages(newBucket, true);
				}
			}
		});
	}

	/**
	 * checkItem's results are read by onItemSelected as 0 accepted, 1 limit reached and 2
	 * rejected. The default methods only forward to the three abstract ones.
	 */
	public interface PhotoSelectCallback {
		void onSelectionChanged();

		int checkItem(MediaItem item);

		void onLimitReached();

		default int toggleItem(MediaItem item) {
			return checkItem(item);
		}

		default void showLimitTip() {
			onLimitReached();
		}

		default void refreshSelection() {
			onSelectionChanged();
		}
	}

	/**
	 * Throws ClassCastException if the host does not implement all three interfaces.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		callback = (PhotoSelectCallback) context;
		backHandler = (BackHandler) context;
		adapterListener = (GalleryAdapter2.GalleryListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetcher is built here so it exists before onCreateView passes it to the adapter.
		tag = getString(R.string.select_media_title_photo);
		initImageFetcher();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.photo_select_layout, container, false);
		adapter = new GalleryAdapter2(getHostActivity(), imageFetcher, backHandler.isCameraDisabled());
		adapter.setGalleryListener(adapterListener);
		// Grid taps go this way, not through the public onItemSelected: apart from the camera
		// case, the tapped item goes straight to the host's GalleryListener.
		adapter.setOnItemSelectedListener(new GalleryAdapter2.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int pos) {
				if (pos == 0 && adapterListener.hasCameraItem() && !backHandler.isCameraDisabled()) {
					ExtPhotoActivity.startCamera(getContext(), 105);
				} else {
					adapterListener.onItemClicked(adapter.getItem(pos));
				}
			}
		});
		gridView = (BounceGridView) findView(R.id.gridVideosSelector);
		noVideosLayout = (RelativeLayout) findView(R.id.rlNoVideos);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses thumbnail loading only during a fling; touch scrolling and idle both
				// resume it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageFetcher.setPauseWork(true);
				} else {
					imageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		gridView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The adapter and grid release the fetcher before its cache is cleaned up and the field
		// nulled.
		if (adapter != null) {
			adapter.releaseFetcher();
		}
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		if (null != imageFetcher) {
			imageFetcher.cleanUpCache();
			imageFetcher = null;
		}
		super.onDestroy();
		rootView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a running scan; loadComplete stays false, so the next onStart queries again.
		cancel();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Items from a finished scan are shown again without a new query; otherwise a fresh load
		// starts.
		if (items.size() > 0 && loadComplete) {
			findView(R.id.pbProgress).setVisibility(View.GONE);
			noVideosLayout.setVisibility(View.GONE);
			adapter.setItems(items);
		} else {
			findViewOrNull(R.id.pbProgress).setVisibility(View.VISIBLE);
			reload();
		}
	}
}
