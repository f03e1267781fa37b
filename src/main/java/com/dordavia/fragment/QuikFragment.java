/*
 * Shows a horizontal list of themes taken from the host activity's quik handler and reports the
 * picked theme back to that activity. onAttach must run first, because it stores the activity as
 * the EditorCallback that every later step uses. onCreateView fills the adapter with the theme
 * list and the remembered index, and selects item 0 only on first creation. Clicks and outside
 * calls both go through selectItem, which ignores a repeat of the current index.
 */
package com.dordavia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavia.R;
import com.dordavia.adapter.QuikAdapter;
import com.dordavia.EditorCallback;
import com.dordavia.listener.OnItemClickListener;

public class QuikFragment extends BaseFragment {
    private QuikAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * -1 means nothing has been chosen yet. onDestroyView leaves this field alone, so a rebuilt
     * view restores the earlier check instead of selecting item 0 again.
     */
    private int index = -1;
    private EditorCallback editor;

    public static QuikFragment newInstance() {
        return new QuikFragment();
    }

    /**
     * Needs a live adapter, so it is only valid between onCreateView and onDestroyView.
     */
    private void select(int position) {
        editor.onQuikSelected(adapter.getItem(position));
    }

    public void selectItem(int position) {
        // 当前位置与之前位置不同时候，才进行选中操作
        if (index != position) {
            select(position);
            index = position;
            adapter.setChecked(index);
        }
    }

    /**
     * Does nothing while the view is not built, because adapter is null then.
     */
    public void refreshItems() {
        if (null != adapter) {
            adapter.refresh(editor.getQuikHandler().getThemeList());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Throws ClassCastException if the host activity does not implement EditorCallback.
        editor = (EditorCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quik_layout, null);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new QuikAdapter(getContext());
        adapter.setOnItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(int position, Object o) {
                selectItem(position);
            }
        });
        // The stored index is passed in so that a recreated view shows the earlier selection as
        // checked.
        adapter.addAll(true, editor.getQuikHandler().getThemeList(), index);
        recyclerView.setAdapter(adapter);
        // On first creation, for example, index is -1, so selectItem(0) notifies the editor with
        // item 0 and sets index to 0.
        if (index == -1) {
            selectItem(0);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
            // With adapter null, refreshItems does nothing until the view is built again.
            adapter = null;
        }
        rootView = null;
    }

}
