/*
 * Shows a horizontal bar of template categories and, below it, the templates of the chosen
 * category, and passes the template the user picks to the hosting PlayerController. The category
 * list comes from SortLoader, and each category's templates come from TemplateLoader. Template
 * lists are cached in templateGroups under their category id, and every UI change is posted as a
 * message to a Handler created in onCreateView, so that handler must exist before either loader
 * starts. Picking a template that has no local path starts a download. When the download finishes,
 * the parsed template replaces the catalog entry and is selected again.
 */
package com.dordavia.demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.adapter.MusicAEAdapter;
import com.dordavia.adapter.SortAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.ai.TemplateParser;
import com.dordavia.catalog.SessionManager;
import com.dordavia.fragment.BaseFragment;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.ISortApi;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.net.loader.TemplateLoader;
import com.dordavia.utils.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The host activity must implement PlayerController, because onAttach casts the context to it.
 */
public class MusicAEFragment extends BaseFragment {
    private PlayerController host;
    private RecyclerView sortRecyclerView, templateRecyclerView;
    private SortLoader sortLoader;
    private AETemplateInfo initialTemplate = null;
    private String sortListUrl;
    private String baseUrl;
    private MusicAEAdapter templateAdapter;
    private SortAdapter sortAdapter;
    private TemplateLoader templateLoader;

    /**
     * selectedSortIndex starts at -2, which matches neither the "none" entry (0) nor a real
     * category until the user taps one. selectFirstFlag is the marker placed in msg.arg1 to ask
     * the handler to check row 0.
     */
    private int selectedSortIndex = -2,
            selectFirstFlag = 200;
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    private AETemplateInfo selectedTemplate;

