/*
 * Lists downloadable templates in a five-column grid, downloads a tapped template's zip when it is
 * not local yet, and hands a loaded template to a registered listener. onCreateView reads the url
 * and id arguments and starts a SortLoader. On a worker thread, parseTemplates replaces each
 * listed entry whose zip is already on disk with the parsed template, then fills the adapter. A
 * tap goes through downloadTemplate: with no data path it downloads to getTemplatePath, parses the
 * file and calls itself again on the updated item; with a data path it loads the template and
 * notifies the listener.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dordavia.R;
import com.dordavia.adapter.TempRecorderAdapter;
import com.dordavia.ae.model.AETemplateInfo;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.ISortApi;
import com.dordavia.ai.AETemplateLoader;
import com.dordavia.ai.TemplateParser;
import com.dordavia.data.sort.SortLoader;
import com.dordavia.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecorderTempFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TempRecorderAdapter adapter;
    /**
     * Set through setSelectListener. While it is null, loaded templates are dropped without
     * notice.
     */
    private TemplateSelectListener selectListener;
    private String templateUrl, aeId;
    /**
     * Holds the latest started download so that onDestroyView can cancel it. Each download
     * callback clears it.
     */
    private DownLoadUtils downLoadUtils;
    private SortLoader templateLoader;

    /**
     * onCreateView reads the arguments back under these same two keys.
     */
    public static RecorderTempFragment newInstance(String url, String id) {
        RecorderTempFragment fragment = new RecorderTempFragment();
        Bundle args = new Bundle();
        args.putString("ae_type_url", url);
        args.putString("ae_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recorder_temp, container, false);
        initRecycler();
        Bundle bundle = getArguments();
        // The fragment must be created with newInstance so the bundle holds both keys.
        templateUrl = bundle.getString("ae_type_url");
        aeId = bundle.getString("ae_id");
        templateLoader = new SortLoader(new SortLoader.LoadCallback() {
            @Override
            public void onDataLoaded(List list, String sort) {
                if (null != list) {
                    parseTemplates(list);
                }
            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> list) {

            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onListLoaded(List list) {

            }
        }, null, templateUrl, "recorderAE");
        templateLoader.loadData(aeId);
        return rootView;
    }


    private void initRecycler() {
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        adapter = new TempRecorderAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<AETemplateInfo>() {
            @Override
            public void onItemClick(int position, AETemplateInfo item) {
                downloadTemplate(position, item);
            }
        });
    }

    public interface TemplateSelectListener {
        void onTemplateSelected(AETemplateInfo info);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != downLoadUtils) {
            downLoadUtils.setCancel();
            downLoadUtils = null;
        }
    }

    /**
     * The path downloaded to, the path checked after download and the path parseTemplates reads
     * are all built by getTemplatePath, so they always name the same file.
     */
    private void downloadTemplate(int position, AETemplateInfo model) {
        if (model == null) return;
        // An empty data path is taken to mean the template is not available locally yet.
        if (TextUtils.isEmpty(model.getDataPath())) {
            // A result of 0 is treated as having no connection.
            int netInfo = CoreUtils.checkNetworkInfo(getContext());
            if (0 == netInfo) {
                showToast(getString(R.string.please_check_network));
                return;
            }
            String templatePath = getTemplatePath(model);
            // The URL's hashCode serves as the download id.
            downLoadUtils = new DownLoadUtils(getContext(), model.getUrl().hashCode(), model.getUrl(), templatePath);
            downLoadUtils.setInterval(1);
            downLoadUtils.setItemTime(100);
            // Marks the cell as downloading before any progress callback arrives.
            adapter.setDownloadStart(position);
            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void onProgress(long id, int progress) {
                    adapter.setDownloadProgress(position, progress);
                }

                @Override
                public void Finished(long id, String path) {
                    // Cleared first so that onDestroyView does not try to cancel a download that
                    // has already finished.
                    downLoadUtils = null;
                    if (active) {
                        adapter.setDownloadEnd(position);
                        // The path is rebuilt from the model rather than taken from the callback
                        // argument, so it matches the name used elsewhere.
                        File file = new File(getTemplatePath(model));
                        if (file.exists()) {
                            // readTemplate returns null when parsing fails.
                            AETemplateInfo info = readTemplate(file.getAbsolutePath(), model);
                            adapter.updateItem(info, position);
                            // Calls itself on the updated item. If the item now has a data path,
                            // the else branch loads it and notifies the listener. If the path is
                            // still empty, another download starts. A null item returns at once.
                            downloadTemplate(position, adapter.getItem(position));
                        }
                    }
                }

                @Override
                public void Canceled(long id) {
                    downLoadUtils = null;
                    if (active) {
                        showToast(getString(R.string.download_failed));
                    }
                    // Runs even when the fragment is inactive, unlike the toast above it.
                    adapter.setDownloadFailed(position);
                }

                @Override
                public void onFailed(long id, int code) {
                    downLoadUtils = null;
                    // Code -1 shows the network toast even when the fragment is inactive, as long
                    // as it is still attached.
                    if (code == -1) {
                        showToastRes(R.string.please_check_network);
                    } else if (active) {
                        showToast(getString(R.string.download_failed));
                    }
                    adapter.setDownloadFailed(position);
                }
            });
        } else {
            // The template is already local: load it and forward it to the listener, or show an
            // error toast if loading fails.
            AETemplateLoader.loadTemplate(model, new AETemplateLoader.LoadListener() {
                @Override
                public void onLoaded(AETemplateInfo info) {
                    if (null != selectListener) {
                        selectListener.onTemplateSelected(info);
                    }
                }

                @Override
                public void onFailed(String error) {
                    showToastRes(R.string.ae_template_error);
                }
            });
        }
    }

    /**
     * Changes the given list in place on a background thread. An entry whose zip exists and parses
     * becomes the parsed template, carrying the listed name, icon, url and update time. An entry
     * with no zip, a null parse or an exception stays unchanged.
     */
    private void parseTemplates(List<AETemplateInfo> templateList) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                for (int i = 0; i < templateList.size(); i++) {
                    AETemplateInfo info = templateList.get(i);
                    String path = getTemplatePath(info);
                    try {
                        if (FileUtils.isExist(path)) {
                            AETemplateInfo template = TemplateParser.parseTemplate(path);
                            if (template != null) {
                                template.setName(info.getName());
                                template.setIconPath(info.getIconPath());
                                template.setZipFile(path);
                                template.setUrl(info.getUrl());
                                template.setUpdateTime(info.getUpdateTime());
                                // Replacing by index keeps the list's size and positions, so
                                // adapter positions still match the server order.
                                templateList.set(i, template);
                            }
                        } else {
                            Log.e(fragmentName, "onBackground: " + path + " not exist");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                // Adds the whole list once the loop ends, whether or not each entry was parsed.
                adapter.addAll(templateList);
            }
        });
    }

    /**
     * Parses the zip at path and copies the listed model's name, icon, url and update time onto
     * the result, with path as its zip file. Returns null if the parser returns null or throws a
     * JSON or IO exception.
     */
    private AETemplateInfo readTemplate(String path, AETemplateInfo model) {
        AETemplateInfo downloadInfo = null;
        try {
            downloadInfo = TemplateParser.parseTemplate(path);
            if (null != downloadInfo) {
                downloadInfo.setName(model.getName());
                downloadInfo.setIconPath(model.getIconPath());
                downloadInfo.setZipFile(path);
                downloadInfo.setUrl(model.getUrl());
                downloadInfo.setUpdateTime(model.getUpdateTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return downloadInfo;
    }

    /**
     * The name joins the MD5 of the url with the update time. For example, update time 1700 gives
     * "<dir>/<md5 of url>1700.zip". A new update time yields a new file name, so a changed
     * template is downloaded again instead of reusing the old zip.
     */
    public static String getTemplatePath(AETemplateInfo info) {
        return PathUtils.getAETemplateDir() + "/" + MD5.getMD5(info.getUrl()) + info.getUpdateTime() + ".zip";
    }

    public void setSelectListener(TemplateSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
