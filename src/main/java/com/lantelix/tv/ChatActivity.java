/*
 * Hosts the chat screen by copying the launching intent's extras into a new ChatFragment's
 * arguments and adding it to the chat container.
 */
package com.lantelix.tv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.tv.chat.ChatFragment;

/**
 * The one-to-one chat screen: ChatFragment with the extras it was opened with (user_id, group_id,
 * user_name, user_pic, timestamp).
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // On recreation the fragment manager restores the fragment already added, so a new one is
        // only created on the first launch.
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            Bundle args = new Bundle();
            args.putString("user_id", getIntent().getStringExtra("user_id"));
            args.putString("group_id", getIntent().getStringExtra("group_id"));
            args.putString("user_name", getIntent().getStringExtra("user_name"));
            args.putString("user_pic", getIntent().getStringExtra("user_pic"));
            // A missing timestamp extra arrives as 0.
            args.putLong("timestamp", getIntent().getLongExtra("timestamp", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.chat_container, fragment).commit();
        }
    }
}
