/*
 * Connects layout resources and their root view tags to typed binding classes for the Android data
 * binding library. A layout resource id is first turned into a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder switches on that index, checks that the root view's tag
 * matches the expected "layout/<name>_0" string, and builds the matching binding with the supplied
 * component. getLayoutId maps a tag string back to its layout resource id, and convertBrIdToString
 * maps a binding variable id to its name. All lookup tables are static and filled once, and the
 * layout table, the switch cases and the tag map must name the same layouts and tag strings for
 * the lookups to agree.
 */
package com.lantelix.tv;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lantelix.tv.databinding.ActivityCreatorLiveBindingImpl;
import com.lantelix.tv.databinding.ActivityHomeBindingImpl;
import com.lantelix.tv.databinding.ActivityOnBoardingSettingUpBindingImpl;
import com.lantelix.tv.databinding.ActivityOnboardingInterestBindingImpl;
import com.lantelix.tv.databinding.BottomSheetCommentsBindingImpl;
import com.lantelix.tv.databinding.BottomSheetCommentsMoreBindingImpl;
import com.lantelix.tv.databinding.BottomSheetEndOfListBindingImpl;
import com.lantelix.tv.databinding.BottomSheetResumeStreamBindingImpl;
import com.lantelix.tv.databinding.FragmentActiveLiveBindingImpl;
import com.lantelix.tv.databinding.FragmentUsersToFollowBindingImpl;
import com.lantelix.tv.databinding.FragmentWatchvideoBindingImpl;
import com.lantelix.tv.databinding.ItemDuetVideoLayoutBindingImpl;
import com.lantelix.tv.databinding.ItemLiveCommentBindingImpl;
import com.lantelix.tv.databinding.ItemLiveStreamAllSearchBindingImpl;
import com.lantelix.tv.databinding.ItemLiveStreamTabBindingImpl;
import com.lantelix.tv.databinding.ItemLiveUserJoinedBindingImpl;
import com.lantelix.tv.databinding.ItemSearchLiveLayoutBindingImpl;
import com.lantelix.tv.databinding.ItemShowAllVideoLayoutBindingImpl;
import com.lantelix.tv.databinding.ItemTrendingUserBindingImpl;
import com.lantelix.tv.databinding.ItemVideoLayoutBindingImpl;
import com.lantelix.tv.databinding.ItemWatchLayoutBindingImpl;
import com.lantelix.tv.databinding.RowLoadingBindingImpl;
import com.lantelix.tv.databinding.RowOnboardingInterestBindingImpl;
import com.lantelix.tv.databinding.RowTopCreatorsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indexes run from 1 to 24 and never use 0, because SparseIntArray.get returns 0 for a
   * missing key. A result of 0 therefore means the layout does not belong to this table, and each
   * positive value has exactly one case in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYCREATORLIVE = 1;

  private static final int LAYOUT_ACTIVITYHOME = 2;

  private static final int LAYOUT_ACTIVITYONBOARDINGSETTINGUP = 3;

  private static final int LAYOUT_ACTIVITYONBOARDINGINTEREST = 4;

  private static final int LAYOUT_BOTTOMSHEETCOMMENTS = 5;

  private static final int LAYOUT_BOTTOMSHEETCOMMENTSMORE = 6;

  private static final int LAYOUT_BOTTOMSHEETENDOFLIST = 7;

  private static final int LAYOUT_BOTTOMSHEETRESUMESTREAM = 8;

  private static final int LAYOUT_FRAGMENTACTIVELIVE = 9;

  private static final int LAYOUT_FRAGMENTUSERSTOFOLLOW = 10;

  private static final int LAYOUT_FRAGMENTWATCHVIDEO = 11;

  private static final int LAYOUT_ITEMDUETVIDEOLAYOUT = 12;

  private static final int LAYOUT_ITEMLIVECOMMENT = 13;

  private static final int LAYOUT_ITEMLIVESTREAMALLSEARCH = 14;

  private static final int LAYOUT_ITEMLIVESTREAMTAB = 15;

  private static final int LAYOUT_ITEMLIVEUSERJOINED = 16;

  private static final int LAYOUT_ITEMSEARCHLIVELAYOUT = 17;

  private static final int LAYOUT_ITEMSHOWALLVIDEOLAYOUT = 18;

  private static final int LAYOUT_ITEMTRENDINGUSER = 19;

  private static final int LAYOUT_ITEMVIDEOLAYOUT = 20;

  private static final int LAYOUT_ITEMWATCHLAYOUT = 21;

  private static final int LAYOUT_ROWLOADING = 22;

  private static final int LAYOUT_ROWONBOARDINGINTEREST = 23;

  private static final int LAYOUT_ROWTOPCREATORS = 24;

  /**
   * The initial capacity of 24 equals the number of put calls below, so filling the table needs no
   * resize. A larger capacity would still work, because the array grows on demand.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    // Each R.layout key appears once in this block, so no later put overwrites an earlier one. A
    // new layout needs a constant, a put here, a case in getDataBinder and a tag entry in
    // InnerLayoutIdLookup, or the three lookups go out of step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_creator_live, LAYOUT_ACTIVITYCREATORLIVE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_on_boarding_setting_up, LAYOUT_ACTIVITYONBOARDINGSETTINGUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding_interest, LAYOUT_ACTIVITYONBOARDINGINTEREST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_comments, LAYOUT_BOTTOMSHEETCOMMENTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_comments_more, LAYOUT_BOTTOMSHEETCOMMENTSMORE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_end_of_list, LAYOUT_BOTTOMSHEETENDOFLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_resume_stream, LAYOUT_BOTTOMSHEETRESUMESTREAM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_active_live, LAYOUT_FRAGMENTACTIVELIVE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_users_to_follow, LAYOUT_FRAGMENTUSERSTOFOLLOW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_watchvideo, LAYOUT_FRAGMENTWATCHVIDEO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_duet_video_layout, LAYOUT_ITEMDUETVIDEOLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_live_comment, LAYOUT_ITEMLIVECOMMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_live_stream_all_search, LAYOUT_ITEMLIVESTREAMALLSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_live_stream_tab, LAYOUT_ITEMLIVESTREAMTAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_live_user_joined, LAYOUT_ITEMLIVEUSERJOINED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_live_layout, LAYOUT_ITEMSEARCHLIVELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_show_all_video_layout, LAYOUT_ITEMSHOWALLVIDEOLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_trending_user, LAYOUT_ITEMTRENDINGUSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_video_layout, LAYOUT_ITEMVIDEOLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_watch_layout, LAYOUT_ITEMWATCHLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_loading, LAYOUT_ROWLOADING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_onboarding_interest, LAYOUT_ROWONBOARDINGINTEREST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_top_creators, LAYOUT_ROWTOPCREATORS);
  }

  /**
   * Builds the binding for a single-root layout, or returns null when layoutId is not in
   * INTERNAL_LAYOUT_ID_LOOKUP. For example, R.layout.activity_home looks up local index 2, the tag
   * "layout/activity_home_0" matches, and an ActivityHomeBindingImpl is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // get returns 0 for an unknown layout id. That value fails the positive test below, so control
    // goes straight to the final return of null without reading the view's tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be one of these 24, so a view with no
      // tag is accepted whenever the layout is unknown.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root has no tag cannot be matched to a variant. This throws an
        // unchecked exception rather than returning null.
        throw new RuntimeException("view must have a tag");
      }
      // The switch has a case for every value the lookup can produce (1 to 24), so a positive
      // index always reaches a case. Each case either returns a new binding or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATORLIVE: {
          // equals is called on the string literal, so a tag of any type can be compared without a
          // cast. A tag that is not a String, or that names another layout or variant, makes the
          // comparison false.
          if ("layout/activity_creator_live_0".equals(tag)) {
            return new ActivityCreatorLiveBindingImpl(component, view);
          }
          // The message includes the tag that was received, which shows which layout the view
          // really came from when two ids were mixed up.
          throw new IllegalArgumentException("The tag for activity_creator_live is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDINGSETTINGUP: {
          if ("layout/activity_on_boarding_setting_up_0".equals(tag)) {
            return new ActivityOnBoardingSettingUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_on_boarding_setting_up is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDINGINTEREST: {
          if ("layout/activity_onboarding_interest_0".equals(tag)) {
            return new ActivityOnboardingInterestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding_interest is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETCOMMENTS: {
          if ("layout/bottom_sheet_comments_0".equals(tag)) {
            return new BottomSheetCommentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_comments is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETCOMMENTSMORE: {
          if ("layout/bottom_sheet_comments_more_0".equals(tag)) {
            return new BottomSheetCommentsMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_comments_more is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETENDOFLIST: {
          if ("layout/bottom_sheet_end_of_list_0".equals(tag)) {
            return new BottomSheetEndOfListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_end_of_list is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETRESUMESTREAM: {
          if ("layout/bottom_sheet_resume_stream_0".equals(tag)) {
            return new BottomSheetResumeStreamBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_resume_stream is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACTIVELIVE: {
          if ("layout/fragment_active_live_0".equals(tag)) {
            return new FragmentActiveLiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_active_live is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERSTOFOLLOW: {
          if ("layout/fragment_users_to_follow_0".equals(tag)) {
            return new FragmentUsersToFollowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_users_to_follow is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWATCHVIDEO: {
          if ("layout/fragment_watchvideo_0".equals(tag)) {
            return new FragmentWatchvideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_watchvideo is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDUETVIDEOLAYOUT: {
          if ("layout/item_duet_video_layout_0".equals(tag)) {
            return new ItemDuetVideoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_duet_video_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIVECOMMENT: {
          if ("layout/item_live_comment_0".equals(tag)) {
            return new ItemLiveCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_live_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIVESTREAMALLSEARCH: {
          if ("layout/item_live_stream_all_search_0".equals(tag)) {
            return new ItemLiveStreamAllSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_live_stream_all_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIVESTREAMTAB: {
          if ("layout/item_live_stream_tab_0".equals(tag)) {
            return new ItemLiveStreamTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_live_stream_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIVEUSERJOINED: {
          if ("layout/item_live_user_joined_0".equals(tag)) {
            return new ItemLiveUserJoinedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_live_user_joined is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHLIVELAYOUT: {
          if ("layout/item_search_live_layout_0".equals(tag)) {
            return new ItemSearchLiveLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_live_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHOWALLVIDEOLAYOUT: {
          if ("layout/item_show_all_video_layout_0".equals(tag)) {
            return new ItemShowAllVideoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_show_all_video_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTRENDINGUSER: {
          if ("layout/item_trending_user_0".equals(tag)) {
            return new ItemTrendingUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_trending_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIDEOLAYOUT: {
          if ("layout/item_video_layout_0".equals(tag)) {
            return new ItemVideoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_video_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWATCHLAYOUT: {
          if ("layout/item_watch_layout_0".equals(tag)) {
            return new ItemWatchLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_watch_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWLOADING: {
          if ("layout/row_loading_0".equals(tag)) {
            return new RowLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWONBOARDINGINTEREST: {
          if ("layout/row_onboarding_interest_0".equals(tag)) {
            return new RowOnboardingInterestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_onboarding_interest is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWTOPCREATORS: {
          if ("layout/row_top_creators_0".equals(tag)) {
            return new RowTopCreatorsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_top_creators is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are not in this table.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array returns null. For a known layout, it throws if the
   * first view has no tag and otherwise returns null. There is no switch here, so no binding is
   * ever built for any layout in this table.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard comes before views[0] is read, so a null or empty array gives null instead of an
    // exception.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. Any other views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check in getDataBinder. It turns a root view tag string into the layout
   * resource id it came from, using 0 as the not-found value.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the HashMap is touched. HashMap would itself accept a null key
    // and return null, so the result would be the same without this check.
    if (tag == null) {
      return 0;
    }
    // The result is boxed so that a missing key (null) can be told apart from a stored id. For
    // example, "layout/row_loading_0" gives R.layout.row_loading, while "layout/row_loading_1" is
    // not a key and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the name of a binding variable by its numeric id. For example, 8 gives "playState"
   * and 0 gives "_all". Ids outside 0 to 19 are not in the array, so SparseArray.get returns null
   * for them.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list each time it is called. The only element is a fresh instance of
   * the data binding library's base-adapters mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A capacity of 1 matches the single element added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holding this table in a nested class means it is filled only when sKeys is first read, which
   * under Java class initialization rules is the first call to convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * Keys are dense from 0 to 19, and the capacity of 20 matches that count. Names are listed in
     * alphabetical order after "_all", so each name's index is its position in that order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      // Id 0 is the "_all" entry. Every other entry maps one variable id to one variable name.
      sKeys.put(0, "_all");
      sKeys.put(1, "categoryName");
      sKeys.put(2, "clickListener");
      sKeys.put(3, "dataModel");
      sKeys.put(4, "hasMoreComments");
      sKeys.put(5, "isLivePaused");
      sKeys.put(6, "isViewAllCommentsShown");
      sKeys.put(7, "liveCount");
      sKeys.put(8, "playState");
      sKeys.put(9, "position");
      sKeys.put(10, "showComments");
      sKeys.put(11, "showErrorInLive");
      sKeys.put(12, "showLiveMenu");
      sKeys.put(13, "showLiveStream");
      sKeys.put(14, "showPreperation");
      sKeys.put(15, "showPreview");
      sKeys.put(16, "showResume");
      sKeys.put(17, "showStats");
      sKeys.put(18, "showTimer");
      sKeys.put(19, "url");
    }
  }

  /**
   * Maps each root tag string to its layout resource id. Like InnerBrLookup, it is filled when
   * getLayoutId first reads sKeys. Every key must be exactly the literal that getDataBinder
   * compares for the same layout, so that a tag resolved here is also accepted there.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The 24 entries fill this HashMap in step with INTERNAL_LAYOUT_ID_LOOKUP. With the default
     * load factor, a requested capacity of 24 gives a table of 32 slots, which holds all 24
     * entries without rehashing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Each key is "layout/" plus the layout name plus "_0". The "_0" suffix is the only variant
      // that getDataBinder accepts for any layout here.
      sKeys.put("layout/activity_creator_live_0", R.layout.activity_creator_live);
      sKeys.put("layout/activity_home_0", R.layout.activity_home);
      sKeys.put("layout/activity_on_boarding_setting_up_0", R.layout.activity_on_boarding_setting_up);
      sKeys.put("layout/activity_onboarding_interest_0", R.layout.activity_onboarding_interest);
      sKeys.put("layout/bottom_sheet_comments_0", R.layout.bottom_sheet_comments);
      sKeys.put("layout/bottom_sheet_comments_more_0", R.layout.bottom_sheet_comments_more);
      sKeys.put("layout/bottom_sheet_end_of_list_0", R.layout.bottom_sheet_end_of_list);
      sKeys.put("layout/bottom_sheet_resume_stream_0", R.layout.bottom_sheet_resume_stream);
      sKeys.put("layout/fragment_active_live_0", R.layout.fragment_active_live);
      sKeys.put("layout/fragment_users_to_follow_0", R.layout.fragment_users_to_follow);
      sKeys.put("layout/fragment_watchvideo_0", R.layout.fragment_watchvideo);
      sKeys.put("layout/item_duet_video_layout_0", R.layout.item_duet_video_layout);
      sKeys.put("layout/item_live_comment_0", R.layout.item_live_comment);
      sKeys.put("layout/item_live_stream_all_search_0", R.layout.item_live_stream_all_search);
      sKeys.put("layout/item_live_stream_tab_0", R.layout.item_live_stream_tab);
      sKeys.put("layout/item_live_user_joined_0", R.layout.item_live_user_joined);
      sKeys.put("layout/item_search_live_layout_0", R.layout.item_search_live_layout);
      sKeys.put("layout/item_show_all_video_layout_0", R.layout.item_show_all_video_layout);
      sKeys.put("layout/item_trending_user_0", R.layout.item_trending_user);
      sKeys.put("layout/item_video_layout_0", R.layout.item_video_layout);
      sKeys.put("layout/item_watch_layout_0", R.layout.item_watch_layout);
      sKeys.put("layout/row_loading_0", R.layout.row_loading);
      sKeys.put("layout/row_onboarding_interest_0", R.layout.row_onboarding_interest);
      // Last entry. A layout added to INTERNAL_LAYOUT_ID_LOOKUP without a tag here would still
      // bind through getDataBinder, but getLayoutId would return 0 for its tag.
      sKeys.put("layout/row_top_creators_0", R.layout.row_top_creators);
    }
  }
}
