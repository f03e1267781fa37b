/*
 * Keeps a local SQLite store, through Android's SQLiteOpenHelper, of chat groups, chat messages,
 * cached feed videos, video drafts, name/value chat flags and an events table. onCreate builds
 * every table, and onUpgrade reruns onCreate and then adds columns to older drafts and chatgroup
 * tables. Most public methods fetch the helper's database, run one insert, query, update or
 * delete, close the database and return, so no handle is held between calls. Errors are caught
 * inside each method, printed and in most methods reported to Crashlytics. Callers then get
 * whatever result the method had built so far, such as an empty or partial list, null, 0, "n" or
 * "".
 */
package com.lantelix.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.home.HomePOJO;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the platform opens CHATDB lazily on the first getReadableDatabase
 * or getWritableDatabase call and sends a first-time open to onCreate and a version increase to
 * onUpgrade.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    Context context;

    public ChatDatabase(Context context) {
        // The file is named CHATDB and the schema version is 13. Raising this number makes the
        // platform call onUpgrade on devices that hold an older version, while a fresh install
        // goes through onCreate only. The null factory gives the platform's default cursors.
        super(context, "CHATDB", null, 13);
        this.context = context;
    }

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each create method catches its own exceptions, so a table that fails to build does not
        // stop the ones after it. All of them use CREATE TABLE IF NOT EXISTS, which lets onUpgrade
        // rerun this method without touching tables that already exist.
        try {
            createVideosTable(db);
            createDraftsTable(db);

            createMessageTable(db);
            createChatGroupTable(db);
            createEventsTable(db);
            // chat_flag has to exist before onUpgrade's chatgroup block inserts flag rows into it,
            // and onUpgrade gets that by calling this method first.
            createFlagTable(db);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    // Called when there is a database version mismatch meaning that
    // the version of the database on disk needs to be upgraded to
    // the current version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade runs the same steps below, whatever the old version number was. Work that
        // an older database already has is skipped through failing ALTER statements, not through
        // version checks.
        if (newVersion > oldVersion) {
            try {
                // Running onCreate first creates any table the older database lacks, so the ALTER
                // statements and the chat_flag inserts below have tables to act on. Existing
                // tables and their rows are left as they are.
                onCreate(db);
                try {

                    // Statements in one try block run in order, and the first one that throws
                    // skips the rest of that block. Adding a column that already exists throws. A
                    // drafts table that already has rotation, including one just built by
                    // onCreate, therefore gets none of the later columns in this block.
                    db.execSQL("ALTER TABLE drafts ADD COLUMN rotation INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN left TEXT ");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN right TEXT ");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN isduets TEXT ");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN isceleb TEXT ");


                    db.execSQL("ALTER TABLE drafts ADD COLUMN reactions INTEGER DEFAULT 0 ");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN category_id INTEGER DEFAULT 0 ");


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // This is a separate block, so these columns are still tried when the block
                    // above stopped early. One example is an older table that had rotation but not
                    // total_video_clips. Failures in these ALTER blocks are printed only and not
                    // sent to Crashlytics.
                    db.execSQL("ALTER TABLE drafts ADD COLUMN total_video_clips INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN original_id TEXT ");
                    db.execSQL("ALTER TABLE drafts ADD COLUMN very_draft_id INTEGER DEFAULT 0");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    db.execSQL("ALTER TABLE drafts ADD COLUMN very_draft_id INTEGER DEFAULT 0");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same pattern for chatgroup. The timestamp column is added last because
                // the wipe below depends on the whole group succeeding.
                try {

                    // If any of these seven columns already exists, the block stops at that
                    // statement. The flag inserts and deletes below therefore run only when the
                    // chatgroup table had none of the seven. A chatgroup table just created by
                    // onCreate already has all of them and is left untouched.
                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN modified_at INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN read_till INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN last_message TEXT");
                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN status TEXT");
                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN block_user TEXT");
                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN last_seen INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE chatgroup ADD COLUMN timestamp INTEGER DEFAULT 0");

                    // Writes the three chat flags in their reset state, the same values
                    // clearChatData writes through insertFlag. The rows are appended, not
                    // replaced, because chat_flag has no unique key on flag.
                    db.execSQL("INSERT INTO chat_flag (flag, flag_value) VALUES ('AllConversationDataLoaded', 'false')");
                    db.execSQL("INSERT INTO chat_flag (flag, flag_value) VALUES ('modifiedAtNullRecordFound', 'false')");
                    db.execSQL("INSERT INTO chat_flag (flag, flag_value) VALUES ('oldModifiedAtTime', '0')");
                    // Empties chat groups, messages and cached videos, so those tables start again
                    // with no rows under the wider shape. Together with the flag rows above, this
                    // matches what clearChatData does at run time.
                    db.execSQL("DELETE FROM chatgroup");
                    db.execSQL("DELETE FROM message");
                    db.execSQL("DELETE FROM videos");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }


    // inserting video in database.
    public void insertVideo(HomePOJO videomObject) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Copies the HomePOJO fields one to one into a new videos row, and AUTOINCREMENT fills
            // srid. Nothing checks for an existing video_id, so storing the same video twice keeps
            // two rows, and getVideos returns both.
            ContentValues values = new ContentValues();
            values.put("video_id", videomObject.video_id);
            values.put("video_url", videomObject.video_url);
            values.put("thum", videomObject.thum);
            values.put("previewUrl", videomObject.preview_url);
            values.put("video_description", videomObject.video_description);
            values.put("categoryId", videomObject.categoryId);
            values.put("fb_id", videomObject.fb_id);
            values.put("sound_id", videomObject.sound_id);
            values.put("sound_name", videomObject.sound_name);
            values.put("sound_pic", videomObject.sound_pic);
            values.put("views", videomObject.views);
            values.put("like_count", videomObject.like_count);
            values.put("share_count", videomObject.share_count);
            values.put("video_comment_count", videomObject.video_comment_count);
            values.put("privacyMode", videomObject.privacyMode);
            values.put("created_date", videomObject.created_date);
            values.put("liked", videomObject.liked);
            // String.valueOf turns a null ctaObject into the four-letter text "null" and any other
            // object into its toString text, JSON for a JSONObject. getVideos relies on that exact
            // "null" text to give back a null.
            values.put("cta", String.valueOf(videomObject.ctaObject));
            values.put("reaction", videomObject.reaction);
            values.put("reactionCount", videomObject.reactionCount);
            values.put("reactionUrl", videomObject.reactionUrl);

            // db.insert returns the new row id, or -1 on failure, and that result is not used
            // here.
            db.insert("videos", null, values);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }



    /// getting videos.
    public ArrayList<HomePOJO> getVideos(boolean iscta) {
        // Select All Query
        ArrayList<HomePOJO> videoList = new ArrayList<>();
        try {
            // Reads every cached row with no WHERE clause and no ORDER BY. An empty table gives an
            // empty list.
            String selectQuery = "SELECT  * FROM videos";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // Columns are found by name, not position, so this loop keeps working if
                    // columns are reordered or added in createVideosTable.
                    HomePOJO video = new HomePOJO();
                    video.video_id = cursor.getString(cursor.getColumnIndex("video_id"));
                    video.video_url = cursor.getString(cursor.getColumnIndex("video_url"));
                    video.thum = cursor.getString(cursor.getColumnIndex("thum"));
                    video.preview_url = cursor.getString(cursor.getColumnIndex("previewUrl"));
                    video.video_description = cursor.getString(cursor.getColumnIndex("video_description"));
                    video.categoryId = cursor.getInt(cursor.getColumnIndex("categoryId"));
                    video.fb_id = cursor.getString(cursor.getColumnIndex("fb_id"));
                    video.sound_id = cursor.getString(cursor.getColumnIndex("sound_id"));
                    video.sound_name = cursor.getString(cursor.getColumnIndex("sound_name"));
                    video.sound_pic = cursor.getString(cursor.getColumnIndex("sound_pic"));
                    video.views = cursor.getString(cursor.getColumnIndex("views"));
                    video.like_count = cursor.getString(cursor.getColumnIndex("like_count"));
                    video.share_count = cursor.getString(cursor.getColumnIndex("share_count"));
                    video.video_comment_count = cursor.getString(cursor.getColumnIndex("video_comment_count"));
                    video.privacyMode = cursor.getInt(cursor.getColumnIndex("privacyMode"));
                    video.created_date = cursor.getString(cursor.getColumnIndex("created_date"));
                    // liked becomes true only when the stored text is "1", in any letter case, and
                    // any other text reads as false. A NULL liked makes equalsIgnoreCase throw,
                    // which ends the loop in the catch below.
                    video.liked = cursor.getString(cursor.getColumnIndex("liked")).equalsIgnoreCase("1");
                    // When iscta is true, the cta column is not parsed and ctaObject keeps the
                    // value a new HomePOJO starts with. Otherwise the text "null" maps back to
                    // null and anything else must be valid JSON: "{}" gives an empty JSONObject,
                    // while malformed text throws and ends the loop early.
                    if (!iscta) {
                        video.ctaObject = cursor.getString(cursor.getColumnIndex("cta")).equalsIgnoreCase("null") ? null : new JSONObject(cursor.getString(cursor.getColumnIndex("cta")));
                    }
                    video.reaction = cursor.getInt(cursor.getColumnIndex("reaction"));
                    video.reactionCount = cursor.getInt(cursor.getColumnIndex("reactionCount"));
                    video.reactionUrl = cursor.getString(cursor.getColumnIndex("reactionUrl"));
                    // type is not stored in the table, so every row read back is tagged "video".
                    video.type = "video";



                    // Adding video to list
                    videoList.add(video);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // After an exception, the list still holds the rows converted before the failure.
        return videoList;
    }


    /**
     * Opens the database (creating or upgrading its tables if needed) before a batch of calls.
     */
    public void open() {
        // The returned handle is not kept, and later calls fetch it again from the helper.
        getWritableDatabase();
    }

    // delete all videos.
    public void clearVideos() {
        try {
            // Removes every row but keeps the table. SQLite keeps the AUTOINCREMENT counter for
            // srid in sqlite_sequence, so new rows carry on numbering after the deleted ones.
            String selectQuery = "DELETE FROM videos";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    // creating videos table.
    public void createVideosTable(SQLiteDatabase db) {
        try {
            // Because of IF NOT EXISTS, this does nothing when the table is present and never
            // changes an existing table's columns. The column names must match the keys that
            // insertVideo writes and getVideos reads.
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS videos" + "("
                    + "srid"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + "video_id"
                    + " TEXT," + "video_url"
                    + " TEXT," + "thum"
                    + " TEXT," + "previewUrl"
                    + " TEXT," + "video_description"
                    + " TEXT," + "categoryId"
                    + " INTEGER," + "fb_id"
                    + " TEXT," + "sound_id"
                    + " TEXT," + "sound_name"
                    + " TEXT," + "sound_pic"
                    + " TEXT," + "views"
                    + " TEXT," + "like_count"
                    + " TEXT," + "share_count"
                    + " TEXT," + "video_comment_count"
                    + " TEXT," + "privacyMode"
                    + " INTEGER," + "created_date"
                    + " TEXT," + "liked"
                    + " TEXT," + "cta"
                    + " TEXT," + "reaction"
                    + " TEXT," + "reactionCount"
                    + " TEXT," + "reactionUrl"
                    + " TEXT" + ")";
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    // inserting chat group in database.
    public void insertChatGroup(ChatGroupModel chatGroupModel) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // group_id has no unique constraint, so calling this for a group that is already
            // stored adds a second row. groupExists can test for the group first, and
            // updateChatGroup changes an existing row instead.
            ContentValues values = new ContentValues();

            values.put("group_id", chatGroupModel.getGroupId());
            values.put("from_id", chatGroupModel.getFromId());
            values.put("from_name", chatGroupModel.getFromName());
            values.put("from_image", chatGroupModel.getFromImage());
            values.put("to_id", chatGroupModel.getToId());
            values.put("to_name", chatGroupModel.getToName());
            values.put("to_image", chatGroupModel.getToImage());
            values.put("modified_at", chatGroupModel.getModifiedAt());
            values.put("read_till", chatGroupModel.getReadTill());
            values.put("timestamp", chatGroupModel.getTimestamp());
            values.put("last_message", chatGroupModel.getLastMessage());
            values.put("status", chatGroupModel.getOnlineStatus());
            // block_user is stored as the text "true" or "false", which are the exact strings
            // getChatGroups compares against.
            if (chatGroupModel.isBlockUser())
                values.put("block_user", "true");
            else
                values.put("block_user", "false");
            values.put("last_seen", chatGroupModel.getLastSeen());


            // Inserting Row
            db.insert("chatgroup", null, values);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /// getting chat groups.
    public ArrayList<ChatGroupModel> getChatGroups() {
        ArrayList<ChatGroupModel> groupList = new ArrayList<>();
        try {
            // The != '' test leaves out groups whose last_message is empty. It also leaves out
            // groups whose last_message is NULL, because in SQL a comparison with NULL is never
            // true.
            String selectQuery = "SELECT  * FROM chatgroup WHERE last_message != ''";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    ChatGroupModel chatGroupModel = new ChatGroupModel();
                    // Columns are looked up by name, so columns that onUpgrade appended with ALTER
                    // are found wherever they sit in the table.
                    chatGroupModel.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    chatGroupModel.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
                    chatGroupModel.setFromName(cursor.getString(cursor.getColumnIndex("from_name")));
                    chatGroupModel.setFromImage(cursor.getString(cursor.getColumnIndex("from_image")));
                    chatGroupModel.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                    chatGroupModel.setToName(cursor.getString(cursor.getColumnIndex("to_name")));
                    chatGroupModel.setToImage(cursor.getString(cursor.getColumnIndex("to_image")));
                    // timestamp, modified_at, read_till and last_seen are read as text and parsed
                    // with Long.parseLong. Rows that got these columns through onUpgrade hold the
                    // default 0 and parse as 0. A NULL throws and ends the loop in the catch
                    // below, which returns only the groups read so far.
                    chatGroupModel.setTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
                    chatGroupModel.setModifiedAt(Long.parseLong(cursor.getString(cursor.getColumnIndex("modified_at"))));
                    chatGroupModel.setReadTill(Long.parseLong(cursor.getString(cursor.getColumnIndex("read_till"))));
                    chatGroupModel.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
                    chatGroupModel.setOnlineStatus(cursor.getString(cursor.getColumnIndex("status")));
                    chatGroupModel.setLastSeen(Long.parseLong(cursor.getString(cursor.getColumnIndex("last_seen"))));
                    // Only the exact text "true" marks a blocked user, so "false", "TRUE" or any
                    // other text read as not blocked. A NULL value throws, like a bad timestamp
                    // does.
                    if (cursor.getString(cursor.getColumnIndex("block_user")).equals("true"))
                        chatGroupModel.setBlockUser(true);
                    else
                        chatGroupModel.setBlockUser(false);

                    groupList.add(chatGroupModel);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return groupList;
    }


    // reset chat flags and delete all chat groups, messages and videos.
    public void clearChatData() {
        try {
            // insertFlag appends new rows rather than overwriting old ones. Each of these calls
            // opens and closes the database on its own before this method opens it again below.
            insertFlag("AllConversationDataLoaded", "false");
            insertFlag("modifiedAtNullRecordFound", "false");
            insertFlag("oldModifiedAtTime", "0");

            // The three deletes are separate statements outside a transaction. If one throws, the
            // tables already emptied stay empty and the later ones keep their rows.
            String selectQuery = "DELETE FROM chatgroup";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
            String selectQuery2 = "DELETE FROM message";
            db.execSQL(selectQuery2);

            String selectQuery3 = "DELETE FROM videos";
            db.execSQL(selectQuery3);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    // creating chat group table.
    private void createChatGroupTable(SQLiteDatabase db) {
        try {
            // This column set has to stay in step with the chatgroup ALTER statements in
            // onUpgrade, which bring older tables to the same columns.
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS chatgroup" + "("
                    + "srid"
                    + " INTEGER PRIMARY KEY," + "group_id"
                    + " TEXT," + "from_id"
                    + " TEXT," + "from_name"
                    + " TEXT," + "from_image"
                    + " TEXT," + "to_id"
                    + " TEXT," + "to_name"
                    + " TEXT," + "to_image"
                    + " TEXT ,"

                    + "modified_at"
                    + " INTEGER ," + "read_till"
                    + " INTEGER ," + "last_message"
                    + " TEXT ," + "status"
                    + " TEXT ," + "block_user"
                    + " TEXT ," + "last_seen"
                    + " INTEGER ," + "timestamp"

                    + " INTEGER )";

            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    // inserting message in database.
    public void insertMessage(MessageGroupModel messagesModel) {
        try {
            // The message table has no unique key, so repeating a messageid stores another row,
            // and messageExists can test first. The long from getTimestampLong goes into a column
            // declared TEXT.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("group_id", messagesModel.getGroupId());
            values.put("messageid", messagesModel.getMessageId());
            values.put("from_id", messagesModel.getFromId());
            values.put("from_name", messagesModel.getFromName());
            values.put("from_image", messagesModel.getFromImage());
            values.put("to_id", messagesModel.getToId());
            values.put("to_name", messagesModel.getToName());
            values.put("to_image", messagesModel.getToImage());
            values.put("sentat", messagesModel.getSentAt());
            values.put("type", messagesModel.getType());
            values.put("messagebody", messagesModel.getMessageBody());
            values.put("timestamp", messagesModel.getTimestampLong());


            // Inserting Row
            db.insert("message", null, values);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    // creating message table.
    private void createMessageTable(SQLiteDatabase db) {
        try {
            // getMessages and getMessagesUpTo read this table by position: srid is 0, group_id is
            // 1 and so on up to timestamp at 12. The order here must therefore not change, and any
            // new column can only go after timestamp.
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS message" + "("
                    + "srid"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + "group_id"
                    + " TEXT," + "messageid"
                    + " TEXT," + "from_id"
                    + " TEXT," + "from_name"
                    + " TEXT," + "from_image"
                    + " TEXT," + "to_id"
                    + " TEXT," + "to_name"
                    + " TEXT," + "to_image"
                    + " TEXT," + "sentat"
                    + " INTEGER," + "type"
                    + " TEXT," + "messagebody"
                    + " TEXT," + "timestamp" + " TEXT " + ")";
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /// getting messages.
    public ArrayList<MessageGroupModel> getMessages(long timestamp, String groupId) {
        ArrayList<MessageGroupModel> messagesList = new ArrayList<>();
        try {
            // Pages backwards through one group, returning at most 30 rows whose timestamp is
            // below the given value, largest timestamp first. For example, passing the timestamp
            // of the oldest message on screen fetches the next older page without repeating that
            // message. timestamp is a long joined into the SQL, while groupId is bound as a
            // parameter.
            String selectQuery = "SELECT * FROM message WHERE timestamp<" + timestamp + " AND group_id= ?  order by timestamp DESC limit 30";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    MessageGroupModel messageGroupModel = new MessageGroupModel();
                    // These indexes follow the column order of createMessageTable: srid at 0 is
                    // skipped, and timestamp is at 12.
                    messageGroupModel.setGroupId(cursor.getString(1));
                    messageGroupModel.setMessageId(cursor.getString(2));
                    messageGroupModel.setFromId(cursor.getString(3));
                    messageGroupModel.setFromName(cursor.getString(4));
                    messageGroupModel.setFromImage(cursor.getString(5));
                    messageGroupModel.setToId(cursor.getString(6));
                    messageGroupModel.setToName(cursor.getString(7));
                    messageGroupModel.setToImage(cursor.getString(8));
                    messageGroupModel.setSentAt(cursor.getString(9));
                    messageGroupModel.setType(cursor.getString(10));
                    messageGroupModel.setMessageBody(cursor.getString(11));
                    messageGroupModel.setTimestampLong(cursor.getString(12));

                    // Adding message to list
                    messagesList.add(messageGroupModel);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return messagesList;
    }


    /// getting messages.
    public ArrayList<MessageGroupModel> getMessagesUpTo(long timestamp, String groupId) {
        ArrayList<MessageGroupModel> messagesList = new ArrayList<>();
        try {
            // Works like getMessages except that <= keeps rows at exactly the given timestamp.
            // Given 1000, a message stamped 1000 is included here but left out of
            // getMessages(1000, groupId).
            String selectQuery = "SELECT * FROM message WHERE timestamp<=" + timestamp + " AND group_id= ?  order by timestamp DESC limit 30";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    MessageGroupModel messageGroupModel = new MessageGroupModel();
                    messageGroupModel.setGroupId(cursor.getString(1));
                    messageGroupModel.setMessageId(cursor.getString(2));
                    messageGroupModel.setFromId(cursor.getString(3));
                    messageGroupModel.setFromName(cursor.getString(4));
                    messageGroupModel.setFromImage(cursor.getString(5));
                    messageGroupModel.setToId(cursor.getString(6));
                    messageGroupModel.setToName(cursor.getString(7));
                    messageGroupModel.setToImage(cursor.getString(8));
                    messageGroupModel.setSentAt(cursor.getString(9));
                    messageGroupModel.setType(cursor.getString(10));
                    messageGroupModel.setMessageBody(cursor.getString(11));
                    messageGroupModel.setTimestampLong(cursor.getString(12));

                    // Adding message to list
                    messagesList.add(messageGroupModel);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return messagesList;
    }


    /// getting last inserted messages timestamp for supplied group id.
    public long getLatestMessageTimestamp(String groupId) {

        long timestamp = 0;
        try {
            // With LIMIT 1 the loop below runs at most once. A group with no messages leaves the
            // result at 0.
            String selectQuery = "SELECT timestamp FROM message WHERE group_id=? order by timestamp DESC limit 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});

            if (cursor.moveToFirst()) {
                do {

                    // The column holds text, so the value is parsed back. A NULL or non-numeric
                    // value throws, and the method then returns 0.
                    timestamp = Long.parseLong(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return timestamp;
    }


    /**
     * Answers with the string "y" or "n" rather than a boolean, and "n" is also the answer when
     * the query fails. On an empty cursor, moveToFirst leaves the cursor after the last row, so
     * the loop never runs. One match or several give "y".
     */
    public String messageExists(String messageId) {
        String result = "n";
        try {
            String selectQuery = "select messageid from message where messageid=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(messageId)});


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                result = "y";
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }


    /**
     * Returns "y" if at least one chatgroup row has this group id and "n" otherwise, with the same
     * empty-cursor behaviour as messageExists.
     */
    public String groupExists(String groupId) {
        String result = "n";
        try {
            String selectQuery = "select group_id from chatgroup where group_id=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                result = "y";
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }


    /**
     * Returns the group's timestamp as text, or "0" when the group is missing or the query fails.
     * If several rows share the group id, the loop keeps the value from the last row. Errors are
     * printed but not reported to Crashlytics.
     */
    public String getGroupTimestamp(String groupId) {
        String result = "0";
        try {
            String selectQuery = "select timestamp from chatgroup where group_id=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                result = cursor.getString(cursor.getColumnIndex("timestamp"));
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the stored block_user text, normally "true" or "false" as written by insertChatGroup
     * and updateChatGroup. It returns "" when the group is absent or the query fails, and the last
     * row wins when group ids repeat.
     */
    public String getBlockUser(String groupId) {
        String result = "";
        try {
            String selectQuery = "select block_user from chatgroup where group_id=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                result = cursor.getString(cursor.getColumnIndex("block_user"));
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns null when no row matches. One model is reused for every matching row, so if a group
     * id repeats, the last row's values win.
     */
    public ChatGroupModel getChatGroup(String groupId) {
        ChatGroupModel chatGroupModel = null;
        try {
            String selectQuery = "SELECT  * FROM chatgroup WHERE group_id=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(groupId)});


            if (cursor.moveToFirst()) {
                chatGroupModel = new ChatGroupModel();
                do {
                    // Only the ids, names, images, status and timestamp are copied. modified_at,
                    // read_till, last_message, block_user and last_seen are not read here.
                    chatGroupModel.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    chatGroupModel.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
                    chatGroupModel.setFromName(cursor.getString(cursor.getColumnIndex("from_name")));
                    chatGroupModel.setFromImage(cursor.getString(cursor.getColumnIndex("from_image")));
                    chatGroupModel.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                    chatGroupModel.setToName(cursor.getString(cursor.getColumnIndex("to_name")));
                    chatGroupModel.setOnlineStatus(cursor.getString(cursor.getColumnIndex("status")));
                    chatGroupModel.setToImage(cursor.getString(cursor.getColumnIndex("to_image")));
                    // A NULL timestamp makes parseLong throw. The catch then returns the model
                    // with the fields that were set before it.
                    chatGroupModel.setTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return chatGroupModel;
    }

    /**
     * Changes only to_image, in every row that carries this group id. An unknown group id updates
     * nothing and raises no error.
     */
    public void updateGroupImage(String imageUrl, String groupId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("to_image", imageUrl);
            db.update("chatgroup", values, "group_id = ?",
                    new String[]{groupId});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets the group's timestamp to the current time in milliseconds, the same clock the drafts
     * methods use. The value goes into the SQL as quoted digits while the group id is bound. The
     * column's INTEGER affinity stores the quoted digits as an integer, which getGroupTimestamp
     * then returns as digit text.
     */
    public void touchGroupTimestamp(String groupId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("timestamp", Calendar.getInstance().getTimeInMillis());
            db.execSQL("UPDATE chatgroup SET timestamp = '" + Calendar.getInstance().getTimeInMillis() + "' WHERE group_id = ?",
                    new Object[]{String.valueOf(groupId)});

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /// update group status.
    public void updateGroupStatus(String status, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // id is matched against group_id, not srid. getChatGroups and getChatGroup load the
            // status column as the online status.
            values.put("status", status);

            db.update("chatgroup", values, "group_id = ?",
                    new String[]{id});

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Rewrites only the columns that change during a chat. group_id, the from and to ids, names
     * and images keep their inserted values. A group id with no row changes nothing, so the group
     * must first be added with insertChatGroup.
     */
    public void updateChatGroup(ChatGroupModel chatGroupModel) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("modified_at", chatGroupModel.getModifiedAt());
            values.put("read_till", chatGroupModel.getReadTill());
            values.put("timestamp", chatGroupModel.getTimestamp());
            values.put("last_message", chatGroupModel.getLastMessage());
            values.put("status", chatGroupModel.getOnlineStatus());
            if (chatGroupModel.isBlockUser())
                values.put("block_user", "true");
            else
                values.put("block_user", "false");
            values.put("last_seen", chatGroupModel.getLastSeen());


            db.update("chatgroup", values, "group_id = ?",
                    new String[]{chatGroupModel.getGroupId()});

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Stores blockStatus as given. getChatGroups treats only the exact text "true" as blocked, and
     * the rest of the class writes only "true" or "false".
     */
    public void updateBlockUser(String blockStatus, String group_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("block_user", blockStatus);


            // updating row
            db.update("chatgroup", values, "group_id = ?",
                    new String[]{group_id});

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Creates the events table with an autoincrement id, a name, attribute text, an original_ts
     * integer, context and referrer.
     */
    private void createEventsTable(SQLiteDatabase db) {
        try {
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS events" + "("
                    + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + "name"
                    + " TEXT," + "attributes"
                    + " TEXT," + "original_ts"
                    + " INTEGER," + "context"
                    + " TEXT," + "referrer"
                    + " TEXT " + ")";
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * A fresh install gets every drafts column here, including the ones onUpgrade adds with ALTER.
     * A new column therefore has to be added both here and in onUpgrade to reach new and upgraded
     * installs alike.
     */
    private void createDraftsTable(SQLiteDatabase db) {
        try {
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS drafts" + "("
                    + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + "fb_id"
                    + " TEXT," + "video_path"
                    + " TEXT," + "video_duration"
                    + " INTEGER," + "thumb_path"
                    + " TEXT," + "sound_path"
                    + " TEXT," + "sound_id"
                    + " TEXT," + "sound_name"
                    + " TEXT," + "description"
                    + " TEXT," + "language"
                    + " INTEGER," + "privacymode"
                    + " TEXT," + "reactions"
                    + " INTEGER," + "category_id"
                    + " INTEGER," + "filters"
                    + " TEXT," + "timestamp"
                    + " INTEGER," + "total_video_clips"
                    + " INTEGER," + "rotation"
                    + " INTEGER," + "left"
                    + " TEXT," + "right"
                    + " TEXT," + "isduets"
                    + " TEXT," + "isceleb"
                    + " TEXT," + "original_id"
                    + " TEXT," + "very_draft_id"
                    + " INTEGER" + ")";
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    public void deleteDraft(int draft_id) {
        try {
            // draft_id is an int, so joining it into the SQL adds only digits. The quoted '7'
            // still matches id 7, because the column's integer affinity converts the literal
            // before comparing.
            String selectQuery = "DELETE FROM drafts WHERE id='" + draft_id + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Returns the new row id cast to int, which is the id that updateDraft and deleteDraft match
     * on. db.insert gives -1 on failure, and an exception leaves the starting value 0.
     */
    public int insertDraft(DraftItem draftItem) {
        int dbid = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Column names do not follow the DraftItem getters. For example, fb_id stores
            // getTitle, which getDrafts filters on and reads back through setFbId, and video_path
            // stores getMusicPath. This pairing must match getDrafts and updateDraft exactly, or
            // values come back in the wrong fields.
            values.put("fb_id", draftItem.getTitle());
            values.put("video_path", draftItem.getMusicPath());
            values.put("video_duration", draftItem.getSourceType());
            values.put("thumb_path", draftItem.getThumbName());
            values.put("sound_path", draftItem.getTag());
            values.put("sound_id", draftItem.getDraftId());
            values.put("sound_name", draftItem.getSoundName());
            values.put("language", draftItem.getViewCount());
            values.put("description", draftItem.getDescription());
            values.put("privacymode", draftItem.getPrivacy());
            values.put("reactions", draftItem.getType());
            values.put("category_id", draftItem.getMode());
            values.put("filters", draftItem.getCoverImage());

            // timestamp is the time of saving, not a DraftItem value, so getDrafts lists the most
            // recently inserted or updated draft first.
            values.put("timestamp", Calendar.getInstance().getTimeInMillis());
            values.put("rotation", draftItem.getProgress());
            values.put("total_video_clips", draftItem.getStatus());
            values.put("left", draftItem.getEffect());
            values.put("right", draftItem.getFilterName());
            // Appending "" turns the booleans into the text "true" or "false". getDrafts turns
            // them back with Boolean.parseBoolean, where any other text, NULL included, reads as
            // false.
            values.put("isduets", draftItem.isPublished() + "");
            values.put("isceleb", draftItem.isUploaded() + "");
            values.put("original_id", draftItem.getVideoPath());
            values.put("very_draft_id", draftItem.getSdkDraftId());
            dbid = (int) db.insert("drafts", null, values);


            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return dbid;
    }

    /**
     * Overwrites every column of the row whose id equals id with the item's current values and a
     * new timestamp. No row matches an id of 0 or -1, which are the values insertDraft returns on
     * failure.
     */
    public void updateDraft(DraftItem draftItem, int id) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("fb_id", draftItem.getTitle());
            values.put("video_path", draftItem.getMusicPath());
            values.put("video_duration", draftItem.getSourceType());
            values.put("thumb_path", draftItem.getThumbName());
            values.put("sound_path", draftItem.getTag());
            values.put("sound_id", draftItem.getDraftId());
            values.put("sound_name", draftItem.getSoundName());
            values.put("language", draftItem.getViewCount());
            values.put("description", draftItem.getDescription());
            values.put("privacymode", draftItem.getPrivacy());
            values.put("reactions", draftItem.getType());
            values.put("category_id", draftItem.getMode());
            values.put("filters", draftItem.getCoverImage());

            values.put("timestamp", Calendar.getInstance().getTimeInMillis());
            values.put("rotation", draftItem.getProgress());
            values.put("total_video_clips", draftItem.getStatus());
            values.put("left", draftItem.getEffect());
            values.put("right", draftItem.getFilterName());
            values.put("isduets", draftItem.isPublished() + "");
            values.put("isceleb", draftItem.isUploaded() + "");
            values.put("original_id", draftItem.getVideoPath());
            values.put("very_draft_id", draftItem.getSdkDraftId());


            // id is an int, so the where clause built by joining it reads like id=12 and needs no
            // bound arguments.
            db.update("drafts", values, "id=" + id, null);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * Matches on video_id, not srid, so every cached row for that video is removed at once.
     */
    public void deleteVideo(String id) {
        try {
            String selectQuery = "DELETE FROM videos WHERE video_id=?";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(id)});

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    public ArrayList<DraftItem> getDrafts(String uId) {
        ArrayList<DraftItem> drafts = new ArrayList<>();
        // A null or empty uId returns an empty list without opening the database.
        if (uId != null) {
            try {
                if (!uId.isEmpty()) {
                    // Returns only drafts whose fb_id equals uId, the value insertDraft took from
                    // getTitle, ordered by timestamp with the latest save first.
                    String selectQuery = "SELECT * FROM drafts WHERE fb_id=? ORDER BY timestamp DESC";
                    SQLiteDatabase db = this.getReadableDatabase();
                    Cursor cursor = db.rawQuery(selectQuery, new String[]{uId});

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        DraftItem sItem = new DraftItem();
                        // The row id is handed to setDuration, and that is the key updateDraft and
                        // deleteDraft take. The video_duration column travels through
                        // setSourceType.
                        sItem.setDuration(cursor.getInt(cursor.getColumnIndex("id")));
                        sItem.setFbId(cursor.getString(cursor.getColumnIndex("fb_id")));
                        sItem.setMusicPath(cursor.getString(cursor.getColumnIndex("video_path")));
                        sItem.setSourceType(cursor.getInt(cursor.getColumnIndex("video_duration")));
                        sItem.setThumbName(cursor.getString(cursor.getColumnIndex("thumb_path")));
                        sItem.setTag(cursor.getString(cursor.getColumnIndex("sound_path")));
                        sItem.setDraftId(cursor.getString(cursor.getColumnIndex("sound_id")));
                        sItem.setSoundName(cursor.getString(cursor.getColumnIndex("sound_name")));
                        sItem.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        sItem.setViewCount(cursor.getInt(cursor.getColumnIndex("language")));
                        sItem.setPrivacy(cursor.getString(cursor.getColumnIndex("privacymode")));
                        sItem.setType(cursor.getInt(cursor.getColumnIndex("reactions")));
                        sItem.setMode(cursor.getInt(cursor.getColumnIndex("category_id")));
                        sItem.setFilters(cursor.getString(cursor.getColumnIndex("filters")));
                        // insertDraft and updateDraft always set timestamp, so rows written by
                        // them parse here without a null.
                        sItem.setCreatedTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
                        sItem.setRotation(cursor.getInt(cursor.getColumnIndex("rotation")));
                        sItem.setStatus(cursor.getInt(cursor.getColumnIndex("total_video_clips")));
                        sItem.setEffect(cursor.getString(cursor.getColumnIndex("left")));
                        sItem.setFilterName(cursor.getString(cursor.getColumnIndex("right")));
                        sItem.setVideoPath(cursor.getString(cursor.getColumnIndex("original_id")));
                        sItem.setPublished(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isduets"))));
                        sItem.setUploaded(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isceleb"))));
                        // Rows that existed before onUpgrade added very_draft_id hold the default
                        // 0.
                        sItem.setSdkDraftId(cursor.getInt(cursor.getColumnIndex("very_draft_id")));

                        drafts.add(sItem);
                        cursor.moveToNext();
                    }

                    cursor.close();
                    // Closing database connection
                    db.close();
                }
            } catch (Exception e) {
                // Errors are printed only, not reported to Crashlytics, and the list keeps the
                // drafts read before the failure.
                e.printStackTrace();
            }
        }


        return drafts;
    }


    /**
     * createDraftsTable uses IF NOT EXISTS, so this restores the table only when it is missing. An
     * existing table keeps its rows and columns, and the database is not closed afterwards.
     */
    public void recreateDraftsTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            createDraftsTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Like recreateDraftsTable, this only creates videos when the table is absent and leaves the
     * database open.
     */
    public void recreateVideosTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            createVideosTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * flag has no unique constraint, so the table can hold several rows with one flag name.
     * updateFlag changes all of them, and getFlagValue returns the last one its cursor reaches.
     */
    private void createFlagTable(SQLiteDatabase db) {
        try {
            String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS chat_flag" + "("
                    + "srid"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + "flag"
                    + " TEXT," + "flag_value"
                    + " TEXT " + ")";
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    // inserting Flag in database.
    public void insertFlag(String flag, String flagValue) {
        try {
            // Always appends a row, even when the flag already exists. To change a value in place,
            // use flagExists and updateFlag.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("flag", flag);
            values.put("flag_value", flagValue);


            // Inserting Row
            db.insert("chat_flag", null, values);

            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Returns "y" when at least one row carries this flag name and "n" otherwise, including when
     * the query fails.
     */
    public String flagExists(String flag) {
        String result = "n";
        try {
            String selectQuery = "select flag from chat_flag where flag=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(flag)});


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                result = "y";
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }


    /**
     * Returns "" when the flag is absent or the query fails, so an empty answer looks the same as
     * a flag stored as "". Values come back as text, for example "false" or "0" as clearChatData
     * writes them.
     */
    public String getFlagValue(String flag) {
        String result = "";
        try {
            String selectQuery = "select flag_value from chat_flag where flag=?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(flag)});


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                result = cursor.getString(cursor.getColumnIndex("flag_value"));
                cursor.moveToNext();
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }


    /**
     * Changes every row with this flag name and never inserts one. A flag not stored yet stays
     * absent: updateFlag("oldModifiedAtTime", "5") before any insertFlag for it leaves
     * getFlagValue returning "".
     */
    public void updateFlag(String flag, String flagValue) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("flag_value", flagValue);


            db.update("chat_flag", values, "flag = ?",
                    new String[]{flag});


            // Closing database connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
