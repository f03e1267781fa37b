/*
 * Opens the video editor screen and starts playing the file at AppConstants.outputVideoPath2 in a
 * VideoView. It also hands the same path, as a Uri, to the timeline view.
 */
package com.lantelix.tv.videoEditor.editor;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;

public class VideoEditorFullActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        // The path comes from a static field, so it must be set before this activity is launched.
        String  mediaFile = AppConstants.outputVideoPath2;
        VideoView videoView=findViewById(R.id.video_loader);
        videoView.setVideoPath( mediaFile);
        videoView.start();
        VideoEditorTimelineView videoEditorTimelineView=findViewById(R.id.timeLineView);
        videoEditorTimelineView.setVideo(Uri.parse(mediaFile));
    }
}