    /**
     * Stays empty until the category list loads, so storeTemplateGroup cannot prepend
     * initialTemplate before then.
     */
    private String initialSortKey = "";
    private String selectedSortKey;
    /**
     * Kept from onAttach for the network check in selectTemplate.
     */
    private Context context2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context2 = context;
        // Throws ClassCastException if the activity does not implement PlayerController.
        host = (PlayerController) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sortListUrl = getArguments().getString("sort_list_url");
            baseUrl = getArguments().getString("base_url");
        }
        // Paired with the release in onDestroy.
        SessionManager.getInstance().init(getContext());
        fragmentName = "MusicAEFragment";
        templateLoader = new TemplateLoader(getContext(), new TemplateLoader.TemplateLoaderCallback<AETemplateInfo>() {
            @Override
            public void onDataLoaded(String key, List<AETemplateInfo> data) {
                storeTemplateGroup(key, data);
            }

            @Override
            @Deprecated
            public void onResult(List<AETemplateInfo> list) {

            }

            @Override
            public void onFailed() {
                // The message carries no obj, so the handler leaves the adapter as it is and only
                // swaps the loading text for the template area.
                if (active && handler != null) {
                    handler.obtainMessage(MSG_DATA_READY).sendToTarget();
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the loaders below are started, and before the empty-URL branch, because
        // each of them posts to this handler.
        initHandler();
        View view = inflater.inflate(R.layout.fragment_video_short_mv, container, false);
        rootView = view;
        // The shared layout has views this screen does not use, so they are hidden.
        findView(R.id.rlBottomMenu).setVisibility(View.GONE);
        findView(R.id.lvListView).setVisibility(View.GONE);
        sortLoader = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onData(List sortItemList, String key) {
                Log.e(fragmentName, "onData: " + key);
            }


            @Override
            public void onSortLoaded(ArrayList sortItemList) {
                // The list is rebuilt from scratch. Slot 0 is always the synthetic "none" entry
                // with id "0", and the loaded categories follow it.
                sortItems.clear();
                // the first item means "none"
                sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.edit_none_n),
                        Integer.toString(R.drawable.edit_none_p)));
                String key;
                if (sortItemList != null && sortItemList.size() > 0) {
                    sortItems.addAll(sortItemList);
                    key = ((ISortApi) sortItemList.get(0)).getId();
                    currentSortKey = key;
                    initialSortKey = currentSortKey;
                    // Templates are requested only for the first real category here. Every other
                    // category is handed to sortLoader.loadSortData with its id and name.
                    templateLoader.loadTemplates(baseUrl, currentSortKey);
                    for (int i = 1, size = sortItemList.size(); i < size; i++) {
                        ISortApi item = (ISortApi) sortItemList.get(i);
                        sortLoader.loadSortData(item.getId(), item.getName());
                    }

                }
                // Example: 3 loaded categories give 4 items, and index 1 (the first real category)
                // is checked. If no categories load, only "none" exists and index 0 is checked.
                sortAdapter.setItems(sortItems, sortItems.size() > 1 ? 1 : 0);

                // The same index rule applies, so the key falls back to "0" when the list is
                // empty.
                selectedSortKey = ((ISortApi) sortItems.get(sortItems.size() > 1 ? 1 : 0)).getId();
                //save first template
                if (null != initialTemplate) {
                    ArrayList<AETemplateInfo> dataArrayList = new ArrayList<>();
                    // An empty list stored under the initial key gets initialTemplate prepended by
                    // storeTemplateGroup. The picked template is therefore shown before the
                    // network list arrives, and the later onDataLoaded call replaces this group.
                    storeTemplateGroup(currentSortKey, dataArrayList);
                }

            }

            @Override
            public void onFailed() {
                if (handler != null) {
                    // The handler turns this into the failure text in the loading view.
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
            }

            @Override
            public void onResult(List api) {

            }
        }, sortListUrl, baseUrl, "mvae2");

        sortRecyclerView = (RecyclerView) findView(R.id.rv_ae_sort);
        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter();
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.enableMore();
        sortAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int index, String data) {
                // A tap on "none" (index 0) keeps the previous selectedSortKey, so a later
                // template tap can highlight that category again.
                if (index > 0) {
                    selectedSortKey = data;
                }
                selectedSortIndex = index;
                if (index <= 0) {
                    // Index -1 makes selectTemplate clear the host's selection and uncheck the
                    // template row.
                    selectTemplate("", -1);
                } else {
                    currentSortKey = data;
                    TemplateGroup group = templateGroups.get(currentSortKey);
                    // A cached, non-empty group is shown at once through the handler. An empty or
                    // missing group triggers a fresh request instead.
                    if (null != group && null != group.templates && group.templates.size() != 0) {
                        handler.obtainMessage(MSG_DATA_READY, currentSortKey).sendToTarget();
                        return;
                    }
                    templateLoader.loadTemplates(baseUrl, currentSortKey);
                }
            }
        });


        templateRecyclerView = (RecyclerView) findView(R.id.rv_ae);
        templateRecyclerView.setVisibility(View.VISIBLE);
        templateAdapter = new MusicAEAdapter(getContext(), new MusicAEAdapter.DownloadStateProvider() {
            @Override
            public HashMap<String, Integer> getDownloadProgress() {
                return downloadingProgress;
            }
        });
        templateRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        templateRecyclerView.setAdapter(templateAdapter);
        templateAdapter.setOnItemClickListener(new OnItemClickListener<AETemplateInfo>() {
            @Override
            public void onItemClick(int index, AETemplateInfo varconfiginfo) {
                if (selectedSortIndex == 0) {
                    // If "none" was the last category tapped, picking a template moves the
                    // category highlight back to the category being shown.
                    sortAdapter.selectByCode(selectedSortKey);
                }
                // The adapter's sort key is the category whose templates are on screen. It can
                // differ from selectedSortKey after a cached group is redisplayed.
                selectTemplate(templateAdapter.getSortKey(), index);
            }
        });


        // load sort
        if (TextUtils.isEmpty(sortListUrl) || TextUtils.isEmpty(baseUrl)) {
            // With a missing URL no loader is started. The message only shows the failure text.
            handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            showToastRes(R.string.net_url_error);
        } else {
            sortLoader.load();
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (templateLoader != null) {
            templateLoader.cancel();
        }

        if (sortItems != null) {
            sortItems.clear();
        }
        // Loader and download callbacks check handler for null, so any callback arriving after
        // this point is dropped.
        handler = null;
        SessionManager.getInstance().release();
        if (null != templateGroups) {
            templateGroups.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (templateLoader != null) {
            templateLoader.cancel();
        }
        if (null != downloadingProgress) {
            // Clearing the map lets a recreated view start without stale progress, and also lets
            // the same URLs be downloaded again.
            DownLoadUtils.forceCancelAll();
            downloadingProgress.clear();
        }

        if (null != handler) {
            handler.removeMessages(MSG_DATA_READY);
            handler.removeMessages(MSG_DOWNLOAD_START);
            handler.removeMessages(MSG_DOWNLOAD_FINISHED);
            handler.removeMessages(MSG_DOWNLOAD_CANCELED);
            // Drops any pending message so that none reaches views that are being torn down.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    /**
     * Category id to template list. Entries are replaced whole on each load and patched in place
     * when a download finishes.
     */
    private HashMap<String, TemplateGroup> templateGroups = new HashMap<>();

    /**
     * Stores the list under key and asks the UI to show it. The list passed in must be mutable,
     * because initialTemplate is inserted at index 0 of the initial category's list.
     */
    private void storeTemplateGroup(String key, List<AETemplateInfo> data) {
        int firstFlag = -1;
        if (!TextUtils.isEmpty(initialSortKey) && TextUtils.equals(initialSortKey, key) && data != null && initialTemplate != null) {
            data.add(0, initialTemplate);
            // Tells the handler to check row 0 (the prepended template) when nothing is already
            // selected. Otherwise arg1 stays -1.
            firstFlag = selectFirstFlag;
        }
        TemplateGroup newGroup = new TemplateGroup(data);
        templateGroups.put(key, newGroup);
        // notify the handler to refresh the list
        if (active && handler != null) {
            Message message = handler.obtainMessage(MSG_DATA_READY, key);
            message.arg1 = firstFlag;
            message.sendToTarget();
        }

    }

    /**
     * Maps a download URL to its percent. Any entry means that download is in flight, and the
     * adapter reads this map through DownloadStateProvider.
     */
    private HashMap<String, Integer> downloadingProgress = new HashMap<>();
    private String currentSortKey;
    private final int MSG_DATA_READY = 53,
            MSG_LOAD_FAILED = 54,
            MSG_DOWNLOAD_START = 55,
            MSG_DOWNLOAD_FINISHED = 56,
            MSG_DOWNLOAD_CANCELED = -58;
    /**
     * Created in onCreateView and nulled in onDestroyView and onDestroy. Callers check it for null
     * before posting.
     */
    private Handler handler = null;

    private void initHandler() {
        // Built on the looper of the thread calling onCreateView, so every case below runs on the
        // UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DATA_READY:
                        DialogHelper.dismissLoadingDialog();
                        if (msg.obj != null) {
                            String key = "" + msg.obj;
                            templateAdapter.setSortKey(key);
                            if (null != selectedTemplate) {
                                int needSelectIndex = -1;
                                // Keeps the earlier choice checked across reloads. Example: if
                                // selectedTemplate's id matches the template at position 3 of the
                                // new list, row 3 is checked; if it is absent, no row is checked.
                                for (int i = 0; i < templateGroups.get(key).templates.size(); i++) {
                                    if (templateGroups.get(key).templates.get(i).getId().equals(selectedTemplate.getId())) {
                                        needSelectIndex = i;
                                        break;
                                    }
                                }
                                templateAdapter.setTemplates(templateGroups.get(key).templates, needSelectIndex);
                            } else {

                                // A message posted from a sort-bar tap has arg1 0, so no row is
                                // checked. A message from storeTemplateGroup with the flag checks
                                // row 0.
                                templateAdapter.setTemplates(templateGroups.get(key).templates, msg.arg1 == selectFirstFlag ? 0 : -1);
                            }
                        }


                        findView(R.id.ll_ae).setVisibility(View.VISIBLE);
                        findView(R.id.tvLoading).setVisibility(View.GONE);
                        break;
                    case MSG_DOWNLOAD_START:
                        int position = msg.arg1;
                        templateAdapter.onDownloadStart(position);
                        break;
                    case MSG_DOWNLOAD_FINISHED:
                        int pos = msg.arg1;
                        String sortKey = (String) msg.obj;
                        // The cached list already holds the parsed template at pos. Calling
                        // selectTemplate again hands it to the host if the parsed entry has a
                        // local path, and restarts the download if it does not.
                        templateAdapter.setTemplates(templateGroups.get(sortKey).templates, pos);
                        selectTemplate(sortKey, pos);
                        break;
                    case MSG_LOAD_FAILED:
                        ((TextView) findView(R.id.tvLoading)).setText(getString(R.string.load_http_failed));
                        break;
                    case MSG_DOWNLOAD_CANCELED:
                        int position2 = msg.arg1;
                        templateAdapter.onDownloadCanceled(position2);
                        break;
                }
                return false;
            }
        });
    }

    private void selectTemplate(String sortKey, int index) {
        // A negative index means "no template". Otherwise templateGroups must hold sortKey and
        // index must lie within its list, or the lookups below throw.
        if (index >= 0) {
            TemplateGroup group = templateGroups.get(sortKey);
            AETemplateInfo info = group.templates.get(index);
            if (info == null) {
                Log.e(fragmentName, "onSelectedImp:  info is null  , " + index + " >" + group.templates.size());
                return;
            }
            if (!TextUtils.isEmpty(info.getLocalPath())) {
                host.onTemplateSelected(info);
            } else {
                // With no network, the row is still checked and the user is asked to enable Wi-Fi,
                // but nothing is downloaded.
                if (CoreUtils.checkNetworkInfo(context2) == 0) {
                    templateAdapter.setChecked(index);
                    showToastRes(R.string.please_open_wifi);
                } else {
                    this.downloadTemplate(sortKey, index, info);
                    templateAdapter.setChecked(index);
                }

            }
            // Recorded even when the template is not yet downloaded, so list reloads keep it
            // checked.
            selectedTemplate = info;
        } else {
            host.onTemplateSelected(null);
            templateAdapter.setChecked(index);
        }
    }

    private void downloadTemplate(String sortKey, int index, AETemplateInfo info) {
        String loadUrl = info.getUrl();
        // A second tap on a template that is already downloading does nothing.
        if (downloadingProgress.containsKey(loadUrl)) {
            Log.e(fragmentName, "download " + loadUrl + "  is mDownloading");
            return;
        }
        // The download id is the URL's hash widened to long, so equal URLs always get the same id.
        long id = loadUrl.hashCode();
        String filePath = templateLoader.getDownloadPath(loadUrl);
        DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), id, loadUrl, filePath);
        downLoadUtils.setConfig(0l, 50, 100);

        downLoadUtils.DownFile(new IDownFileListener() {

            @Override
            public void onProgress(long id, int progress) {
                // Progress arriving after the view is gone is ignored.
                if (!active || handler == null) {
                    return;
                }
                downloadingProgress.put(loadUrl, progress);
                templateAdapter.setProgress(index, progress);
            }

            @Override
            public void Finished(long id, String path) {
                LogUtil.i(fragmentName, "Finished : " + path);
                if (!active || handler == null) {
                    return;
                }
                downloadingProgress.remove(loadUrl);
                try {
                    AETemplateInfo newInfo = TemplateParser.parse(path);

                    // The parsed template takes its URL, cover and id from the catalog entry. This
                    // keeps id matching in the handler and duplicate detection by URL working.
                    newInfo.setUrl(info.getUrl());
                    newInfo.setCover(info.getCover());
                    newInfo.setId(info.getId());
                    templateGroups.get(sortKey).templates.set(index, newInfo);
                    // The cache is always updated, but the row is refreshed only if the user is
                    // still viewing this category. Otherwise the new entry appears the next time
                    // the group is shown.
                    if (TextUtils.equals(sortKey, currentSortKey)) {
                        handler.obtainMessage(MSG_DOWNLOAD_FINISHED, index, 0, sortKey).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Canceled(long id) {
                Log.e(fragmentName, "Canceled: " + id);
                if (!active || handler == null) {
                    return;
                }
                downloadingProgress.remove(loadUrl);
                handler.obtainMessage(MSG_DOWNLOAD_CANCELED, index, 0, loadUrl).sendToTarget();
            }
        });
        if (active && handler != null) {
            // Registering 1 marks the URL as in flight at once, before any progress arrives, which
            // blocks a second start for the same URL.
            downloadingProgress.put(loadUrl, 1);
            handler.obtainMessage(MSG_DOWNLOAD_START, index, 0, loadUrl).sendToTarget();
        }

    }


    /**
     * Android recreates fragments through a public no-argument constructor. Such an instance reads
     * its URLs from the saved arguments in onCreate.
     */
    public MusicAEFragment() {

    }

    /**
     * Shows up in the list only if called before the initial category's templates are stored,
     * because storeTemplateGroup reads it then.
     */
    public void setInitialTemplate(AETemplateInfo infoARG) {
        initialTemplate = infoARG;
        selectedTemplate = infoARG;
    }

    public MusicAEFragment(String ARG_URL, String ARG_BASE_URL) {
        // Null or empty input becomes "", and onCreateView treats "" as a missing URL.
        baseUrl = TextUtils.isEmpty(ARG_BASE_URL) ? "" : ARG_BASE_URL.trim();

        sortListUrl = TextUtils.isEmpty(ARG_URL) ? "" : ARG_URL.trim();
        // Kept in the arguments too, so an instance the system recreates loads the same URLs.
        Bundle bundle = new Bundle();
        bundle.putString("sort_list_url", sortListUrl);
        bundle.putString("base_url", baseUrl);
        setArguments(bundle);

    }

    /**
     * Holds one category's templates in a mutable list. A finished download replaces its entry at
     * the same position.
     */
    static class TemplateGroup {
        List<AETemplateInfo> templates;

        public TemplateGroup(List<AETemplateInfo> templates) {
            this.templates = templates;
        }

        @Override
        public String toString() {
            return "IGroup{" +
                    ", mAETemplateInfoList=" + templates.size() +
                    '}';
        }
    }

}
