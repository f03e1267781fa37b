/*
 * Drives a bottom editing menu with three entry buttons, each of which swaps the bar to one of
 * three submenus, and forwards taps to an EditMenuListener. layoutMenuItems picks the visible set
 * through one of four show helpers, each returning how many items it shows, then spreads the
 * leftover screen width as equal left padding over those items. onClick records the entry tapped
 * in selectedId, so a second tap on the same entry is ignored. clearSelection resets that record
 * and returns to the main bar.
 */
package com.dordavia.demo.editpicture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dordavia.R;
import com.dordavia.fragment.BaseFragment;

/**
 * 编辑菜单
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receives every menu action; while it is null, onClick does nothing at all, not even
     * switching submenus.
     */
    private EditMenuListener listener;
    /**
     * Id of the entry button whose submenu is open, or -1 while the main bar is shown; only the
     * three entry buttons set it.
     */
    private int selectedId=-1;
    /**
     * Width in pixels of one menu item, measured from rb_menu_crop and reused for every item; 0
     * means not yet measured.
     */
    private int menuItemWidth =0;

    public int getSelectedId(){
        return selectedId;
    }

    /**
     * Forgets the open entry and shows the main bar again, so the next tap on any entry button
     * opens its submenu even if that submenu was the one open before.
     */
    public void clearSelection(){
        this.selectedId=-1;
        layoutMenuItems(0);
    }

    /**
     * Callbacks for the menu buttons: onCropMenu, onDoodleMenu and onAdjust fire when a submenu is
     * opened, onCancel when the cancel button is tapped, and the rest when an item inside a
     * submenu is tapped.
     */
    public interface EditMenuListener {

        void onCancel();
        void onCrop();
        void onCropMenu();

        void onMirrorH();

        void onMirrorV();

        void onRotate();

        void onScale();

        void onBackground();


        void onReset();

        void onDoodle();


        void onText();

        void onSticker();


        void onToning();

        void onFilter();

        void onDoodleMenu();


        void onShadow();

        void onTilt();

        void onColorGamut();

        void onAdjust();

    }


    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    /*
     *menuType 0 1 2 3 分别是主要菜单，编辑菜单，涂鸦菜单，调整菜单
     */
    public void layoutMenuItems(int _menuType){
        // Number of items now visible, not counting rb_cancel; a menuType outside 0 to 3 leaves
        // visibility untouched and counts 0, which still keeps the divisor below at 1 or more.
        final int menuItemCount;
        if( _menuType==1){
         menuItemCount=showEditSubmenu();
        }else if(_menuType==2) {
         menuItemCount = showDoodleMenu();
        }else if(_menuType==3) {
         menuItemCount = showAdjustMenu();
        }else if(_menuType==0){
            menuItemCount=showMainMenu();
        }else{
            menuItemCount=0;
        }
        // Measuring with 0, 0 passes an unspecified size spec, so the item reports its natural
        // width regardless of its parent.
        findView(R.id.rb_menu_crop).measure(0, 0);
        // The width is cached only once it is nonzero, so a measure that returns 0 is tried again
        // on the next layout.
        if(menuItemWidth ==0){
            menuItemWidth =findView(R.id.rb_menu_crop).getMeasuredWidth();
        }
        int restWidth= CoreUtils.getMetrics().widthPixels-(menuItemWidth *menuItemCount);
        // Subtracts a fixed 15dp gap for each of the count plus one slots around the items.
        // Example at 1080 px screen width, 120 px items and density 3: the main bar has 3 items,
        // so 1080 - 360 = 720, minus 45 * 4 = 540.
        int spaceWidth =restWidth-CoreUtils.dpToPixel(15.0f)*(menuItemCount+1);
        if(_menuType!=0) {
            // 子菜单需要留出返回按钮的宽度
            spaceWidth -= CoreUtils.dip2px(context,45.0f);
        }
        // Spreads what is left over the same count plus one slots and clamps at 0. Continuing the
        // main-bar example, 540 / 4 = 135 px of left padding per item. For the 7-item edit
        // submenu, 1080 - 840 = 240, minus 45 * 8 = -120, minus 135 for the back button = -255, so
        // the margin is 0 and items sit at their natural width.
        int margin=Math.max(0,spaceWidth/(menuItemCount+1));
        // Padding goes to every item, visible or not, while rb_cancel keeps its own padding.
        findView(R.id.rb_menu_crop).setPadding(margin,0,0,0);
        findView(R.id.rb_menu_doodle).setPadding(margin,0,0,0);
        findView(R.id.rb_menu_adjust).setPadding(margin,0,0,0);
        findView(R.id.rb_crop).setPadding(margin,0,0,0);
        findView(R.id.rb_reset).setPadding(margin,0,0,0);
        findView(R.id.rb_mirror_h).setPadding(margin,0,0,0);
        findView(R.id.rb_mirror_v).setPadding(margin,0,0,0);
        findView(R.id.rb_rotate).setPadding(margin,0,0,0);
        findView(R.id.rb_scale).setPadding(margin,0,0,0);
        findView(R.id.rb_background).setPadding(margin,0,0,0);
        findView(R.id.rb_doodle).setPadding(margin,0,0,0);
        findView(R.id.rb_text).setPadding(margin,0,0,0);
        findView(R.id.rb_sticker).setPadding(margin,0,0,0);
        findView(R.id.rb_toning).setPadding(margin,0,0,0);
        findView(R.id.rb_filter).setPadding(margin,0,0,0);
        findView(R.id.rb_shadow).setPadding(margin,0,0,0);
        findView(R.id.rb_tilt).setPadding(margin,0,0,0);
        findView(R.id.rb_color_gamut).setPadding(margin,0,0,0);
    }

    // 设置菜单事件接口

    public void setMenuListener(@NonNull EditMenuListener _listener) {
        // Replaces any earlier listener; only one is held at a time.
        this.listener = _listener;
    }

    /**
     * Shows the three entry buttons and hides rb_cancel and every submenu item. The returned count
     * must equal the number of items set visible here, not counting rb_cancel, or the spacing
     * computed in layoutMenuItems will not match what is on screen.
     */
    private int showMainMenu(){
        setViewShown(R.id.rb_cancel, false);
        setViewShown(R.id.rb_menu_crop, true);
        setViewShown(R.id.rb_menu_doodle, true);
        setViewShown(R.id.rb_menu_adjust, true);

        setViewShown(R.id.rb_crop,false);
        setViewShown(R.id.rb_reset,false);
        setViewShown(R.id.rb_mirror_h,false);
        setViewShown(R.id.rb_mirror_v,false);
        setViewShown(R.id.rb_rotate,false);
        setViewShown(R.id.rb_scale,false);
        setViewShown(R.id.rb_background,false);
        setViewShown(R.id.rb_doodle, false);
        setViewShown(R.id.rb_text, false);
        setViewShown(R.id.rb_sticker, false);
        setViewShown(R.id.rb_toning, false);
        setViewShown(R.id.rb_shadow, false);
        setViewShown(R.id.rb_tilt, false);
        setViewShown(R.id.rb_filter, false);
        setViewShown(R.id.rb_color_gamut,false);
        return 3;
    }

    /**
     * Shows rb_cancel plus the seven items from crop through background, hides everything else,
     * and returns that count of seven.
     */
    private int showEditSubmenu(){
        setViewShown(R.id.rb_cancel, true);
        setViewShown(R.id.rb_menu_crop, false);
        setViewShown(R.id.rb_menu_doodle, false);
        setViewShown(R.id.rb_menu_adjust, false);

        setViewShown(R.id.rb_crop,true);
        setViewShown(R.id.rb_reset,true);
        setViewShown(R.id.rb_mirror_h,true);
        setViewShown(R.id.rb_mirror_v,true);
        setViewShown(R.id.rb_rotate,true);
        setViewShown(R.id.rb_scale,true);
        setViewShown(R.id.rb_background,true);
        setViewShown(R.id.rb_doodle, false);
        setViewShown(R.id.rb_text, false);
        setViewShown(R.id.rb_sticker, false);
        setViewShown(R.id.rb_toning, false);
        setViewShown(R.id.rb_shadow, false);
        setViewShown(R.id.rb_tilt, false);
        setViewShown(R.id.rb_filter, false);
        setViewShown(R.id.rb_color_gamut,false);
        return 7;
    }

    /**
     * Shows rb_cancel with the doodle, text and sticker items and returns 3.
     */
    private int showDoodleMenu(){
        setViewShown(R.id.rb_cancel, true);
        setViewShown(R.id.rb_menu_crop, false);
        setViewShown(R.id.rb_menu_doodle, false);
        setViewShown(R.id.rb_menu_adjust, false);

        setViewShown(R.id.rb_crop,false);
        setViewShown(R.id.rb_reset,false);
        setViewShown(R.id.rb_mirror_h,false);
        setViewShown(R.id.rb_mirror_v,false);
        setViewShown(R.id.rb_rotate,false);
        setViewShown(R.id.rb_scale,false);
        setViewShown(R.id.rb_background,false);
        setViewShown(R.id.rb_doodle, true);
        setViewShown(R.id.rb_text, true);
        setViewShown(R.id.rb_sticker, true);
        setViewShown(R.id.rb_toning, false);
        setViewShown(R.id.rb_shadow, false);
        setViewShown(R.id.rb_tilt, false);
        setViewShown(R.id.rb_filter, false);
        setViewShown(R.id.rb_color_gamut,false);
        return 3;
    }

    /**
     * Shows rb_cancel with the toning, shadow, tilt, filter and color gamut items and returns 5.
     */
    private int showAdjustMenu(){
        setViewShown(R.id.rb_cancel, true);
        setViewShown(R.id.rb_menu_crop, false);
        setViewShown(R.id.rb_menu_doodle, false);
        setViewShown(R.id.rb_menu_adjust, false);

        setViewShown(R.id.rb_crop,false);
        setViewShown(R.id.rb_reset,false);
        setViewShown(R.id.rb_mirror_h,false);
        setViewShown(R.id.rb_mirror_v,false);
        setViewShown(R.id.rb_rotate,false);
        setViewShown(R.id.rb_scale,false);
        setViewShown(R.id.rb_background,false);
        setViewShown(R.id.rb_doodle, false);
        setViewShown(R.id.rb_text, false);
        setViewShown(R.id.rb_sticker, false);
        setViewShown(R.id.rb_toning, true);
        setViewShown(R.id.rb_shadow, true);
        setViewShown(R.id.rb_tilt, true);
        setViewShown(R.id.rb_filter, true);
        setViewShown(R.id.rb_color_gamut,true);

        return 5;
    }
    /**
     * Routes every menu button to onClick once; the show helpers only change visibility, so hidden
     * buttons keep their listener.
     */
    private void bindClickListeners() {
        findView(R.id.rb_cancel).setOnClickListener(this);

        findView(R.id.rb_menu_crop).setOnClickListener(this);
        findView(R.id.rb_menu_doodle).setOnClickListener(this);
        findView(R.id.rb_menu_adjust).setOnClickListener(this);

        findView(R.id.rb_crop).setOnClickListener(this);
        findView(R.id.rb_reset).setOnClickListener(this);
        findView(R.id.rb_mirror_h).setOnClickListener(this);
        findView(R.id.rb_mirror_v).setOnClickListener(this);
        findView(R.id.rb_rotate).setOnClickListener(this);
        findView(R.id.rb_scale).setOnClickListener(this);
        findView(R.id.rb_background).setOnClickListener(this);
        findView(R.id.rb_doodle).setOnClickListener(this);
        findView(R.id.rb_text).setOnClickListener(this);
        findView(R.id.rb_sticker).setOnClickListener(this);
        findView(R.id.rb_toning).setOnClickListener(this);
        findView(R.id.rb_shadow).setOnClickListener(this);
        findView(R.id.rb_tilt).setOnClickListener(this);
        findView(R.id.rb_filter).setOnClickListener(this);
        findView(R.id.rb_color_gamut).setOnClickListener(this);
    }

    // //////////////生命周期///////////////

    @Override
    @Nullable
    public View onCreateView(LayoutInflater _inflater,
                             @Nullable ViewGroup _container, Bundle _savedInstanceState) {
        // Inflated without attaching to the container, because the fragment system adds the
        // returned view itself.
        rootView = _inflater.inflate(
                R.layout.fragment_edit_menu, _container, false);

        bindClickListeners();
        // Each newly created view starts on the main bar.
        layoutMenuItems(0);

        return rootView;
    }

    @Override
    public void onClick(View _v) {
        final int id = _v.getId();
        if(listener != null) {
            // Ignores a repeat tap on the entry whose submenu is already open, so the bar is not
            // laid out again and its callback does not fire twice.
            if(selectedId==id){
                return;
            }
            if (id == R.id.rb_cancel) {
                listener.onCancel();
            } else if (id == R.id.rb_menu_crop) {
                // Each entry button records itself as selected and switches the bar to its submenu
                // before notifying the listener, so the listener sees the new bar already in
                // place.
                selectedId = id;
                layoutMenuItems(1);
                listener.onCropMenu();
            } else if (id == R.id.rb_menu_doodle) {
                selectedId = id;
                layoutMenuItems(2);
                listener.onDoodleMenu();
            }else if(id==R.id.rb_menu_adjust){
                selectedId = id;
                layoutMenuItems(3);
                listener.onAdjust();
            }else if (id == R.id.rb_crop) {
                listener.onCrop();
            }

            // A separate chain for the submenu items; none of its ids appears in the chain above,
            // so each tap fires at most one callback.
            if (id == R.id.rb_reset) {
                listener.onReset();
            } else if (id == R.id.rb_mirror_h) {
                listener.onMirrorH();
            } else if (id == R.id.rb_mirror_v) {
                listener.onMirrorV();
            } else if (id == R.id.rb_rotate) {
                listener.onRotate();
            } else if (id == R.id.rb_scale) {
                listener.onScale();
            } else if (id == R.id.rb_background){
                listener.onBackground();
            }else if (id == R.id.rb_doodle) {
                listener.onDoodle();
            } else if (id == R.id.rb_text) {
                listener.onText();
            } else if (id == R.id.rb_sticker) {
                listener.onSticker();
            } else if(id == R.id.rb_toning){
                listener.onToning();
            }else if(id ==R.id.rb_shadow){
                listener.onShadow();
            }else if(id ==R.id.rb_tilt){
                listener.onTilt();
            } else if(id ==R.id.rb_filter){
                listener.onFilter();
            }else if(id ==R.id.rb_color_gamut){
                listener.onColorGamut();
            }
        }
    }


}
