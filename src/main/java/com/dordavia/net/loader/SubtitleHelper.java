package com.dordavia.net.loader;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dordavia.R;
import com.dordavia.model.FrameInfo;
import com.dordavia.model.MaterialItem;
import com.dordavia.model.bean.FindText;
import com.dordavia.task.loader.CancellableLoader;

import java.util.List;

/**
 * The caption panel's speech recognition: which clips have speech to recognise, and the
 * recognition itself. The recognition service is a network service this build has no access to,
 * so recognize answers with the service's error (stand-in).
 */
public class SubtitleHelper extends CancellableLoader {

    /** Style id of recognised captions. */
    private static final int AI_STYLE_ID = -705793796;

    public interface SearchCallback {
        /** The lines found, or null and the error to show. */
        void onResult(List<FindText.TextInfo> lines, String error);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SearchCallback pending;

    public SubtitleHelper(Context context) {
        this.context = context;
    }

    public static boolean isAiSupported() {
        return true;
    }

    /** Whether a clip is a video with a sound track. */
    public boolean hasSpeech(List<Scene> scenes) {
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && media.isHasAudio()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stand-in: the recognition service can't be reached; the callback hears its error. */
    public void recognize(Context context, List<Scene> scenes, SearchCallback callback) {
        pending = callback;
        main.post(() -> {
            if (pending == callback && !isCanceled()) {
                pending = null;
                callback.onResult(null, context.getString(R.string.auto_server_error));
            }
        });
    }

    /** The callback of a running recognition hears nothing more. */
    public void cancelRecognition() {
        pending = null;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelRecognition();
    }

    /** The plain style of recognised captions: one line of white text low in the frame. */
    public MaterialItem getDefaultStyle(Context context) {
        MaterialItem item = new MaterialItem();
        item.id = AI_STYLE_ID;
        item.downloaded = true;
        item.singleLine = true;
        item.showRect = new RectF(0.1f, 0.7f, 0.9f, 0.8f);
        item.frameArray.put(0, new FrameInfo());
        item.path = "";
        item.setText(context.getString(R.string.sub_hint));
        return item;
    }
}
