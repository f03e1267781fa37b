/*
 * Builds the inbox in two layers. Rows already kept in ChatDatabase are shown at once, and then a
 * live listener on the user's group list refreshes them from the network. For every group that
 * names a receiver, syncGroup chains two one-off reads: the group's messages, then the other
 * user's record. It writes the row into ChatDatabase and reloads the whole list from there, so the
 * list always shows the database, not the listener. The live listener lasts from onCreateView
 * until onDestroyView; the one-off reads are not removed and check isAdded instead.
 */
package com.lantelix.tv.myMessages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.lantelix.tv.ChatActivity;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.ChatGroupModel;
import com.lantelix.tv.ChatSearchActivity;
import com.lantelix.tv.R;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;

/**
 * The chat inbox: the conversations of user-groups/{me} in the Realtime Database, each with its
 * latest message and the other user's name and picture, kept in ChatDatabase and listed newest
 * first. A tap opens the chat; the pencil finds a user to chat with.
 */
public class MyChatsListFragment extends RootFragment {

    /** Where the inbox was opened from, and what opened it; set before the fragment is made. */
    public static String eventLabel = "";
    public static String pendingQuery = "";

    private final ArrayList<ChatGroupModel> chats = new ArrayList<>();
    private MyMessagesAdapter adapter;
    private ChatDatabase chatDatabase;
    private DatabaseReference database;
    private String myUserId;
    private View rootView;
    private ValueEventListener groupsListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_chats, container, false);
        chatDatabase = new ChatDatabase(getContext());
        database = FirebaseDatabase.getInstance().getReference();
        // Created here if no earlier screen did, since the user id below and the name and picture
        // read inside syncGroup's callbacks all come from these preferences.
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = AppHelper.getPreferences(getContext());
        }
        myUserId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY, "");

        RecyclerView list = rootView.findViewById(R.id.recylerview);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A tap on a row goes to openChat; the anonymous ItemCallback overrides nothing, and the
        // same database reference is handed to the adapter.
        adapter = new MyMessagesAdapter(getContext(), chats, (item, position) -> openChat(item), new MyMessagesAdapter.ItemCallback() {
        }, database);
        list.setAdapter(adapter);

        EditText search = rootView.findViewById(R.id.search_edit);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke hands the whole current text to the adapter's filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rootView.findViewById(R.id.new_chat_btn).setOnClickListener(v ->
                startActivity(new Intent(getContext(), ChatSearchActivity.class)));
        rootView.findViewById(R.id.Goback).setOnClickListener(v -> getHostActivity().onBackPressed());

        // Stored rows appear before any network reply arrives.
        showStoredChats();
        groupsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The listener is called with the whole group list when attached and after any
                // change under it, so every group is synced again each time, not only the one that
                // changed.
                for (DataSnapshot group : snapshot.getChildren()) {
                    Object receiver = group.child("recieverId").getValue();
                    // Groups without a receiver are skipped. The block flag counts as set only
                    // when its text is "true", whether it is stored as a boolean or a string; a
                    // missing flag reads as "null" and so as not blocked.
                    if (receiver != null) syncGroup(group.getKey(), receiver.toString(),
                            "true".equals(String.valueOf(group.child("blockUser").getValue())));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        database.child("user-groups").child(myUserId).addValueEventListener(groupsListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the same listener instance added in onCreateView; without this, the inbox would
        // keep re-syncing every group into the database after its view is gone.
        database.child("user-groups").child(myUserId).removeEventListener(groupsListener);
        super.onDestroyView();
    }

    /** Reads the group's latest message and the other user's record, then stores the row. */
    private void syncGroup(String groupId, String otherUserId, boolean blocked) {
        database.child("messages").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot messages) {
                DataSnapshot last = null;
                // The latest message is the last child in the snapshot's order; a group with no
                // messages never reaches the database, so it is left out of the list.
                for (DataSnapshot message : messages.getChildren()) last = message;
                if (last == null) return;
                String type = String.valueOf(last.child("type").getValue());
                // A text message shows its text; any other type shows its type name in place of a
                // preview.
                String text = type.equals("message") ? String.valueOf(last.child("text").getValue()) : type;
                // The timestamp is read through its text, so it must hold a whole number for
                // parseLong.
                long sentAt = Long.parseLong(String.valueOf(last.child("timestamp").getValue()));
                database.child("users").child(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot user) {
                        // The reads finish asynchronously and may arrive after the fragment has
                        // left its activity; returning here keeps them from writing rows or
                        // touching views then.
                        if (!isAdded()) return;
                        Object name = user.child("username").getValue();
                        Object pic = user.child("profile_pic").getValue();
                        ChatGroupModel row = new ChatGroupModel(groupId, myUserId,
                                AppConstants.sharedPrefs.getString(AppConstants.USER_NAME_KEY, ""),
                                AppConstants.sharedPrefs.getString(AppConstants.USER_PIC_KEY, ""),
                                otherUserId, name == null ? "" : name.toString(), pic == null ? "" : pic.toString(),
                                sentAt, text, "", sentAt, String.valueOf(blocked), 0);
                        // groupExists answers with a string, "n" for a group not stored yet, so
                        // the first sync inserts the row and later syncs overwrite that group's
                        // row.
                        if (chatDatabase.groupExists(groupId).equalsIgnoreCase("n")) {
                            chatDatabase.insertChatGroup(row);
                        } else {
                            chatDatabase.updateChatGroup(row);
                        }
                        // The list is reloaded from the database after each reply, so with several
                        // groups it is rebuilt once per group.
                        showStoredChats();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void showStoredChats() {
        chats.clear();
        chats.addAll(chatDatabase.getChatGroups());
        // Sorted newest first by modified time: rows modified at 200 and 100 end up in that order.
        chats.sort((a, b) -> Long.compare(b.getModifiedAt(), a.getModifiedAt()));
        adapter.notifyDataSetChanged();
        // The empty-state layout shows only while no row is stored.
        rootView.findViewById(R.id.no_data_layout).setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openChat(ChatGroupModel chat) {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("user_id", chat.getToId());
        intent.putExtra("sender_id", myUserId);
        intent.putExtra("user_name", chat.getToName());
        intent.putExtra("user_pic", chat.getToImage());
        intent.putExtra("group_id", chat.getGroupId());
        intent.putExtra("sources", "MyChatsListFragment");
        // The inbox always passes a timestamp of zero.
        intent.putExtra("timestamp", 0L);
        startActivity(intent);
    }
}
