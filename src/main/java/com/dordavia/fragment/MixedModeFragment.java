/*
 * Offers a horizontal list of blend modes for the current item and reports the choice to a
 * BlendListener. Item 0 is "none", and items 1 to 10 map to the ten BlendParameters in paramsList,
 * one position later than their list index. Tapping an item only previews it through
 * onBlendPreview, and the confirm button calls onSure. Parameters passed in through
 * setBlendParameters are kept as the initial choice and highlighted. On back or cancel, an
 * unchanged selection sends those parameters back through onBlendChanged and exits, while a
 * changed one opens a dialog whose confirm button restores them.
 */
package com.dordavia.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.BlendParameters;
import com.dordavia.R;
import com.dordavia.adapter.ImageTextAdapter;
import com.dordavia.layoutmanager.WrapContentLinearLayoutManager;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.model.AnimItem;
import com.dordavia.utils.DialogHelper;

import java.util.ArrayList;

public class MixedModeFragment extends BaseFragment {

    /**
     * Labels and thumbnails for the list; items[i + 1] matches paramsList[i], with items[0]
     * standing for no blend.
     */
    private ArrayList<AnimItem> items = new ArrayList<>();
    private ArrayList<BlendParameters> paramsList = new ArrayList<>();
    private ImageTextAdapter adapter;
    private RecyclerView recyclerView;
    private BlendParameters selectedParams; // 当前选中项
    private BlendParameters initialParams;  // 初始参数
    public interface BlendListener {
        void onBlendChanged(BlendParameters params);
        void onBlendPreview(BlendParameters params);
        void onSure();
    }
    private BlendListener listener;

    /**
     * Rebuilds both lists from scratch, so the asset order and the BlendParameters order must stay
     * aligned. It needs the adapter created and context available, so it runs only from
     * initRecyclerView.
     */
    private void populateItems() {
        items.clear();
        items.add(new AnimItem(assetUrl("none.jpg"), context.getString(R.string.none)));
        items.add(new AnimItem(assetUrl("blend_screen.jpg"), context.getString(R.string.blend_screen)));
        items.add(new AnimItem(assetUrl("blend_darken.jpg"), context.getString(R.string.blend_darken)));
        items.add(new AnimItem(assetUrl("blend_overlay.jpg"), context.getString(R.string.blend_overlay)));
        items.add(new AnimItem(assetUrl("blend_multiplay.jpg"), context.getString(R.string.blend_multiplay)));
        items.add(new AnimItem(assetUrl("blend_lighten.jpg"), context.getString(R.string.blend_lighten)));
        items.add(new AnimItem(assetUrl("blend_hardlight.jpg"), context.getString(R.string.blend_hardlight)));
        items.add(new AnimItem(assetUrl("blend_softlight.jpg"), context.getString(R.string.blend_softlight)));
        items.add(new AnimItem(assetUrl("blend_linearburn.jpg"), context.getString(R.string.blend_linearburn)));
        items.add(new AnimItem(assetUrl("blend_colorburn.jpg"), context.getString(R.string.blend_colorburn)));
        items.add(new AnimItem(assetUrl("blend_colordodge.jpg"), context.getString(R.string.blend_colordodge)));

        adapter.setData(items, 0);

        paramsList.clear();
        paramsList.add(new BlendParameters.Screen());        // 1
        paramsList.add(new BlendParameters.Darken());        // 2
        paramsList.add(new BlendParameters.Overlay());       // 3
        paramsList.add(new BlendParameters.Multiply());      // 4
        paramsList.add(new BlendParameters.Lighten());       // 5
        paramsList.add(new BlendParameters.HardLight());     // 6
        paramsList.add(new BlendParameters.SoftLight());     // 7
        paramsList.add(new BlendParameters.LinearBurn());    // 8
        paramsList.add(new BlendParameters.ColorBurn());     // 9
        paramsList.add(new BlendParameters.ColorDodge());   // 10
    }

    private String assetUrl(String file) {
        return "file:///android_asset/mixed_mode/" + file;
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageTextAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object value) {

                // Position 0 or less clears the selection, and 1 to size picks paramsList[position
                // - 1], so position 3 gives Overlay. A position past the list keeps the previous
                // selection but still previews it.
                if (position <= 0) {
                    selectedParams = null;
                } else {
                    if (position <= paramsList.size()) {
                        selectedParams = paramsList.get(position - 1);
                    }
                }
                if (listener != null) {
                    listener.onBlendPreview(selectedParams);
                }
            }
        });
        // Filled only after the adapter exists, and before the highlight loop below, which needs
        // paramsList populated.
        populateItems();

        // ✅ 高亮初始参数对应的 item
        if (initialParams != null) {
            // Matches by equals; if no entry equals initialParams, no item is checked here.
            for (int i = 0; i < paramsList.size(); i++) {
                BlendParameters param = paramsList.get(i);
                if (param.equals(initialParams)) {
                    adapter.setChecked(i + 1); // +1 为了跳过“无特效”项
                    recyclerView.scrollToPosition(i + 1);
                    break;
                }
            }
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        TextView tvTitle = (TextView) findView(R.id.tvBottomTitle);
        tvTitle.setText(getString(R.string.mixed_mode));
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSure();
                }
            }
        });

    }

    /**
     * Carries no data; the initial blend comes later through setBlendParameters.
     */
    public static MixedModeFragment newInstance() {
        Bundle args = new Bundle();
        MixedModeFragment fragment = new MixedModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示取消确认弹窗
     */
    private void showExitConfirmDialog() {
        // The cancel button's handler is empty. The sure button dismisses the dialog and sends
        // initialParams to onBlendChanged.
        DialogHelper.createDialog(
                context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // ✅ 恢复为初始参数
                            listener.onBlendChanged(initialParams);
                        }
                    }
                },
                false,
                null
        ).show();
    }
    /**
     * 设置监听器
     */
    public void setBlendListener(BlendListener listener) {
        this.listener = listener;
    }
    /**
     * 设置初始混合参数
     */
    public void setBlendParameters(BlendParameters params) {
        // Can be called before or after the view exists. Before it, recyclerView is null and only
        // the fields are set, and initRecyclerView highlights the value later. After it, the
        // matching item is checked and scrolled to at once, and null selects item 0.
        this.initialParams = params;
        this.selectedParams = params;

        if (recyclerView != null) {
            if (params != null) {
                for (int i = 0; i < paramsList.size(); i++) {
                    BlendParameters param = paramsList.get(i);
                    if (param.equals(initialParams)) {
                        adapter.setChecked(i + 1); // +1 为了跳过“无特效”项
                        recyclerView.scrollToPosition(i + 1);
                        break;
                    }
                }
            } else {
                adapter.setChecked(0);
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // initViews binds recyclerView, which initRecyclerView then uses, so this order is
        // required.
        rootView = inflater.inflate(R.layout.fragment_mixed_mode, parent, false);
        initViews();
        initRecyclerView();
        return rootView;
    }

    @Override
    public int handleBack() {
        // Exits at once, restoring initialParams, when the selection equals the initial one
        // (including both being none). Otherwise it asks first.
        if (selectedParams == null ? initialParams == null : selectedParams.equals(initialParams)) {
            if (listener != null) {
                listener.onBlendChanged(initialParams);
            }
            return super.handleBack();
        }

        // ✅ 弹出确认框
        showExitConfirmDialog();
        // Returns -1 while the confirmation dialog is shown, instead of the base class result.
        return -1;
    }
}
