/*
 * Keeps a list of fonts in a ListView and hands the chosen font's file to the listener. The
 * constructor puts in the built-in default font, and a SortLoader appends the catalogue items when
 * they arrive. A tap goes through pick. A font already on disk is selected at once; any other font
 * downloads on a worker thread and is selected back on the main thread once its file is written.
 * After recycle, neither the catalogue load nor a late download changes the list.
 */
package com.dordavia;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavia.catalog.ListenerRegistry;
import com.dordavia.data.sort.SortLoader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The caption panel's font list: the default font, then the fonts of the catalogue at ttfUrl
 * ({name, key, url} items of the "ttf" catalogue). Picking a font not downloaded yet downloads it
 * to the fonts folder first; the listener then hears the font file's path ("action_ttf" is
 * broadcast with it too). Picking the default font gives its name (R.string.default_ttf).
 */
public class TtfPicker {

    public interface TtfSelectListener {
        void onSelected(String ttfPath, int position);
    }

    /** A font of the list; localPath is null until it is downloaded. */
    public static class TtfInfo {
        public String name;
        public String key;
        public String url;
        /**
         * For the default font this holds its display name, so the font counts as available and
         * the name is passed to the listener as is.
         */
        public String localPath;
    }

    /**
     * Its fonts list keeps the default font at position 0 and the catalogue fonts after it.
     */
    public final TtfAdapter adapter = new TtfAdapter();
    private final ListView listView;
    private final TtfSelectListener listener;
    /**
     * Download results are posted here, so the list, the flags and the listener are touched only
     * on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keys of the fonts being downloaded. A second tap on the same font while its download runs
     * starts nothing more.
     */
    private final Set<String> downloading = new HashSet<>();
    private SortLoader loader;
    /**
     * Set by recycle; a download that finishes after it changes nothing on screen.
     */
    private boolean recycled;

    public TtfPicker(ListView listView, TtfSelectListener listener, boolean showNow, String ttfUrl) {
        this.listView = listView;
        this.listener = listener;
        TtfInfo defaultFont = new TtfInfo();
        defaultFont.name = listView.getContext().getString(R.string.default_ttf);
        defaultFont.localPath = defaultFont.name;
        adapter.fonts.add(defaultFont);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> pick(position));
        listView.setVisibility(showNow ? View.VISIBLE : View.GONE);
        // Without a catalogue URL, the list holds only the default font.
        if (ttfUrl != null && !ttfUrl.isEmpty()) {
            loader = new SortLoader(new SortLoader.LoadCallback() {
                @Override
                public void onDataLoaded(List items, String sortKey) {
                    for (Object item : items) {
                        JSONObject json = (JSONObject) item;
                        TtfInfo font = new TtfInfo();
                        font.name = json.optString("name");
                        font.key = json.optString("key");
                        font.url = json.optString("url");
                        String path = ListenerRegistry.getInstance().getTtfPath(font.key);
                        // A registered path whose file no longer exists counts as not downloaded.
                        // Its row shows faded, and a tap downloads the font again.
                        font.localPath = path != null && new File(path).exists() ? path : null;
                        adapter.fonts.add(font);
                    }
                    adapter.notifyDataSetChanged();
                }
            }, null, ttfUrl, "ttf");
            loader.loadData("ttf");
        }
    }

    private void pick(final int position) {
        // Kept so that a failed download can put the check back where it was.
        final int before = adapter.checked;
        // The row is checked before any download, so the tap shows at once.
        adapter.setChecked(position);
        final TtfInfo font = adapter.getItem(position);
        if (font.localPath != null) {
            select(font, position);
            return;
        }
        if (!downloading.add(font.key)) {
            return;
        }
        new Thread(() -> {
            // The font is saved as <key>.ttf in the fonts folder, so the font's key decides its
            // file name.
            File file = new File(ListenerRegistry.getTtfDir(), font.key + ".ttf");
            boolean ok = false;
            try (InputStream in = new URL(font.url).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // An empty download counts as a failure.
                ok = file.length() > 0;
            } catch (IOException e) {
                ok = false;
            }
            if (!ok) {
                // A failed or empty file is removed so that a later check cannot find a partial
                // font.
                file.delete();
            }
            final boolean done = ok;
            main.post(() -> {
                // The key is freed in every case, so a font whose download failed can be tapped
                // again.
                downloading.remove(font.key);
                if (done && !recycled) {
                    font.localPath = file.getAbsolutePath();
                    ListenerRegistry.getInstance().register(null);
                    adapter.notifyDataSetChanged();
                    select(font, position);
                } else if (!done && !recycled && adapter.checked == position) {
                    adapter.setChecked(before);
                }
            });
        }).start();
    }

    private void select(TtfInfo font, int position) {
        listener.onSelected(font.localPath, position);
        // The default font at position 0 is not broadcast; only the listener hears of it.
        if (position > 0) {
            LocalBroadcastManager.getInstance(listView.getContext())
                    .sendBroadcast(new Intent("action_ttf").putExtra("ttf_item", font.localPath));
        }
    }

    /** The default font checked. */
    public void resetSelection() {
        adapter.setChecked(0);
    }

    public void show() {
        listView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        listView.setVisibility(View.GONE);
    }

    public void recycle() {
        recycled = true;
        if (loader != null) {
            loader.cancel();
        }
    }

    public class TtfAdapter extends BaseAdapter {
        final List<TtfInfo> fonts = new ArrayList<>();
        /**
         * Index of the checked row. It starts at 0, the default font.
         */
        private int checked;

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public TtfInfo getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setChecked(int position) {
            checked = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row view is reused only when it is a TextView.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            TtfInfo font = fonts.get(position);
            row.setText(font.name);
            row.setSelected(position == checked);
            // Fonts not yet downloaded show at half opacity.
            row.setAlpha(font.localPath == null ? 0.5f : 1f);
            return row;
        }
    }
}
