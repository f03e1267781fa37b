/*
 * Singleton holding one VirtualVideo from which snapshot frames are taken. prepareScenes rebuilds
 * that video in the background from the first media of each scene, and setVideo swaps in a given
 * video. Both set busy before the work is queued and clear it when done, and captureSnapshot
 * returns false while busy is set. Both first shut down the ThreadPoolManager singleton,
 * discarding its queued tasks. After release, the next prepareScenes or setVideo creates a new
 * VirtualVideo.
 */
package com.dordavia.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dordavia.listener.OnCompleteListener;

import java.util.List;

public class ThumbnailGenerator {
    private volatile VirtualVideo videoObject;
    private String tag = "ThumbNailDownUtils";
    /**
     * Volatile so a snapshot request on another thread sees the flag set by the caller and cleared
     * by the background task.
     */
    private volatile boolean busy = false;

    private volatile static ThumbnailGenerator instance;

    public static ThumbnailGenerator getInstance() {
        if (null == instance) {
            synchronized (ThumbnailGenerator.class) {
                if (null == instance) {
                    instance = new ThumbnailGenerator();
                }
            }
        }
        return instance;
    }

    private ThumbnailGenerator() {
        ensureVideo();
    }

    private void ensureVideo() {
        if (null == videoObject) {
            videoObject = new VirtualVideo();
        }
    }

    public void prepareScenes(final Context context, final List<Scene> scenes, final OnCompleteListener listener) {
        busy = true;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {

                ThreadPoolManager.getInstance().shutdown();
                ensureVideo();

                // If scenes is null the video is left as it was and only busy is cleared.
                if (null != videoObject && null != scenes) {
                    videoObject.reset();
                    for (int i = 0; i < scenes.size(); i++) {
                        // Each scene is reduced to its first media item, and a scene with no media
                        // adds nothing, so the video may hold fewer scenes than the list. Example:
                        // scenes with 2, 0 and 1 media give a video of two scenes.
                        Scene sceneMain = VirtualVideo.createScene();
                        try {


                            List<MediaObject> list = scenes.get(i).getAllMedia();

                            if (null != list && list.size() > 0) {
                                MediaObject mainMedia = new MediaObject(context, list.get(0).getMediaPath());

                                sceneMain.addMedia(mainMedia);
                                videoObject.addScene(sceneMain);
                            }

                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                busy = false;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });


    }

    public boolean captureSnapshot(final Context context, int time, final Bitmap output, final boolean bLow) {
        // videoObject is read once so a concurrent release or setVideo cannot change the object
        // between the check and the call.
        VirtualVideo current = videoObject;
        if (null == current || busy) {
            return false;
        }
        // time is in milliseconds; the frame is written into output and the library's result is
        // returned.
        return (current.getSnapshot(context, TimeUtils.msToSeconds(time), output, bLow));
    }


    public void release() {
        if (videoObject != null) {
            videoObject.release();
            videoObject = null;
        }
    }

    public void setVideo(final VirtualVideo video) {
        busy = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                ThreadPoolManager.getInstance().shutdown();

                videoObject = video;

                // A null video is replaced by a new empty VirtualVideo.
                ensureVideo();

                busy = false;
            }
        });
    }


}
