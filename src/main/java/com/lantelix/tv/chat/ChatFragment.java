/*
 * Runs a one-to-one chat screen backed by Firebase Realtime Database, a local ChatDatabase cache
 * and Firebase Storage. onCreateView reads the other user and the group from the fragment
 * arguments and loads messages newer than the given timestamp once through messageListener. That
 * listener merges them with cached rows into chatEntries, the list the adapter shows, while
 * onCreateView also wires the input, GIF panel, image picker, mic button and block menu. Outgoing
 * text goes through MessageSendTask, which pushes to messages/<groupId>, caches the row and
 * appends it to chatEntries; images and GIFs are pushed to the same node but are not added
 * locally. Typing and block state live under typing_indicator and user-groups, and onDestroy
 * removes both of their listeners.
 */
package com.lantelix.tv.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.Media;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lantelix.tv.BlockStatus;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.ChatNewAdapter;
import com.lantelix.tv.MessageGroupModel;
import com.lantelix.tv.R;
import com.lantelix.tv.chat.Audio.AudioRecorder2;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Uses RootFragment's getHostActivity for the hosting activity; context is only captured in
 * onCreateView, so methods that use it assume the view has already been created.
 */
public class ChatFragment extends RootFragment {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so the four values must stay distinct from each other.
     */
    private static final int PERMISSION_CAMERA = 786;
    private static final int PERMISSION_STORAGE = 788;
    private static final int PERMISSION_STORAGE2 = 789;
    private static final int PERMISSION_AUDIO = 790;

    ImageView sendButton;
    LinearLayout typingIndicator;

    ImageButton alertButton;
    /**
     * These ids and the name are filled in onCreateView from AppConstants.currentUserId and the
     * arguments; they stay empty strings when no arguments are given.
     */
    String currentUserId = "";
    String otherUserId = "";
    String userName = "";
    ImageView profileImage;
    TextView usernameView;
    /**
     * Key of this conversation under messages/ and under user-groups/<user>/, also stored as the
     * group id of every MessageGroupModel built here.
     */
    String groupId;
    /**
     * Picture URL of the other user; onCreateView hands the literal "null" to Picasso when it is
     * empty or null.
     */
    String userPic = "null";
    UUID randomId;
    public Context context;
    ProgressBar progressBar;
    EditText messageInput;
    RecyclerView chatList;

    ImageButton micButton;

    AudioRecorder2 audioRecorder;
    private DatabaseReference databaseRef;
    DatabaseReference userDbRef;

    File binderDirectory;
    private ChatNewAdapter chatAdapter;
    private ChatDatabase localDb;
    /**
     * Lower bound taken from the "timestamp" argument and used both as the Firebase startAt value
     * and as the cutoff for cached rows; nothing in this class advances it after onCreateView.
     */
    long lastTimestamp = 0;


    /**
     * Only its size is read, by the paging check in the scroll listener.
     */
    private List<?> messages = new ArrayList<>();
    /**
     * The list the adapter displays; messageListener rebuilds it, MessageSendTask.onPostExecute
     * appends the sent text and the scroll listener appends fetched rows, all on the main thread.
     */
    private List<MessageGroupModel> chatEntries = new ArrayList<>();
    // variables for blocking a chat user
    private BlockStatus blockStatus;
    /**
     * Mirrors blockUser == "true" on this user's user-groups node; showBlockOptions reads it to
     * offer unblock instead of block.
     */
    boolean isBlocked = false;

    private Query messagesQuery;
    private DatabaseReference secondaryDbRef;

    /**
     * Static, so the token fetched for the other user in onCreateView outlives this instance; it
     * keeps its earlier value when the Users node is absent.
     */
    public static String userToken = "null";
    /**
     * Static copy of otherUserId, set each time onCreateView runs with arguments.
     */
    public static String activeChatUserId = "";

    private List<String> selectedItems = new ArrayList<>();

    private List<?> extraMessages = new ArrayList<>();

    public static String placeholderStatus = "none";

    /**
     * typingRef is rebuilt on every setTypingStatus call, while typingIndicatorRef holds the node
     * typingListener is attached to so onDestroy can detach it.
     */
    private DatabaseReference typingRef, typingIndicatorRef;
    private ValueEventListener typingListener;
    /**
     * Kept together so onDestroy can remove exactly the listener observeBlockStatus attached.
     */
    private DatabaseReference blockStatusRef;
    private ValueEventListener blockStatusListener;

    /**
     * Absolute path of the camera output file, written by createImageFile before the camera starts
     * and read back when request code 1 returns.
     */
    String photoPath;
    StorageReference storageRef;

    LinearLayout gifLayout;
    ImageButton gifButton;
    Gif_Adapter gifAdapter;
    RecyclerView gifList;
    /**
     * Shown when the scroll listener starts a paging fetch.
     */
    IOSDialog loadingDialog;
    LinearLayout giphyAttribution;
    View rootView;


