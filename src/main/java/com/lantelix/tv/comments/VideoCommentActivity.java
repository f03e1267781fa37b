package com.lantelix.tv.comments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lantelix.tv.R;
import com.lantelix.tv.bottomsheet.VideoCommentsSheet;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.listeners.CommentActionListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Full-screen comments of one video, opened by the player with {video_id, user_id, sound_id,
 * videomodel, sources}: the comments sheet over it, each posted comment saved under
 * videos/{video_id}/comments, and the video with its new comment count handed back as the result.
 */
public class VideoCommentActivity extends AppCompatActivity implements CommentActionListener {

    private HomePOJO videoModel;
    private String videoId;
    private FirebaseFirestore firestore;
    private int commentCount;
    private final Set<String> savedKeys = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);
        videoModel = (HomePOJO) getIntent().getSerializableExtra("videomodel");
        videoId = getIntent().getStringExtra("video_id");
        firestore = FirebaseFirestore.getInstance();
        try {
            commentCount = Integer.parseInt(videoModel.video_comment_count);
        } catch (NumberFormatException e) {
            // The lists send "null" here; the count then starts from the comments posted now.
            commentCount = 0;
        }
        if (savedInstanceState == null) {
            VideoCommentsSheet.Companion.newInstance(videoModel, this)
                    .show(getSupportFragmentManager(), "Comments");
        }
    }

    @Override
    public void onDialogShown() {
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    public void onCommentPosted(Map<String, Object> commentData, String uniqueKey) {
        // The key is the document id, so a post sent twice writes the same comment once.
        firestore.collection("videos/" + videoId + "/comments").document(uniqueKey)
                .set(commentData)
                .addOnSuccessListener(unused -> {
                    if (savedKeys.add(uniqueKey)) {
                        onCommentSaved();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(VideoCommentActivity.this, "ERROR " + e, Toast.LENGTH_SHORT).show();
                        Log.d("TAG", String.valueOf(e));
                    }
                });
    }

    private void onCommentSaved() {
        commentCount++;
        videoModel.video_comment_count = String.valueOf(commentCount);
        setResult(RESULT_OK, new Intent().putExtra("videomodel", videoModel));
    }

    @Override
    public void onUserProfileClicked(String userId, String source) {
    }
}
