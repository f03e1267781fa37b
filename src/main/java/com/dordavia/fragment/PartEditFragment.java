/*
 * Edits the ordered list of scenes shown in a horizontal drag list and keeps the player preview in
 * step. Tapping a scene selects it and seeks the preview to that scene's start, which is computed
 * by summing scene durations and adjusting for transitions. Tapping a transition records
 * dragIndex, and a nonzero dragIndex stops refreshScenes from selecting. Removing a scene goes
 * through a confirm dialog that deletes the scene at currentItem. Media returned by a picker
 * activity are appended as new scenes. The player is the attached context, cast to
 * PlayerController.
 */
package com.dordavia.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dordavia.PlayerController;
import com.dordavia.R;
import com.dordavia.adapter.DragRVAdapter;
import com.dordavia.listener.OnItemClickListener;
import com.dordavia.manager.UIConfiguration;
import com.dordavia.model.VideoOb;
import com.dordavia.utils.DialogHelper;
import com.dordavia.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PartEditFragment extends BaseFragment {
    /**
     * 选择模式
     */
    private final int noIndex = -1;
    private UIConfiguration uiConfig;

    private RecyclerView sceneList;
    /**
     * 场景对象
     */
    private ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * adapter
     */
    private DragRVAdapter sceneAdapter;
    private boolean ignoreSelect;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        private long lastClickTime;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            long currentTime = SystemClock.uptimeMillis();
            long d = currentTime - lastClickTime;
            if (d < 1000) {
                return;
            }
            lastClickTime = currentTime;
            // 手动选择。
            if (!ignoreSelect) {
                selectScene(position);
            }
            ignoreSelect = false;

            // 拖动Seek all
            seekToScene(position, false);
        }
    };
    private Scene currentScene;
    private PlayerController previewHost;
    /**
     * 选择的Position pos
     */
    private int currentItem = 0;
    private int currentType = noIndex;
    private int dragIndex = -1;
    /**
     * 视频最大数量
     */
    private final int MAX_VIDEO_COUNT = 13;

    public PartEditFragment() {
    }

    /**
     * position is the index of the right-hand scene of a pair, so valid values run from 1 to
     * size-1, and both neighbours must last at least 0.5. With durations 2, 0.4 and 3, positions 1
     * and 2 both fail because scene 1 is too short.
     */
    private boolean canTransitionAt(int position) {
        if (position < 1 || position > scenes.size() - 1) {
            return false;
        }
        Scene leftScene = scenes.get(position - 1); // 左边片段
        Scene rightScene = scenes.get(position); // 右边片段
        float leftDuration = leftScene.getDuration(); // 左边片段时长
        float rightDuration = rightScene.getDuration(); // 右边片段时长
        if (leftDuration < 0.5F) {
            return false;
        }
        if (rightDuration < 0.5F) {
            return false;
        }
        return true;
    }

    private void removeScene() {
        previewHost.pause();
        sceneAdapter.getSceneAt(currentItem);

        scenes.remove(currentItem);

        // Clamps the selection to the new last index: removing index 2 of three scenes leaves
        // currentItem at 1. Index 0 is never removed through onRemoveClick, so at least one scene
        // stays.
        int count = scenes.size();
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        refreshScenes(currentItem);
        // The preview is rebuilt after the list changes.
        updatePreview();
    }

    private void setupList() {
        sceneList.setItemAnimator(new DefaultItemAnimator());
        sceneList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sceneAdapter = new DragRVAdapter(getContext(), scenes);
        sceneAdapter.setTransitionsHidden(true);
        sceneAdapter.setOnItemClickListener(dragListener);
        sceneList.setAdapter(sceneAdapter);
    }

    /**
     * Redraws the list, then either selects pos or, while dragIndex marks a transition other than
     * index 0, clears the adapter's highlight. dragIndex is first clamped to the last scene index,
     * so 5 becomes 2 when three scenes remain.
     */
    private void refreshScenes(int pos) {
        sceneAdapter.notifyDataSetChanged();

        currentScene = sceneAdapter.getSceneAt(currentItem);

        int size = scenes.size();
        if (dragIndex >= size) {
            dragIndex = size - 1;
        }
        if (dragIndex == -1 || dragIndex == 0) {
            selectScene(pos);
        } else {
            sceneAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * 选择指定片段，这个方法只处理状态
     *
     * @param pos List View中的position
     */
    private void selectScene(int pos) {
        // Resetting dragIndex ends any transition marking.
        currentItem = pos;
        dragIndex = -1;
        updateCurrentScene();
    }

    private void onSceneSelected(int pos) {
        // ignoreSelect skips selection for one call only, and the seek happens either way.
        if (!ignoreSelect) {
            selectScene(pos);
        }
        ignoreSelect = false;
        seekToScene(pos, false);
    }

    private void updateCurrentScene() {
        currentScene = sceneAdapter.getSceneAt(currentItem);
        if (currentScene == null) {
            Log.e(fragmentName, "onListViewItemSelected:  mCurrentScene is null");
        }
    }

    private void seekToTime(float time) {
        // The seek is skipped while the player has no editor.
        if (previewHost.getVideoEditor() != null) {
            previewHost.seekTo(TimeUtils.toMillis(time));
        }
    }

    private void updatePreview() {
        previewHost.refreshPreview(false);
    }

    /**
     * 单独片段的时间不变，移动指针
     */
    private void seekToScene(final int pos, final boolean forward) {
        // Backward counts the scenes before pos and lands at the start of pos; forward counts
        // through pos and lands at its end.
        int count = 0;
        if (forward) {
            count = pos + 1;
        } else {
            count = pos;
        }
        float time = 0;
        // Each counted scene adds its duration. A transition on scene i sits between i and i+1 and
        // only counts when canTransitionAt(i+1) holds, so the last scene's transition is ignored.
        for (int i = 0; i < count; i++) {
            Scene scene = scenes.get(i);
            Transition transition = scene.getTransition();

            float leftSceneDuration = scene.getDuration();
            time += leftSceneDuration;

            if (transition != null) {
                if (canTransitionAt(i + 1)) {
                    TransitionType type = transition.getType();
                    // These types do not shorten the timeline here, so only the last counted one
                    // shifts the time: forward moves back by its duration, and backward moves past
                    // it.
                    if (type == TransitionType.TRANSITION_NULL || type == TransitionType.TRANSITION_BLINK_BLACK || type == TransitionType.TRANSITION_BLINK_WHITE) {
                        if (i == count - 1) {
                            if (forward) {
                                time -= transition.getDuration();
                            } else {
                                time += transition.getDuration();
                            }
                        }
                        continue;
                    }
                    // Other types overlap the two scenes, so their duration is taken off, and
                    // backward adds it back for the last counted scene. Example: with durations 3,
                    // 4 and 5 and a 1-second overlap after scene 0, seeking backward to pos 2
                    // gives 3 - 1 + 4 = 6.
                    time -= transition.getDuration();
                    if (forward) {
                        continue;
                    }
                    if (i == count - 1) {
                        time += transition.getDuration();
                    }
                }
            }
        }
        // The 0.1 nudge keeps the seek inside the target scene, so 6 becomes 6.1 going backward.
        // Going backward to pos 0 always seeks to 0, and negative results clamp to 0.
        time = forward ? time - 0.1f : time + 0.1f;
        if (count == 0) {
            time = 0;
        } else if (time < 0) {
            time = 0;
        }
        seekToTime(time);
    }

    /**
     * Only which == 3 builds a dialog, the remove confirmation; any other value returns null. Yes
     * removes the scene at currentItem, so the caller sets currentItem first.
     */
    protected Dialog buildDialog(int which) {
        Dialog dialog = null;
        if (which == 3) {
            String message = getString(R.string.remove_item);
            dialog = DialogHelper.showConfirmDialog(getContext(), "", message, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeScene();
                }
            });
        }
        return dialog;
    }

    /**
     * The adapter is built on whatever list is held when the view is created, so this call belongs
     * before onCreateView.
     */
    public void setScenes(ArrayList<Scene> scenes) {
        this.scenes = scenes;
    }

    public void setUiConfig(UIConfiguration uiConfig) {
        this.uiConfig = uiConfig;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without the extra_media_list extra are ignored. Each media becomes a new scene
        // appended at the end.
        if (data == null) {
            return;
        }
        ArrayList<MediaObject> list = data.getParcelableArrayListExtra("extra_media_list");
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {

            MediaObject mediaObject = list.get(i);

            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            scenes.add(scenes.size(), scene);
        }
        // The preview is rebuilt, then the list redraws and the selection is reapplied at the
        // unchanged currentItem.
        previewHost.refreshPreview(false);
        sceneAdapter.notifyDataSetChanged();
        refreshScenes(currentItem);
    }

    private OnItemClickListener<Scene> dragListener = new DragRVAdapter.SceneActionListener<Scene>() {


        @Override
        public void onRemoveClick(int pos) {
            // Index 0 can never be removed. A toast is shown instead, naming a video, an image or
            // a generic scene according to the first media's type.
            if (pos <= 0) {
                int hint = R.string.just_only_one_scene;
                Scene scene = sceneAdapter.getSceneAt(pos);
                if (scene != null) {
                    List<MediaObject> mediaObjects = scene.getAllMedia();
                    if (mediaObjects != null && mediaObjects.size() >= 1) {
                        MediaObject mediaObject = mediaObjects.get(0);
                        MediaType mediaType = mediaObject.getMediaType();
                        if (mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                            hint = R.string.just_only_one_video;
                        } else if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                            hint = R.string.just_only_one_image;
                        }
                    }
                }
                showToast(getString(hint));
                return;
            }

            // currentItem carries the index through to removeScene in the dialog.
            currentItem = pos;
            buildDialog(3).show();
        }

        @Override
        public void onItemClick(int pos, Scene scene) {
            onSceneSelected(pos);
        }


        @Override
        public void onTransitionClick(int pos) {
            // Marks a transition. On the next refreshScenes, a nonzero mark clears the highlight
            // instead of selecting, and selectScene resets it to -1.
            dragIndex = pos;
        }


        @Override
        public boolean isTextScene(int pos) {
            // True only for a scene whose first media carries a VideoOb tag with isExtPic equal to
            // 1; indexes past the end, empty scenes and other tags all give false.
            if (scenes == null) {
                return false;
            }

            if (pos >= scenes.size())
                return false;

            Scene scene = scenes.get(pos);
            if (scene == null || scene.getAllMedia().isEmpty()) {
                return false;
            }
            Object object = scene.getAllMedia().get(0).getTag();
            if (!(object instanceof VideoOb)) {
                return false;
            }
            VideoOb videoOb = (VideoOb) object;
            if (null == videoOb) {
                return false;
            }
            if (videoOb.isExtPic == 1) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PlayerController; any other context throws ClassCastException here.
        this.previewHost = (PlayerController) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so previewHost is already set for this refresh.
        updatePreview();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_part_edit, container, false);
        sceneList = findView(R.id.rvDrag);
        setupList();
        // Selects currentItem, which is 0 on first creation, unless dragIndex marks a transition.
        refreshScenes(currentItem);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Thumbnails are released before the base class is called.
        sceneAdapter.releaseThumbnails();
        super.onDestroyView();
    }
}