    /**
     * Shows the indicator for the entry keyed otherUserId-currentUserId only when its sender_id is
     * the other user. setTypingStatus writes both direction keys with the typist as sender, so
     * with current user A and other user B, B typing writes B-A with sender B and the indicator
     * appears here. When A types, B-A exists with sender A, and the indicator is left as it was.
     */
    public void listenTypingIndicator() {
        try {
            typingIndicator = (LinearLayout) rootView.findViewById(R.id.typeindicator);

            typingIndicatorRef = FirebaseDatabase.getInstance().getReference().child("typing_indicator");

            // The listener is kept in typingListener for onDestroy; it fires once with the current
            // data and again on any change anywhere under typing_indicator.
            typingIndicatorRef.addValueEventListener(typingListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.child(otherUserId + "-" + currentUserId).exists()) {

                        String suserid = String.valueOf(snapshot.child(otherUserId + "-" + currentUserId).child("sender_id").getValue());


                        if (suserid.equals(otherUserId)) {

                            typingIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hidden only when the entry disappears, which happens once either side
                        // calls setTypingStatus(false) and both keys are removed.
                        typingIndicator.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the permission is already held; otherwise it starts the system request
     * and returns false at once, so the caller skips its action and onRequestPermissionsResult
     * tells the user to tap again.
     */
    public boolean checkAudioPermission() {
        try {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) return true;
            else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_AUDIO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Sends one text message: doInBackground pushes and caches it, and onPostExecute appends it to
     * chatEntries and sends the push notification. It is built with the text and executed with no
     * parameters, so the varargs are ignored and the Bitmap result is always null.
     */
    private class MessageSendTask extends AsyncTask<String, String, Bitmap> {

        String messageText = "";
        MessageGroupModel sentMessage;

        public MessageSendTask(String message) {
            messageText = message;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                HashMap<String, Object> firstUser = new HashMap<>();

                firstUser.put("fromId", currentUserId);
                firstUser.put("blobURL", "");
                firstUser.put("text", messageText);
                // The timestamp is stored as a decimal string of epoch milliseconds, matching the
                // string bounds that loadMessagesSince and the paging fetch pass to startAt.
                firstUser.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                firstUser.put("type", "message");

                // push() generates the child key on the client, so the key is known right away for
                // the cached copy, before the write completes.
                DatabaseReference key = databaseRef.child("messages")
                        .child(groupId).push();

                key.setValue(firstUser, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                    }

                });

                String idforkey = key.getKey();

                // Display time uses a 12-hour clock with an AM/PM marker, so 14:05 is shown as
                // "02:05 PM" in an English locale.
                Date currentDate = new Date(Calendar.getInstance().getTimeInMillis());
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                String reportDate = timeFormat.format(currentDate);


                // Sender fields come from the saved preferences and receiver fields from the
                // arguments, the same shape messageListener builds for messages this user sent.
                MessageGroupModel message = new MessageGroupModel(groupId,
                        idforkey,
                        AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_ID, ""),
                        AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_NAME, ""),
                        AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_PIC, ""),

                        otherUserId,
                        userName,
                        userPic,
                        reportDate,
                        "message",
                        messageText,
                        String.valueOf(Calendar.getInstance().getTimeInMillis())

                );

                localDb.insertMessage(message);
                // Assigned before the listener removal below, so an exception there still leaves
                // the message to be shown by onPostExecute.
                sentMessage = message;

                // With messageListener detached, this push is not delivered through it, and the
                // message reaches the screen only through onPostExecute; if loadMessagesSince
                // never ran, messagesQuery is null and the catch absorbs the error.
                messagesQuery.removeEventListener(messageListener);


            } catch (Exception e) {
                e.printStackTrace();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // sentMessage stays null when the push or cache step threw before it was set; then
            // nothing is added, but the notification is still sent.
            if (sentMessage != null) chatEntries.add(sentMessage);
            chatAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            sendPushNotification(getHostActivity(), AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_NAME, ""),
                    messageText, AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_PIC, ""), groupId, otherUserId, currentUserId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the query for messages whose timestamp is at or after x, compared as strings, and
     * attaches messageListener; the listener detaches itself on its first callback, so this is a
     * one-time load.
     */
    private void loadMessagesSince(long x) {
        try {
            messagesQuery = databaseRef.child("messages")
                    .child(groupId).startAt(String.valueOf(x), "timestamp").orderByChild("timestamp");


            messagesQuery.addValueEventListener(messageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On its first callback it detaches itself and replaces chatEntries with cached rows newer
     * than lastTimestamp, then appends and caches each remote message when the snapshot is not
     * empty. Firebase delivers the callback on the main thread, so touching chatEntries and the
     * views here runs on that thread.
     */
    ValueEventListener messageListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            try {
                // When the query matches nothing, only the cached rows are loaded into
                // chatEntries.
                if (snapshot.getValue() == null) {
                    messagesQuery.removeEventListener(messageListener);
                    chatEntries.clear();
                    ArrayList<MessageGroupModel> storedMessages = localDb.getMessages(lastTimestamp, groupId);
                    chatEntries.addAll(storedMessages);
                    progressBar.setVisibility(View.GONE);


                } else {
                    messagesQuery.removeEventListener(messageListener);
                    if (snapshot.exists()) {
                        chatEntries.clear();
                        ArrayList<MessageGroupModel> storedMessages = localDb.getMessages(lastTimestamp, groupId);
                        chatEntries.addAll(storedMessages);
                        for (DataSnapshot ds : snapshot.getChildren()) {

                            // Each child needs fromId, text, type and timestamp; a missing one
                            // makes getValue() null, toString throws, and the outer catch ends the
                            // loop, keeping the entries added so far without notifying the
                            // adapter.
                            String fromid = ds.child("fromId").getValue().toString();
                            String text = ds.child("text").getValue().toString();
                            String type = ds.child("type").getValue().toString();
                            String timestamp = ds.child("timestamp").getValue().toString();
                            Date currentDate = new Date(Long.parseLong(ds.child("timestamp").getValue().toString()));
                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                            String reportDate = timeFormat.format(currentDate);

                            String blobURL;
                            // Only "images" and "gif" messages use blobURL; for them the model's
                            // content field holds the URL, for every other type it holds the text.
                            if (type.equalsIgnoreCase("images") || type.equalsIgnoreCase("gif")) {
                                blobURL = ds.child("blobURL").getValue().toString();
                            } else {
                                blobURL = null;
                            }

                            String from, fromname, fromimage, to, toname, toimage;
                            // The side is chosen by comparing fromId with currentUserId, ignoring
                            // case; any other id is treated as the other user, since the chat has
                            // two parties.
                            if (fromid.equalsIgnoreCase(currentUserId)) {
                                from = currentUserId;
                                fromname = AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_NAME, "");
                                fromimage = AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_PIC, "");
                                to = otherUserId;
                                toname = userName;
                                toimage = userPic;
                            } else {
                                from = otherUserId;
                                fromname = userName;
                                fromimage = userPic;
                                to = currentUserId;
                                toname = AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_NAME, "");
                                toimage = AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_PIC, "");
                            }


                            MessageGroupModel message = new MessageGroupModel(groupId,
                                    ds.getKey(),
                                    from,
                                    fromname,
                                    fromimage,
                                    to,
                                    toname,
                                    toimage,
                                    reportDate,
                                    type,
                                    blobURL != null ? blobURL : text,
                                    timestamp

                            );

                            // Writing every remote row to the cache lets later loads read it back
                            // through getMessages.
                            localDb.insertMessage(message);
                            chatEntries.add(message);

                        }
                        chatAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        localDb.touchGroupTimestamp(groupId);

                    } else {

                        progressBar.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Detaches the listener and shows the error text as a toast.
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            try {

                Log.d("TAG", error.getDetails());
                messagesQuery.removeEventListener(this);
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Keeps a live listener on user-groups/<currentUserId>/<groupId>. After A blocks B, A's node
     * has blockUser true and isBlocked false, so A's screen hides the input and shows the block
     * layout. B's node has isBlocked true, which B's send button checks before it sends.
     */
    private void observeBlockStatus() {
        blockStatusRef = databaseRef.child("user-groups")
                .child(currentUserId)
                .child(groupId);
        blockStatusRef.addValueEventListener(blockStatusListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            try {
                                // All four keys must be present; a missing one throws on toString,
                                // the catch logs it, and blockStatus and the layout keep their
                                // previous state. Values are read through toString, so the
                                // booleans written by blockUser compare as "true" or "false".
                                HashMap<String, Object> user = (HashMap<String, Object>) snapshot.getValue();
                                blockStatus = new BlockStatus(
                                        user.get("blockUser").toString(),
                                        user.get("isBlocked").toString(),
                                        user.get("readTill").toString(),
                                        user.get("recieverId").toString()
                                );

                                if (blockStatus.getBlockUser().equalsIgnoreCase("true")) {
                                    isBlocked = true;
                                    rootView.findViewById(R.id.writechatlayout).setVisibility(View.INVISIBLE);
                                    rootView.findViewById(R.id.tv_layoutblockuser).setVisibility(View.VISIBLE);
                                } else {
                                    isBlocked = false;
                                    rootView.findViewById(R.id.writechatlayout).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.tv_layoutblockuser).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With no node for this user and group, only the progress bar is
                            // hidden and the block state stays as it was.
                            progressBar.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d("TAG", error.getDetails());
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Offers unblock or block depending on isBlocked, followed by cancel.
     */
    private void showBlockOptions() {
        try {
            final CharSequence[] items;
            if (isBlocked)
                items = new CharSequence[]{getResources().getString(R.string.unblockuser), getResources().getString(R.string.cancel)};
            else
                items = new CharSequence[]{getResources().getString(R.string.blockuser), getResources().getString(R.string.cancel)};

            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
            builder.setTitle(null);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (items[item].equals("Block this User")) {
                        blockUser();
                    } else if (items[item].equals("Unblock this User")) {
                        unblockUser();
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as checkAudioPermission, for read access under PERMISSION_STORAGE2; a failing
     * requestPermissions is rethrown to the outer catch, which also ends in false.
     */
    private boolean checkStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(getHostActivity().getApplicationContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) return true;
            else {
                try {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE2);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Same contract as checkAudioPermission, for the camera under PERMISSION_CAMERA.
     */
    private boolean checkCameraPermission() {
        try {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) return true;
            else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Same contract as checkAudioPermission, for write access under PERMISSION_STORAGE.
     */
    private boolean checkWriteStoragePermission() {
        try {
            if (ContextCompat.checkSelfPermission(getHostActivity().getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) return true;
            else {
                try {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss stamp, an underscore and random characters added by createTempFile. If that
     * directory is unavailable and null is returned, createTempFile uses the system temp directory
     * instead.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        File storageDir = getHostActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // photoPath must be set before the camera starts, because onActivityResult reads the photo
        // back from it.
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reached only from the long-click handler, and only for messages whose fromId equals
     * currentUserId.
     */
    private void showDeleteDialog(final MessageGroupModel messageModel) {
        final CharSequence[] items = {"Delete this message", "Cancel"};

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Delete this message")) {
                    // deleting is not handled here
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    /**
     * Starts the camera only if some activity handles ACTION_IMAGE_CAPTURE and the output file was
     * created; the camera writes into that file through a content Uri, and the result returns with
     * request code 1.
     */
    private void dispatchTakePhoto() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getHostActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {

                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match the FileProvider declared for this package;
                    // otherwise getUriForFile throws and the outer catch ends the attempt.
                    Uri photoURI = FileProvider.getUriForFile(
                            context.getApplicationContext(),
                            getHostActivity().getPackageName() + ".fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Calling startActivityForResult on the fragment routes the result back to
                    // this fragment's onActivityResult.
                    startActivityForResult(takePictureIntent, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera and gallery each start only when their permission check returns true; gallery picks
     * use request code 2.
     */
    private void showAttachmentDialog() {
        try {
            final CharSequence[] items = {getResources().getString(R.string.takephotos), getResources().getString(R.string.choosefromgallery), getResources().getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
            builder.setTitle(getResources().getString(R.string.addphoto));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Take Photo")) {
                        if (checkCameraPermission())
                            dispatchTakePhoto();
                    } else if (items[item].equals("Choose from Gallery")) {

                        if (checkStoragePermission()) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                        }
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and independent of fragment state: builds a JSON body with title, message, icon, both
     * ids and action_type "message" and posts it to AppConstants.SEND_NOTIFICATION through
     * ApiRequester with no callback. A JSONException leaves later fields out, but the post is
     * still made.
     */
    public static void sendPushNotification(Activity activity, String title, String message, String icon, String actionId, String receiverid, String senderid) {

        JSONObject notiRequest = new JSONObject();
        try {
            notiRequest.put("title", title);
            notiRequest.put("message", message);
            notiRequest.put("icon", icon);
            notiRequest.put("senderid", senderid);
            notiRequest.put("receiverid", receiverid);
            notiRequest.put("action_type", "message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequester.postWithAuth(activity, AppConstants.SEND_NOTIFICATION, notiRequest, null);
    }

    /**
     * Uploads the file to Storage under messages/<auth uid>/<constant
     * segment>/<millis>.<extension>; on success it fetches the download URL and pushes an "images"
     * message whose blobURL is that URL. A failed upload shows a toast, and a null current user
     * throws before the upload and is caught.
     */
    public void uploadImage(Uri filePath) {

        try {


            StorageReference ref = storageRef.child("messages")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("OZc7cAnhGPWgk9mqOLJ1Ze7OCfk2")
                    .child(System.currentTimeMillis() + "." + getFileExtension(filePath));
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Get a URL to the uploaded content
                            try {
                                taskSnapshot.getBytesTransferred();

                                Task<Uri> downloadUri = taskSnapshot.getStorage().getDownloadUrl();
                                // busy-wait until the download URL task has completed
                                while (true) {
                                    if (downloadUri.isComplete()) {
                                        break;
                                    }
                                }
                                // getResult throws if the URL task failed; the catch below then
                                // drops the message.
                                Uri url = downloadUri.getResult();


                                HashMap<String, Object> firstUser = new HashMap<>();

                                firstUser.put("fromId", currentUserId);
                                firstUser.put("blobURL", url.toString());
                                firstUser.put("text", "");
                                firstUser.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                                firstUser.put("type", "images");

                                // Unlike text, the image message is neither cached nor added to
                                // chatEntries here.
                                databaseRef.child("messages")
                                        .child(groupId)
                                        .push()
                                        .updateChildren(firstUser);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the resolver's MIME type to an extension, for example image/png to png; returns null
     * when the type is unknown or absent.
     */
    public String getFileExtension(Uri uri) {
        ContentResolver cR = getHostActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Reads the DATA column for the Uri and returns "Not found" when the cursor is null, has no
     * rows or holds a null value; getColumnIndexOrThrow throws if the column does not exist.
     */
    public String getRealPathFromUri(Uri imageUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
            }
            cursor.close();
        }
        return path == null ? "Not found" : path;
    }

    /**
     * Writes both sides of a block with two separate updateChildren merges: the blocker's node
     * gets blockUser true and isBlocked false, the other user's node the inverse. Both record the
     * current time as readTill and the opposite party as recieverId.
     */
    public void blockUser() {
        try {
            HashMap<String, Object> blockedUserUpdates = new HashMap<>();

            blockedUserUpdates.put("blockUser", true);
            blockedUserUpdates.put("isBlocked", false);
            blockedUserUpdates.put("readTill", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            blockedUserUpdates.put("recieverId", otherUserId);
            databaseRef.child("user-groups")
                    .child(currentUserId)
                    .child(groupId)
                    .updateChildren(blockedUserUpdates);


            HashMap<String, Object> blockingUserUpdates = new HashMap<>();

            blockingUserUpdates.put("blockUser", false);
            blockingUserUpdates.put("isBlocked", true);
            blockingUserUpdates.put("readTill", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            blockingUserUpdates.put("recieverId", currentUserId);
            databaseRef.child("user-groups")
                    .child(otherUserId)
                    .child(groupId)
                    .updateChildren(blockingUserUpdates);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Giphy client built with AppConstants.GIPHY_API_KEY when the fragment object is created.
     */
    com.giphy.sdk.core.network.api.GPHApi giphyClient = new com.giphy.sdk.core.network.api.GPHApiClient(AppConstants.GIPHY_API_KEY);
    /**
     * Shared with gifAdapter by reference, so it is cleared and refilled in place and the adapter
     * is notified rather than replaced.
     */
    final ArrayList<String> gifUrls = new ArrayList<>();

    /**
     * Replaces gifUrls with the ids of the search results and scrolls back to the first one. A
     * null response leaves the current list unchanged, and a response with no data only logs.
     */
    public void searchGifs(String query) {


        giphyClient.search(query,
                com.giphy.sdk.core.models.enums.MediaType.gif, null, null, null, null, new com.giphy.sdk.core.network.api.CompletionHandler<com.giphy.sdk.core.network.response.ListMediaResponse>() {

                    @Override
                    public void onComplete(com.giphy.sdk.core.network.response.ListMediaResponse t, Throwable e) {
                        if (t != null) {
                            if (t.getData() != null) {
                                // Request executed successfully
                                gifUrls.clear();

                                for (Media media : t.getData()) {
                                    String s = media.getId();
                                    gifUrls.add(s);
                                    // The adapter is notified after each added id, not once at the
                                    // end.
                                    gifAdapter.notifyDataSetChanged();

                                }
                                gifList.smoothScrollToPosition(0);

                            } else {
                                Log.e("giphy error", "No results found");
                            }
                        }

                    }
                });
    }

    /**
     * Binds a new Gif_Adapter to the shared gifUrls on every call, so opening the panel empties
     * the list until the trending results arrive; those results are appended and the adapter
     * notified once.
     */
    public void loadTrendingGifs() {
        try {
            gifUrls.clear();
            gifList = rootView.findViewById(R.id.gif_recylerview);
            gifList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            gifAdapter
                    = new Gif_Adapter(context, gifUrls, new Gif_Adapter.OnGifClickListener() {
                @Override
                public void onGifClick(String url) {
                    // The clicked item's string is sent as the gif message's blobURL, then the
                    // panel closes.
                    sendGifMessage(url);
                    hideGifPanel();

                }
            });
            gifList.setAdapter(gifAdapter);
            giphyClient.trending(com.giphy.sdk.core.models.enums.MediaType.gif, null, null, null, new com.giphy.sdk.core.network.api.CompletionHandler<com.giphy.sdk.core.network.response.ListMediaResponse>() {

                @Override
                public void onComplete(com.giphy.sdk.core.network.response.ListMediaResponse t, Throwable e) {
                    if (t != null) {
                        if (t.getData() != null) {
                            // Request executed successfully
                            for (Media media : t.getData()) {
                                String s = media.getId();
                                gifUrls.add(s);

                            }
                            gifAdapter.notifyDataSetChanged();


                        } else {
                            Log.e("giphy error", "No results found");
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the input into search mode; because the send handler checks gifLayout visibility, a
     * tap on send now runs searchGifs instead of sending.
     */
    public void showGifPanel() {
        try {
            messageInput.setHint("Search Gifs");
            gifButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gif_image));
            gifLayout.setVisibility(View.VISIBLE);
            sendButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_search));

            // Slides up from one full root-view height below into place over 700 ms; setFillAfter
            // keeps the final position once the animation ends.
            TranslateAnimation gifAnimation = new TranslateAnimation(0, 0, rootView.getHeight(), 0);
            gifAnimation.setDuration(700);
            gifAnimation.setFillAfter(true);
            gifLayout.startAnimation(gifAnimation);
            giphyAttribution.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the input, restores the hint and icons and slides the panel down. gifLayout becomes
     * INVISIBLE only when the animation ends, so for those 700 ms the send button still treats the
     * panel as open.
     */
    public void hideGifPanel() {
        try {

            messageInput.setHint(getResources().getString(R.string.typeyourmsghere));
            messageInput.setText("");
            gifButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_gif_image_gray));
            sendButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_send));

            TranslateAnimation gifAnimation = new TranslateAnimation(0, 0, 0, rootView.getHeight());
            gifAnimation.setDuration(700);
            gifAnimation.setFillAfter(true);
            gifAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    giphyAttribution.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    gifLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            gifLayout.startAnimation(gifAnimation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes or removes both typing_indicator keys, currentUserId-otherUserId first and the
     * reverse key only after that write succeeds. Both hold the same sender_id and receiver_id; A
     * typing to B writes A-B and B-A, each with sender A. The text watcher calls this on every
     * change, so each keystroke issues these writes.
     */
    public void setTypingStatus(boolean typeStatus) {
        try {
            DatabaseReference userTyping;


            if (typeStatus == true) {

                HashMap<String, String> ttyping = new HashMap<>();
                ttyping.put("receiver_id", otherUserId);
                ttyping.put("sender_id", currentUserId);


                typingRef = FirebaseDatabase.getInstance().getReference().child("typing_indicator");
                userTyping = typingRef.child(currentUserId + "-" + otherUserId);

                userTyping.setValue(ttyping).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        typingRef.child(otherUserId + "-" + currentUserId).setValue(ttyping).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {

                            }
                        });
                    }
                });

            } else {
                typingRef = FirebaseDatabase.getInstance().getReference().child("typing_indicator");
                userTyping = typingRef.child(currentUserId + "-" + otherUserId);

                // Removal chains on completion rather than success, so the reverse key is removed
                // even if the first removal fails.
                userTyping.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        typingRef.child(otherUserId + "-" + currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets blockUser and isBlocked to false on both users' nodes, refreshing readTill and pointing
     * recieverId at the opposite party; the live block listener then shows the input again.
     */
    public void unblockUser() {
        try {
            HashMap<String, Object> blockedUserUpdates = new HashMap<>();

            blockedUserUpdates.put("blockUser", false);
            blockedUserUpdates.put("isBlocked", false);
            blockedUserUpdates.put("readTill", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            blockedUserUpdates.put("recieverId", otherUserId);
            databaseRef.child("user-groups")
                    .child(currentUserId)
                    .child(groupId)
                    .updateChildren(blockedUserUpdates);


            HashMap<String, Object> blockingUserUpdates = new HashMap<>();

            blockingUserUpdates.put("blockUser", false);
            blockingUserUpdates.put("isBlocked", false);
            blockingUserUpdates.put("readTill", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            blockingUserUpdates.put("recieverId", currentUserId);
            databaseRef.child("user-groups")
                    .child(otherUserId)
                    .child(groupId)
                    .updateChildren(blockingUserUpdates);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes a "gif" message whose blobURL holds the given string; it is neither cached nor added
     * to chatEntries here.
     */
    public void sendGifMessage(String url) {
        try {
            HashMap<String, Object> firstUser = new HashMap<>();

            firstUser.put("fromId", currentUserId);
            firstUser.put("blobURL", url);
            firstUser.put("text", "");
            firstUser.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            firstUser.put("type", "gif");

            databaseRef.child("messages")
                    .child(groupId)
                    .push()
                    .updateChildren(firstUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the camera (1) and gallery (2) results only when resultCode is RESULT_OK, so a
     * cancelled capture or pick does nothing; both paths end in uploadImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (requestCode == 1) {
                        try {
                            ExifInterface ei = null;
                            Matrix matrix = new Matrix();

                            try {

                                // Reads the EXIF orientation of the captured file; 90, 180 and 270
                                // set a matching rotation, and any other value or a read error
                                // leaves the matrix as identity.
                                ei = new ExifInterface(photoPath);
                                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                switch (orientation) {

                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        matrix.postRotate(90);
                                        break;

                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        matrix.postRotate(180);
                                        break;

                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        matrix.postRotate(270);
                                        break;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            InputStream inputStream = null;
                            Uri uri = Uri.fromFile(new File(photoPath));
                            File compressedImageFile = new File(photoPath);
                            try {
                                inputStream = getHostActivity().getContentResolver().openInputStream(uri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (inputStream != null) inputStream.close();


                            uploadImage(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (requestCode == 2) {
                        try {
                            // If data is null, getData throws and the catch skips the upload.
                            Uri selectedImage = data.getData();

                            InputStream imageStream = null;
                            try {
                                imageStream = getHostActivity().getContentResolver().openInputStream(selectedImage);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                            if (imageStream != null) imageStream.close();
                            if (yourSelectedImage != null) yourSelectedImage.recycle();

                            // A "Not found" path makes ExifInterface throw an IOException, which
                            // is caught; the API check limits this read to Android N (API 24) and
                            // later.
                            String picturePath = getRealPathFromUri(selectedImage);
                            Matrix matrix = new Matrix();
                            ExifInterface ei = null;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


                                try {

                                    ei = new ExifInterface(picturePath);

                                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                    switch (orientation) {

                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            matrix.postRotate(90);
                                            break;

                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            matrix.postRotate(180);
                                            break;

                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            matrix.postRotate(270);
                                            break;
                                    }


                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The picker's content Uri is uploaded directly, not the resolved file
                            // path.
                            uploadImage(selectedImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Order matters here: the Firebase references, context and localDb are set before
     * loadMessagesSince and observeBlockStatus use them. chatAdapter and progressBar are assigned
     * later in this method, which works because Firebase callbacks are posted to the main thread
     * and run only after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.activity_user_chat, container, false);
            databaseRef = FirebaseDatabase.getInstance().getReference();
            // ADJUST_PAN shifts the window so the focused input stays visible when the keyboard
            // opens, instead of resizing the layout.
            getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            storageRef = FirebaseStorage.getInstance().getReference();
            context = getContext();
            localDb = new ChatDatabase(context);
            randomId = UUID.randomUUID();
            binderDirectory = new File(Environment.getExternalStorageDirectory() + "/Binder/");
            userDbRef = FirebaseDatabase.getInstance().getReference();
            secondaryDbRef = FirebaseDatabase.getInstance().getReference();
            messageInput = rootView.findViewById(R.id.msgedittext);
            usernameView = rootView.findViewById(R.id.username);
            profileImage = rootView.findViewById(R.id.profileimage);


            // Without arguments the ids stay empty, groupId stays null and no message, block or
            // token listener is attached, yet the views below are still wired.
            Bundle data = getArguments();
            if (data != null) {
                currentUserId = AppConstants.currentUserId;
                otherUserId = data.getString("user_id");
                groupId = data.getString("group_id");
                userName = data.getString("user_name");
                userPic = data.getString("user_pic");

                usernameView.setText(userName);

                activeChatUserId = otherUserId;

                lastTimestamp = data.getLong("timestamp");
                loadMessagesSince(lastTimestamp);

                observeBlockStatus();

                // An empty or null userPic is replaced by the string "null" before loading; the
                // image is resized to 100x100 and shows the placeholder until it loads.
                Picasso.get().load(TextUtils.isEmpty(userPic) ? "null" : userPic).resize(100, 100).placeholder(R.drawable.profile_image_placeholder).into(profileImage);

                // The recorder receives the input field, both database references and both
                // parties' details; the mic button's touch listener below drives it.
                audioRecorder = new AudioRecorder2(context, messageInput, userDbRef, secondaryDbRef, currentUserId, otherUserId, userName, userPic);

                // One-time read of the other user's token; a missing "token" child makes toString
                // throw inside this callback.
                userDbRef.child("Users").child(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists())
                            userToken = snapshot.child("token").getValue().toString();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


            }
            progressBar = rootView.findViewById(R.id.progress_bar);
            loadingDialog = new IOSDialog.Builder(context)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();

            chatList = rootView.findViewById(R.id.chatlist);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Stacking from the end fills the list from the bottom, so the newest entries at the
            // end of chatEntries sit next to the input.
            layoutManager.setStackFromEnd(true);
            chatList.setLayoutManager(layoutManager);
            chatList.setHasFixedSize(false);


            // Long presses on a text, image or audio bubble open the delete dialog only when the
            // message's fromId is the current user.
            chatAdapter = new ChatNewAdapter(chatEntries, currentUserId, context, new ChatNewAdapter.OnMessageClickListener() {
                @Override
                public void onClick2(MessageGroupModel message, View v) {
                    if (message.getType().equals("images")) {
                    } else if (message.getType().equals("gif")) {
                    }
                }
            }, new ChatNewAdapter.OnMessageLongClickListener() {
                @Override
                public void onLongClick2(MessageGroupModel message, View v) {
                    if (v.getId() == R.id.msgtxt) {
                        if (currentUserId.equals(message.getFromId())) {

                            showDeleteDialog(message);
                        }
                    } else if (v.getId() == R.id.chatimage) {
                        if (currentUserId.equals(message.getFromId())) {

                            showDeleteDialog(message);
                        }
                    } else if (v.getId() == R.id.audio_bubble) {
                        if (currentUserId.equals(message.getFromId())) {

                            showDeleteDialog(message);
                        }
                    }
                }
            });
            chatList.setAdapter(chatAdapter);

            // Paging trigger: a drag must start first, then reaching a fully visible first item
            // while messages holds more than nine entries fetches messages from lastTimestamp
            // once.
            chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean userScrolled;
                int firstVisiblePosition;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so only finger drags arm the
                    // trigger, not flings or programmatic scrolls.
                    if (newState == 1) {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (userScrolled && firstVisiblePosition == 0 && messages.size() > 9) {
                        // Reset before the fetch, so another drag is needed before the next fetch.
                        userScrolled = false;
                        loadingDialog.show();
                        databaseRef.child("messages")
                                .child(groupId)
                                .startAt(String.valueOf(lastTimestamp), "timestamp")
                                .orderByChild("timestamp")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {

                                        // Rows are built as in messageListener but are not cached,
                                        // and they are appended to the end of chatEntries.
                                        for (DataSnapshot ds : snapshot.getChildren()) {

                                            String fromid = ds.child("fromId").getValue().toString();
                                            String text = ds.child("text").getValue().toString();
                                            String type = ds.child("type").getValue().toString();
                                            String timestamp = ds.child("timestamp").getValue().toString();
                                            Date currentDate = new Date(Long.parseLong(ds.child("timestamp").getValue().toString()));
                                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                                            String reportDate = timeFormat.format(currentDate);

                                            String blobURL;
                                            if (type.equalsIgnoreCase("images") || type.equalsIgnoreCase("gif")) {
                                                blobURL = ds.child("blobURL").getValue().toString();
                                            } else {
                                                blobURL = null;
                                            }


                                            boolean fromMe = fromid.equalsIgnoreCase(currentUserId);
                                            MessageGroupModel message = new MessageGroupModel(groupId,
                                                    ds.getKey(),
                                                    fromMe ? currentUserId : otherUserId,
                                                    fromMe ? AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_NAME, "") : userName,
                                                    fromMe ? AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_PIC, "") : userPic,
                                                    fromMe ? otherUserId : currentUserId,
                                                    fromMe ? userName : AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_NAME, ""),
                                                    fromMe ? userPic : AppConstants.sharedPreferences.getString(AppConstants.PREF_USER_PIC, ""),
                                                    reportDate,
                                                    type,
                                                    blobURL != null ? blobURL : text,
                                                    timestamp

                                            );

                                            chatEntries.add(message);

                                        }
                                        chatAdapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                        chatList.scrollToPosition(chatEntries.size());
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                    }
                }
            });


            giphyAttribution = rootView.findViewById(R.id.giphyattribution);


            gifLayout = rootView.findViewById(R.id.gif_layout);


            sendButton = rootView.findViewById(R.id.sendbtn);
            // With text present, an open GIF panel turns the tap into a search. Otherwise the text
            // is sent unless this user's node has isBlocked "true", and the input is cleared in
            // both cases, so a blocked user's text is dropped.
            sendButton.setOnClickListener((View v) -> {

                if (!TextUtils.isEmpty(messageInput.getText().toString())) {


                    if (gifLayout.getVisibility() == View.VISIBLE) {

                        searchGifs(messageInput.getText().toString());
                    } else {
                        if (blockStatus == null || !blockStatus.getIsBlocked().equalsIgnoreCase("true"))
                            new MessageSendTask(messageInput.getText().toString()).execute();

                        messageInput.setText(null);
                    }
                }
            });


            View uploadImageButton = rootView.findViewById(R.id.uploadimagebtn);

            uploadImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachmentDialog();
                }
            });
            gifButton = rootView.findViewById(R.id.upload_gif_btn);
            // Toggles the panel; opening it also reloads the trending list.
            gifButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (gifLayout.getVisibility() == View.VISIBLE) {
                        hideGifPanel();
                    } else {
                        showGifPanel();
                        loadTrendingGifs();
                    }

                }
            });


            rootView.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before leaving so it does not stay open over the
                    // previous screen.
                    AppHelper.hideKeyboard(getHostActivity());
                    getHostActivity().onBackPressed();
                }
            });

            messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Losing focus clears both typing keys even if text remains in the input.
                    if (!hasFocus) {

                        setTypingStatus(false);
                    }

                }
            });

            messageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of new characters in the changed span: typing one letter
                    // gives 1 and sets typing, while a pure deletion gives 0 and clears it.
                    if (count == 0) {
                        setTypingStatus(false);
                    } else {
                        setTypingStatus(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            micButton = rootView.findViewById(R.id.mic_btn);
            // A one-element array lets the anonymous touch listener update the press time.
            long[] time = {System.currentTimeMillis()};
            micButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // Recording starts only when both permissions are already held; because of
                        // &&, write access is requested only after audio access is granted.
                        if (checkAudioPermission() && checkWriteStoragePermission()) {
                            time[0] = System.currentTimeMillis();
                            audioRecorder.startRecording("start");
                            Toast.makeText(context, "Recording...", Toast.LENGTH_SHORT).show();
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                        // recordings shorter than four seconds are discarded
                        if (time[0] + 4000 > System.currentTimeMillis()) {
                            // Pressing at t and releasing at t+2500 ms gives t+4000 > t+2500, so
                            // the recording is cancelled; releasing at t+4500 ms stops and keeps
                            // it.
                            audioRecorder.cancelRecording();
                            Toast.makeText(context, "Hold Mic Button to Record", Toast.LENGTH_SHORT).show();
                        } else {
                            audioRecorder.stopRecording();
                            Toast.makeText(context, "Stop Recording...", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the button's other touch
                    // handling still runs.
                    return false;
                }
            });

            // Called after the views above exist, since its callback changes the indicator layout.
            listenTypingIndicator();
            alertButton = rootView.findViewById(R.id.alert_btn);

            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBlockOptions();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Detaches the typing and block listeners, each only if it was attached; messageListener
     * already detached itself on its first callback.
     */
    @Override
    public void onDestroy() {
        if (typingIndicatorRef != null && typingListener != null) typingIndicatorRef.removeEventListener(typingListener);
        if (blockStatusRef != null && blockStatusListener != null) blockStatusRef.removeEventListener(blockStatusListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The action that led to a request is not retried: a grant shows a tap-again toast and a
     * denial logs an analytics event, with a toast too for the camera. grantResults[0] throws on
     * an empty array, and the catch absorbs it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            switch (requestCode) {

                case PERMISSION_CAMERA: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(context, getResources().getString(R.string.tapagain), Toast.LENGTH_SHORT).show();
                    } else {
                        AppHelper.logAnalyticsEvent("PermissionDenied", "", "Camera", "", AppConstants.userId, "", "ChatActivity", "", "", "", "", "", "", "", false);

                        Toast.makeText(context, getResources().getString(R.string.camerapermissiondenied), Toast.LENGTH_LONG).show();
                    }
                    // return and break both end the switch here, with the same effect.
                    return;
                }
                case PERMISSION_STORAGE2: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, "Tap again", Toast.LENGTH_SHORT).show();
                    } else {
                        AppHelper.logAnalyticsEvent("PermissionDenied", "", "Storage", "", AppConstants.userId, "", "ChatFragment", "", "", "", "", "", "", "", false);
                    }
                    break;
                }
                case PERMISSION_STORAGE: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, getResources().getString(R.string.tapagain), Toast.LENGTH_SHORT).show();
                    } else {
                        AppHelper.logAnalyticsEvent("PermissionDenied", "", "Storage", "", AppConstants.userId, "", "ChatFragment", "", "", "", "", "", "", "", false);
                    }
                    break;
                }
                case PERMISSION_AUDIO: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, getResources().getString(R.string.tapagain), Toast.LENGTH_SHORT).show();
                    } else {
                        AppHelper.logAnalyticsEvent("PermissionDenied", "", "Mic", "", AppConstants.userId, "", "ChatFragment", "", "", "", "", "", "", "", false);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
