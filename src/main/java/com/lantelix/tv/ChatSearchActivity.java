/*
 * Searches other users through a paged HTTP endpoint and opens a one-to-one chat with a chosen
 * result. init wires the search box, list, back button and scroll paging, then loads an empty
 * search; searchUsers posts the text with the lastKey cursor, and handleSearchResponse appends
 * new, deduplicated users for ChatSearchAdapter to show. A tap runs startChatWithUser, which reads
 * the user's group index in Firebase Realtime Database, reuses the group whose recieverId matches
 * the other user or writes a new mirrored one, records it in ChatDatabase and calls openChat to
 * start ChatActivity. The fields chatOpened, chatExists, groupId and lastGroupTimestamp carry that
 * lookup's result between these steps.
 */
package com.lantelix.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSearchActivity extends AppCompatActivity {

    private EditText searchEdit;
    private IOSDialog loadingDialog;
    RecyclerView searchList;

    /**
     * Backing list shared by reference with searchAdapter; it is cleared on a new search and
     * appended to for each page, each time followed by notifyDataSetChanged.
     */
    private List<HomePOJO> users;
    private DatabaseReference database;
    ChatSearchAdapter searchAdapter;


    /**
     * Paging cursor sent with each search and replaced by the server's lastKey after each parsed
     * response; an empty value or the text "null" stops scroll paging.
     */
    private String lastKey = "";

    private ChatDatabase chatDatabase;
    /**
     * Start time of the current chat request in milliseconds, kept as a string; a new group uses
     * it as both members' join value and as readTill.
     */
    private String  currentTime ;
    private boolean groupFound;
    /**
     * Reset to false on each item tap; while it is true, the group lookup callback does nothing.
     */
    private boolean chatOpened = false;
    /**
     * Set when the lookup finds an existing group for the tapped user, which skips creating a new
     * one; reset on each tap.
     */
    private Boolean chatExists = false;
    /**
     * Group id handed to ChatDatabase and ChatActivity: either the matching key under user-groups
     * or the freshly generated UUID.
     */
    private String groupId = "";
    /**
     * Signed-in user id from shared preferences; it stays empty if reading them fails.
     */
    private String myUserId = "";
    /**
     * readTill of the matched group, passed to ChatActivity as "timestamp"; only the found-group
     * path assigns it.
     */
    private long lastGroupTimestamp = 0;
    /**
     * True while a scroll-triggered page request is outstanding, so further scroll events do not
     * send another; cleared on failure or after a parsed response.
     */
    private boolean loadingMore = false;
    private ImageView backButton;
    /**
     * Ids already present in users, used to drop repeats across pages and kept in step with users.
     */
    private List<String> userIds = new ArrayList<>();

    /**
     * Must run after setContentView, because it looks up views from activity_chat_search.
     */
    private void init() {

        try {
            // A failure here is only logged and leaves myUserId empty.
            myUserId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        database = FirebaseDatabase.getInstance().getReference();
        chatDatabase = new ChatDatabase(this);
        // Non-cancelable spinner shown while a search request is in flight; either request
        // callback dismisses it.
        loadingDialog = new IOSDialog.Builder(ChatSearchActivity.this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        users = new ArrayList<>();

        searchEdit = findViewById(R.id.search_edit);

        searchList = findViewById(R.id.searchlist);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new ChatSearchAdapter(users, this, new ChatSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HomePOJO item) {
                try {
                    // Re-reads the user id on every tap, so a value saved after init is the one
                    // used for the chat.
                    myUserId = AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing both flags lets the new lookup run; a chatOpened left true by an
                // earlier tap would make onDataChange skip it.
                chatOpened = false;
                chatExists = false;
                startChatWithUser(item.fb_id,item.username,item.profile_pic);
            }
        });
        searchList.setAdapter(searchAdapter);

        // Any editor action, whatever its action id, starts a fresh search and consumes the event.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                loadingDialog.show();
                // Clearing users and userIds together keeps the duplicate check in
                // handleSearchResponse in step with the visible list.
                users.clear();
                userIds.clear();
                searchAdapter.notifyDataSetChanged();
                // A new search starts from the first page, so the cursor is cleared.
                lastKey = "";
                searchUsers(searchEdit.getText().toString());
                return true;
            }
        });

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                Log.i("scrollCalled", "called");

                // Loads the next page when the last row is visible, no page request is pending and
                // the server returned a usable cursor. Example: with 20 users and lastKey "k20",
                // showing position 19 sends the current search text with "k20"; an empty lastKey
                // or the text "null" stops paging.
                if (!loadingMore && layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() == users.size() - 1
                        && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                    searchUsers(searchEdit.getText().toString());
                    // Set once the request has been handed to searchUsers; later onScrolled calls
                    // are ignored until a request callback clears it.
                    loadingMore = true;
                }
            }
        });
        // Initial empty-text search fills the list as soon as the screen opens.
        loadingDialog.show();
        searchUsers("");
    }


    /**
     * Posts searchText and the current lastKey cursor to SEARCH_USERS_URL, so callers set lastKey
     * first, "" for a first page. Both callbacks dismiss the loading dialog if it is showing;
     * success then parses the page.
     */
    private void searchUsers(String text) {
        try {

            JSONObject body = new JSONObject();
            try {
                body.put("searchText", text);
                body.put("lastKey", lastKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("resp", body.toString());

            ApiRequester.postRequest(this, AppConstants.SEARCH_USERS_URL, body, new ApiCallback() {
                @Override
                public void failure(String error) {
                    Log.d("RESP", error);
                    // Clearing the flag lets a later scroll retry the same page, since lastKey is
                    // unchanged.
                    loadingMore = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void success(String object) {
                    Log.d("==RESP", object);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    handleSearchResponse(object);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds or creates the one-to-one group between myUserId and otherid, then opens it. The read
     * is a single-value event on user-groups/{myUserId}, whose children are group ids mapped to
     * per-user settings.
     */
    private void startChatWithUser(String otherid,String userName,String profilePic) {
        currentTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        Query userref3 = database.child("user-groups").child(myUserId);
        // Drawn before the read so every write for a new group shares one id; it becomes groupId
        // only when no matching group exists.
        String groupId1 = String.valueOf(UUID.randomUUID());
        userref3.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Skips the whole lookup if a chat has already been opened since the last tap
                // reset chatOpened.
                if (!chatOpened) {
                    // Reuse the existing group with this user if there is one, otherwise create a new group
                    if (snapshot.exists()) {
                        for (DataSnapshot dsp : snapshot.getChildren()) {
                            String key = String.valueOf(dsp.getKey());
                            HashMap<String, Object> game = (HashMap<String, Object>) dsp.getValue();
                            // Missing settings get defaults so the toString calls below never
                            // receive null; readTill defaults to the current time.
                            if (!game.containsKey("blockUser")) {
                                game.put("blockUser", false);
                            }
                            if (!game.containsKey("isBlocked")) {
                                game.put("isBlocked", false);
                            }
                            if (!game.containsKey("readTill")) {
                                Calendar calendar = Calendar.getInstance();
                                game.put("readTill", calendar.getTimeInMillis());
                            }
                            if (!game.containsKey("recieverId")) {
                                game.put("recieverId", "");
                            }
                            // Wraps the four settings as strings; readTill is parsed back with
                            // Long.parseLong when the group matches.
                            BlockStatus blockUser = new BlockStatus(
                                    game.get("blockUser").toString(),
                                    Objects.requireNonNull(game.get("isBlocked")).toString(),
                                    game.get("readTill").toString(),
                                    Objects.requireNonNull(game.get("recieverId")).toString());
                            // A group matches when its recieverId equals the tapped user, ignoring
                            // case; the first match wins and ends the loop.
                            if (blockUser.getRecieverId().equalsIgnoreCase(otherid)) {
                                groupFound = true;
                                groupId = key;
                                chatOpened = true;
                                chatExists = true;
                                // readTill may be stored as a number or as a string; either way
                                // its text is parsed, e.g. a stored 5000 becomes "5000" and then
                                // 5000L.
                                lastGroupTimestamp = Long.parseLong(blockUser.getReadTill());
                                openChat(otherid,userName,profilePic,lastGroupTimestamp);
                                break;
                            }
                        }
                        // No child matched, so the same new-group writes as the no-index branch
                        // below run here.
                        if (!chatExists) {
                            // Membership lists both users, each mapped to currentTime, under
                            // groups/{groupId1}/members.
                            DatabaseReference userref4 = database.child("groups")
                                    .child(groupId1)
                                    .child("members");
                            HashMap<String, Object> memberAdd = new HashMap<>();
                            memberAdd.put(myUserId, currentTime);
                            memberAdd.put(otherid, currentTime);
                            userref4.updateChildren(memberAdd);
                            groupId = groupId1;
                            // This user's entry for the new group names the other user as
                            // recieverId and starts unblocked, with readTill set to currentTime.
                            DatabaseReference user5q = database.child("user-groups")
                                    .child(myUserId)
                                    .child(String.valueOf(groupId1));
                            HashMap<String, Object> myUserGroupMap = new HashMap<>();
                            myUserGroupMap.put("blockUser", false);
                            myUserGroupMap.put("isBlocked", false);
                            myUserGroupMap.put("readTill", currentTime);
                            myUserGroupMap.put("recieverId", otherid);
                            user5q.updateChildren(myUserGroupMap);


                            // The other user's entry mirrors this one with recieverId set to
                            // myUserId, so a later lookup from their side finds the same group.
                            DatabaseReference user52q = database.child("user-groups")
                                    .child(otherid)
                                    .child(String.valueOf(groupId1));
                            HashMap<String, Object> recieverMyUserGroupMap = new HashMap<>();
                            recieverMyUserGroupMap.put("blockUser", false);
                            recieverMyUserGroupMap.put("isBlocked", false);
                            recieverMyUserGroupMap.put("readTill", currentTime);
                            recieverMyUserGroupMap.put("recieverId", myUserId);

                            user52q.updateChildren(recieverMyUserGroupMap)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            e.printStackTrace();
                                        }
                                    });

                            // Caches the group locally only when ChatDatabase reports "n" for this
                            // id; the 0, the empty strings and the current time fill the remaining
                            // model fields.
                            if (chatDatabase.groupExists(groupId)
                                    .equalsIgnoreCase("n")) {
                                chatDatabase.insertChatGroup(new ChatGroupModel(
                                        groupId,
                                        AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY,""),
                                        AppConstants.sharedPrefs.getString(AppConstants.USER_NAME_KEY,""),
                                        AppConstants.sharedPrefs.getString(AppConstants.USER_PIC_KEY,""),
                                        otherid,
                                        userName,
                                        profilePic,
                                        (long) 0,
                                        "", "",
                                        Calendar.getInstance().getTimeInMillis(), "", 0
                                ));
                            }
                            // lastGroupTimestamp is not assigned on this path, so openChat gets
                            // the value left by an earlier lookup, 0 if there was none.
                            chatOpened = true;
                            openChat(otherid,userName,profilePic,lastGroupTimestamp);
                        }
                        return;
                    } else {
                        // The user has no group index yet, so a new group is written with the same
                        // three writes as the branch above.
                        DatabaseReference userref2 = database.child("groups")
                                .child(groupId1)
                                .child("members");
                        HashMap<String, Object> memberAdd = new HashMap<>();
                        memberAdd.put(myUserId, currentTime);
                        memberAdd.put(otherid, currentTime);
                        userref2.updateChildren(memberAdd);
                        groupId = groupId1;

                        DatabaseReference user5q = database.child("user-groups")
                                .child(myUserId)
                                .child(String.valueOf(groupId1));
                        HashMap<String, Object> myUserGroupMap = new HashMap<>();
                        myUserGroupMap.put("blockUser", false);
                        myUserGroupMap.put("isBlocked", false);
                        myUserGroupMap.put("readTill", currentTime);
                        myUserGroupMap.put("recieverId", otherid);
                        user5q.updateChildren(myUserGroupMap);


                        DatabaseReference user52q = database.child("user-groups")
                                .child(otherid)
                                .child(String.valueOf(groupId1));
                        HashMap<String, Object> recieverMyUserGroupMap = new HashMap<>();
                        recieverMyUserGroupMap.put("blockUser", false);
                        recieverMyUserGroupMap.put("isBlocked", false);
                        recieverMyUserGroupMap.put("readTill", currentTime);
                        recieverMyUserGroupMap.put("recieverId", myUserId);

                        user52q.updateChildren(recieverMyUserGroupMap)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        e.printStackTrace();
                                    }
                                });

                        if (chatDatabase.groupExists(groupId)
                                .equalsIgnoreCase("n")) {
                            chatDatabase.insertChatGroup(new ChatGroupModel(
                                    groupId,
                                    AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY,""),
                                    AppConstants.sharedPrefs.getString(AppConstants.USER_NAME_KEY,""),
                                    AppConstants.sharedPrefs.getString(AppConstants.USER_PIC_KEY,""),
                                    otherid,
                                    userName,
                                    profilePic,
                                    (long) 0,
                                    "", "",
                                    Calendar.getInstance().getTimeInMillis(), "", 0
                            ));
                        }
                        chatOpened = true;
                        openChat(otherid,userName,profilePic,lastGroupTimestamp);
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read cannot show whether a group already exists, so no group is
                // created and no chat is opened.
                Log.d("TAG", error.getDetails());
                if (error != null) {
                    return;
                }
                DatabaseReference userref2 = database.child("groups")
                        .child(groupId1)
                        .child("members");
                HashMap<String, Object> memberAdd = new HashMap<>();
                memberAdd.put(myUserId, currentTime);
                memberAdd.put(otherid, currentTime);
                userref2.updateChildren(memberAdd);
                groupId = groupId1;


                DatabaseReference user5q = database.child("user-groups")
                        .child(myUserId)
                        .child(String.valueOf(groupId1));
                HashMap<String, Object> myUserGroupMap = new HashMap<>();
                myUserGroupMap.put("blockUser", false);
                myUserGroupMap.put("isBlocked", false);
                myUserGroupMap.put("readTill", currentTime);
                myUserGroupMap.put("recieverId", otherid);

                user5q.updateChildren(myUserGroupMap);


                DatabaseReference user52q = database.child("user-groups")
                        .child(otherid)
                        .child(String.valueOf(groupId1));
                HashMap<String, Object> recieverMyUserGroupMap = new HashMap<>();
                recieverMyUserGroupMap.put("blockUser", false);
                recieverMyUserGroupMap.put("isBlocked", false);
                recieverMyUserGroupMap.put("readTill", currentTime);
                recieverMyUserGroupMap.put("recieverId", myUserId);

                user52q.updateChildren(recieverMyUserGroupMap);

                if (chatDatabase.groupExists(groupId)
                        .equalsIgnoreCase("n")) {
                    chatDatabase.insertChatGroup(new ChatGroupModel(
                            groupId,
                            AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY,""),
                            AppConstants.sharedPrefs.getString(AppConstants.USER_NAME_KEY,""),
                            AppConstants.sharedPrefs.getString(AppConstants.USER_PIC_KEY,""),
                            otherid,
                            userName,
                            profilePic,
                            (long) 0,
                            "", "",
                            Calendar.getInstance().getTimeInMillis(), "", 0
                    ));
                }
                chatOpened = true;
                openChat(otherid,userName,profilePic,lastGroupTimestamp);
            }
        });
    }

    /**
     * Parses one page: stores the next cursor, maps each user object to a HomePOJO and appends
     * only users who are neither the signed-in user nor already listed. Missing fields become ""
     * or false through optString and optBoolean. If the body is not valid JSON, nothing changes
     * and loadingMore stays set.
     */
    private void handleSearchResponse(String object) {
        try {
            JSONObject job = new JSONObject(object);
            // A response without lastKey yields "", which ends scroll paging.
            lastKey = job.optString("lastKey");
            if (job.has("users")) {
                JSONArray jsonArray = job.getJSONArray("users");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject userObject = jsonArray.getJSONObject(i);
                    HomePOJO userPOJO = new HomePOJO();
                    userPOJO.username = userObject.optString("username");
                    userPOJO.first_name = userObject.optString("firstName");
                    userPOJO.last_name = userObject.optString("lastName");
                    userPOJO.fb_id = userObject.optString("userId");
                    userPOJO.profile_pic = userObject.optString("profilePic");
                    userPOJO.bio = userObject.optString("bio");
                    userPOJO.gender = userObject.optString("gender");
                    userPOJO.famous = userObject.optBoolean("famous");
                    userPOJO.followed = userObject.optBoolean("followed");
                    userPOJO.badge = userObject.optString("badge");
                    // Example: if page one listed ids a and b and page two returns b and c, only c
                    // is added.
                    if (!myUserId.equals(userPOJO.fb_id) && !userIds.contains(userPOJO.fb_id)) {
                        userIds.add(userPOJO.fb_id);
                        users.add(userPOJO);
                    }
                }
            }
            // Cleared only after a successful parse; the adapter then redraws the whole list.
            loadingMore = false;
            searchAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that this screen was opened by packing an action JSON into a VideoStats name and
     * handing it to AppHelper.startEventUpload; any exception is only logged.
     */
    private void sendOpenEvent() {
        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId("chat");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "open");
            jsonObject.put("activity", "chat_search");
            jsonObject.put("chat_user_id", "");
            jsonObject.put("chat_str", "");
            jsonObject.put("time_spent", 0);
            videoStats.setName(jsonObject.toString());
            videoStats.setDescription(ChatSearchActivity.class.getSimpleName());
            AppHelper.startEventUpload(this, videoStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes status and the current time under users/{AppConstants.currentUserId} with
     * updateChildren, which leaves other children of that user node as they are.
     */
    private void setOnlineStatus(String status) {
        try {
            DatabaseReference userRef = database.child("users")
                    .child(AppConstants.currentUserId);
            HashMap<String, Object> statusMap = new HashMap<>();
            statusMap.put("status", status);
            statusMap.put("lastOnlineStatusUpdatedAt", System.currentTimeMillis());
            userRef.updateChildren(statusMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Marked inactive on every pause and active again on resume, so the status follows whether
        // this screen is in the foreground.
        setOnlineStatus("inactive");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so each return to this
        // screen sends an open event.
        sendOpenEvent();
        setOnlineStatus("active");
    }

    /**
     * Makes sure a local row exists for groupId, then starts ChatActivity with the other user's
     * id, name and picture, this user's id, the group id and the given timestamp. It reads the
     * groupId field, so startChatWithUser must set that field first.
     */
    public void openChat(String id, String oname, String oimg,long lastGroupTimestamp) {
        try {
            // Same "n" check as in startChatWithUser, so a group cached there is not inserted a
            // second time.
            if (chatDatabase.groupExists(groupId).equalsIgnoreCase("n")) {
                chatDatabase.insertChatGroup(new ChatGroupModel(
                        groupId,
                        AppConstants.sharedPrefs.getString(AppConstants.USER_ID_KEY,""),
                        AppConstants.sharedPrefs.getString(AppConstants.USER_NAME_KEY,""),
                        AppConstants.sharedPrefs.getString(AppConstants.USER_PIC_KEY,""),
                        id,
                        oname,
                        oimg,
                        (long) 0,
                        "", "",
                        Calendar.getInstance().getTimeInMillis(), "", 0
                ));
            }

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("user_id", id);
            intent.putExtra("sender_id", myUserId);
            intent.putExtra("user_name", oname);
            intent.putExtra("user_pic", oimg);
            intent.putExtra("group_id", groupId);
            intent.putExtra("sources", "UserProfileFragment");
            intent.putExtra("timestamp", lastGroupTimestamp);
            // This second "sources" extra replaces the earlier one, so ChatActivity receives
            // "ChatSearchActivity".
            intent.putExtra("sources", "ChatSearchActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
