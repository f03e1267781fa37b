/*
 * Wraps the live screen's recorder with one cache file per note and a text input that is disabled
 * while recording. stopRecording uploads the finished file, waits for its download URL, then reads
 * the sender's groups and writes one message to the first group whose recieverId is the other
 * user. cancelRecording deletes the file instead. startRecording must come first, because both of
 * the others act on the file it set.
 */
package com.lantelix.tv.chat.Audio;

import android.content.Context;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The chat's voice notes: records the microphone (as the live screen's recorder does), uploads the
 * note to Storage under messages/{fromId}/ and posts it as an "audio" message into the chat group
 * that the sender's user-groups entry names for the other user.
 */
public class AudioRecorder2 extends com.lantelix.tv.creatorlive.AudioRecorder2 {

    private final Context context;
    private final EditText messageInput;
    private final DatabaseReference userDbRef;
    private final DatabaseReference messagesDbRef;
    private final String currentUserId;
    private final String otherUserId;
    /**
     * The note in progress, or null when none was started or it was already stopped or cancelled.
     */
    private File noteFile;

    public AudioRecorder2(Context context, EditText messageInput, DatabaseReference userDbRef, DatabaseReference messagesDbRef,
                          String currentUserId, String otherUserId, String userName, String userPic) {
        this.context = context;
        this.messageInput = messageInput;
        this.userDbRef = userDbRef;
        this.messagesDbRef = messagesDbRef;
        this.currentUserId = currentUserId;
        this.otherUserId = otherUserId;
    }

    /** Starts a new note; the label names the recording only in the file name. */
    public void startRecording(String label) {
        // For label "note" the file is, for example, note_12345.3gp in the cache directory; the
        // millisecond time keeps the names of later notes apart.
        noteFile = new File(context.getCacheDir(), label + "_" + System.currentTimeMillis() + ".3gp");
        messageInput.setEnabled(false);
        start(noteFile.getAbsolutePath());
    }

    /** Drops the note being recorded. */
    public void cancelRecording() {
        stop();
        messageInput.setEnabled(true);
        if (noteFile != null) noteFile.delete();
        noteFile = null;
    }

    /** Ends the note and sends it. */
    public void stopRecording() {
        stop();
        messageInput.setEnabled(true);
        File file = noteFile;
        // Clearing the field before the upload means a second stop finds no file and sends
        // nothing.
        noteFile = null;
        if (file == null || !file.exists()) return;
        // The upload keeps the local file name, stored under messages/{currentUserId}.
        FirebaseStorage.getInstance().getReference().child("messages").child(currentUserId).child(file.getName())
                .putFile(Uri.fromFile(file))
                .addOnSuccessListener(snapshot -> snapshot.getStorage().getDownloadUrl()
                        .addOnSuccessListener(url -> postToGroup(url.toString())));
    }

    private void postToGroup(String blobUrl) {
        userDbRef.child("user-groups").child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot group : snapshot.getChildren()) {
                    // A group without recieverId reads as the text "null" and so does not match a
                    // real user id.
                    if (otherUserId.equals(String.valueOf(group.child("recieverId").getValue()))) {
                        HashMap<String, Object> message = new HashMap<>();
                        message.put("fromId", currentUserId);
                        message.put("blobURL", blobUrl);
                        message.put("text", "");
                        // The timestamp is stored as the text of the epoch milliseconds, not as a
                        // number.
                        message.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                        message.put("type", "audio");
                        // push() gives the message a new unique key under messages/{group key}.
                        messagesDbRef.child("messages").child(group.getKey()).push().updateChildren(message);
                        // Returning here means only the first matching group gets the message.
                        return;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
