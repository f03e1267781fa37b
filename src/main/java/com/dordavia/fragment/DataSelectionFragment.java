/*
 * Shows a horizontal row of styles for one sort category and reports loads and clicks to a
 * listener. The host calls setup before the view is created. onCreateView then builds the loader,
 * adapter and list, and starts loading by the sort key. Loaded items land in dataList, and a
 * queued message moves them into the adapter on the handler's thread and tells the listener. The
 * host drives selection, scrolling, state refresh and downloads by position, and downloadItem
 * fetches a file on a worker thread and posts the result back through the same handler.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.adapter.StyleAdapter;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.ISortApi;
import com.dordavia.model.MaterialItem;
import com.dordavia.ui.CircleProgressBarView;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This file define DataSelectionFragment.java class
 *         data 选择（数据或资源列表 ）
 */
public class DataSelectionFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SortLoader loader;
    private StyleAdapter adapter;
    /**
     * Index from setup; it is handed only to the listener's onDataChanged, while the adapter
     * itself gets -1 when data arrives.
     */
    private int selectedIndex = 0;
    private String category;
    private String searchKey;
    private ISortApi sortApi;
    private OnItemSelectedListener listener;

    /**
     * Raw list filled by the loader callback and read by the handler and scrollToEnd; each entry
     * is cast to MaterialItem when the adapter is refreshed.
     */
    private ArrayList dataList = new ArrayList();

    private void initView() {
        recyclerView = findView(R.id.rv_data);

        // The loader takes searchKey and category as they stand at this point, so setup must have
        // run before onCreateView.
        loader = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onSortApisLoaded(ArrayList<ISortApi> sortApiList) {

            }

            @Override
            public void onItemsAppended(List items) {

            }

            @Override
            public void onLoaded(List items, String sortKey) {
                DialogHelper.dismissLoadingDialog();
                // Cleared even when the load returns null or nothing, so an empty result empties
                // the row on the next refresh.
                dataList.clear();
                if (items != null && items.size() > 0) {
                    sortApi.attachItems(items);
                    dataList.addAll(items);
                }
                // Removing any pending refresh first keeps at most one msgLoaded queued when loads
                // finish close together.
                handler.removeMessages(msgLoaded);
                handler.sendEmptyMessage(msgLoaded);
            }

            @Override
            public void onLoadFailed() {
                DialogHelper.dismissLoadingDialog();
            }
        }, null, searchKey, category);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new StyleAdapter(context,true, true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                if (null != listener) {
                    listener.onItemSelected(position, obj, sortApi);

                }
            }
        });

        adapter.attachRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Without a sort API nothing is loaded and the row stays empty; the problem is only
        // logged.
        if (sortApi == null) {
            Log.e(fragmentName, "init: mISortApi is null ");
        } else {
            loader.load(sortApi.getSortKey());
        }

    }

    public static DataSelectionFragment newInstance() {
        return new DataSelectionFragment();
    }

    public Object selectAndGetItem(int position) {
        adapter.setSelectedIndex(position);
        scrollToPosition(position);
        return adapter.getItem(position);
    }

    public int getItemState(int position) {
        return adapter.getState(position);
    }

    /**
     * Finds the attached child view that shows position. When that position is not attached,
     * there is no child and nothing is updated.
     */
    public void refreshItemState(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        View child = holder == null ? null : holder.itemView;
        if (child != null) {
            ImageView imageView = TimeUtils.findChildView(child, R.id.ttf_state);
            CircleProgressBarView progress = TimeUtils.findChildView(child, R.id.ttf_pbar);
            adapter.updateItemView(position, imageView, progress);
        }
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void scrollToEnd() {
        // On an empty list this passes -1.
        scrollToPosition(dataList.size() - 1);
    }

    public void selectItem(int index) {
        adapter.setSelectedIndex(index);
        // Scrolls to the index the adapter reports after the set, not to the raw argument.
        scrollToPosition(adapter.getSelectedIndex());
    }

    public void selectBySortKey(String sortKey, int index) {
        // Does nothing before the view has been created, since the adapter is made in initView.
        if(adapter!=null) {
            // The index applies only when sortKey equals this fragment's sort key; a null or
            // different key sets -1. With key "a" here, ("a", 3) selects 3 and ("b", 3) sets -1.
            adapter.setSelectedIndex(sortKey != null && sortApi != null && sortKey.equals(sortApi.getSortKey()) ? index : -1);
            scrollToPosition(adapter.getSelectedIndex());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_selection, container, false);
        initView();
        return rootView;
    }

    /**
     * Message code for the post-load refresh, matched in the handler below.
     */
    private int msgLoaded = 20;
    /**
     * Built with no Looper, so it runs on the looper of the thread that creates the fragment; both
     * loader results and download results are applied there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == msgLoaded) {
                if (adapter != null) {
                    ArrayList<MaterialItem> materialItems = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        // Every loaded item must be a MaterialItem or this cast throws.
                        materialItems.add((MaterialItem) dataList.get(i));
                    }
                    adapter.setData(materialItems, -1);
                }
                if (null != listener) {
                    listener.onDataChanged(selectedIndex, dataList);
                }
            }
            return false;
        }
    });
    public void setup(String category, String searchKey, ISortApi sortApi, int selectedIndex) {
        this.category = category;
        this.searchKey = searchKey;
        this.sortApi = sortApi;
        this.selectedIndex = selectedIndex;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        /**
         * Receives the clicked position and item plus this fragment's sort API.
         */
        void onItemSelected(int index, Object obj, ISortApi sortApi);

        /** The page's styles loaded (same call as onDataLoaded). */
        default void onDataChanged(int curIndex, ArrayList dataList) {
            onDataLoaded(curIndex, dataList);
        }

        /**
         * Does nothing by default; override it or onDataChanged to react to a load.
         */
        default void onDataLoaded(int curIndex, ArrayList dataList) {
        }
    }

    /** The style at position, null when there is none. */
    public Object getItemValue(int position) {
        // Returns null before the view is created, because the adapter is made in initView.
        return adapter == null ? null : adapter.getItem(position);
    }

    /**
     * Downloads the file of the style at position into the download folder; once it is there the
     * style is ready and the caption panel hears "Caption_download_success" with the position.
     */
    public void downloadItem(final int position) {
        final MaterialItem item = (MaterialItem) getItemValue(position);
        // A missing item, or one already downloaded, returns at once without any broadcast.
        if (item == null || item.downloaded) {
            return;
        }
        final android.content.Context app = getContext().getApplicationContext();
        final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts =
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app);
        // Announced before the worker starts; the matching false broadcast is sent from the posted
        // block both on success and after an IOException.
        broadcasts.sendBroadcast(new android.content.Intent("at least 1 downloading")
                .putExtra("item_is_downloading", true));
        new Thread(() -> {
            java.io.File file = new java.io.File(com.dordavia.utils.PathUtils.getDownloadDir(),
                    "caption_" + item.id + ".png");
            boolean ok = false;
            // Both streams are closed on leaving the block, also when the copy throws.
            try (java.io.InputStream in = new java.net.URL(item.url).openStream();
                 java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                ok = true;
            } catch (java.io.IOException e) {
                Log.e(fragmentName, "downloadItem: " + e);
            }
            final boolean done = ok;
            // Item fields and the adapter are changed only on the handler's thread, not on the
            // worker.
            handler.post(() -> {
                if (done) {
                    // The first frame's data points at the downloaded file and the item's path at
                    // its folder.
                    item.frameArray.valueAt(0).frameData = file.getAbsolutePath();
                    item.path = file.getParent();
                    item.downloaded = true;
                    // Only this row is redrawn.
                    adapter.notifyItemChanged(position);
                    broadcasts.sendBroadcast(new android.content.Intent("Caption_download_success")
                            .putExtra("downloaded_item_position", position));
                }
                broadcasts.sendBroadcast(new android.content.Intent("at least 1 downloading")
                        .putExtra("item_is_downloading", false));
            });
        }).start();
    }
}
