/*
 * Finishes a recorded or edited video before it is posted: it shows a rotated thumbnail, takes a
 * description with hashtag autocomplete and @-mention tagging, and lets the user pick a category,
 * language, privacy level and duet/reaction mode. onCreate reads intent extras, or a DraftItem,
 * into fields and into shared AppConstants statics, and when restoring a draft it copies the
 * draft's private files back into the working paths. The category grid, language list and privacy
 * sheet each write the chosen value into a field, and saveDraft, sendUploadEvent and
 * launchUploadHome later read those fields. Posting ends in launchUploadHome, which hands
 * everything to HomeActivity through intent extras. Saving a draft copies the working files into
 * private app directories under one timestamp name and records a DraftItem in ChatDatabase.
 */
package com.lantelix.tv.videoEditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.lantelix.tv.ChatDatabase;
import com.lantelix.tv.R;
import com.lantelix.tv.SuggestUserList_Adapter;
import com.lantelix.tv.SuggestedUser;
import com.lantelix.tv.drafts.DraftItem;
import com.lantelix.tv.home.UserStatus;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.soundRelatedVideos.MediaTrimmer;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.StrippedUrl;
import com.lantelix.tv.videoEditor.config.ConfigItem;
import com.lantelix.tv.videoEditor.config.VideoSettings;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;
import com.dordavia.api.SdkEntry;
import com.dordavia.demo.VideoEditAloneActivity;
import com.dordavia.model.ShortVideoInfoImp;
import com.dordavia.model.ResultSoundInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadActivity extends AppCompatActivity implements View.OnClickListener, LanguageAdapter.OnLanguageClickListener {
    /**
     * onActivityResult ignores any result for this code, whether OK or cancelled. editRequestCode
     * (272) is the request passed to openCoverEditor, and its result carries the edited cover
     * image path under "edit_result".
     */
    public int cancelRequestCode = 271;
    public int editRequestCode = 272;
    ImageView thumbnailView;
    TextView changeView, addCategoryView;
    MultiAutoCompleteTextView descriptionEdit;
    boolean backPressed = false;
    ProgressDialog progressDialog;
    /**
     * Filled by parseHashtags from each search reply and used as the backing array of the
     * description's dropdown adapter.
     */
    String[] hashtags;
    /**
     * Parsed from shared preferences in onCreate. Each entry's title holds the numeric id as a
     * string, imageUrl the thumbnail, label the display name and subtitle the icon name. The value
     * "y" or "n" marks the single selected entry, which CategoryAdapter reads directly from this
     * same list.
     */
    ArrayList<UserStatus> categories = new ArrayList<>();
    /**
     * 0 means no category. It is set to 0 when the selection is cleared, restored from a draft's
     * mode field, and parsed from the chosen entry's title.
     */
    int categoryId;
    Timer timer;
    MediaMetadataRetriever retriever;
    /**
     * rawThumb is the unrotated decoded frame or stored draft image. thumbnail is the copy rotated
     * by rotation; it is shown in the view, written as the draft PNG and handed to HomeActivity
     * through AppConstants.placeholderBitmap.
     */
    Bitmap rawThumb;
    Bitmap thumbnail;
    /**
     * Set to outputVideoPath2 when a video_path extra arrives, or to the draft's copy in the
     * private Videos directory when a draft is restored.
     */
    private String videoPath;
    String soundPath;
    /**
     * Side files of a duet. They come from the "left"/"right" extras, or when a draft is restored
     * they are rebuilt beside outputVideoPath2. saveDraft copies them into the Left and Right
     * directories when they are set.
     */
    private String leftPath, rightPath;
    private String leftFilePath, rightFilePath;
    private IOSDialog loadingDialog;
    private CategoryAdapter categoryAdapter;
    boolean editingExisting = false;
    private DraftItem draftModel;
    SwitchCompat saveSwitch;
    /**
     * -1 means no draft row. A value above 0 makes saveDraft update that row instead of inserting
     * a new one; it comes from the draft_id extra or from the restored DraftItem's duration field.
     */
    int draftIndex = -1;
    private ChatDatabase draftSaver;
    /**
     * True only when a draft_model extra was passed. It makes back press offer re-editing, and it
     * stops posting from first writing a pending draft.
     */
    boolean editingDraft = false;
    Timer pollTimer;
    /**
     * Holds the retriever's millisecond duration multiplied by 1000.
     */
    long durationMs = 0;
    TimerTask pollTask;
    private String savedSessionKey;
    private LinearLayout postButtonLayout;
    LinearLayout privateLayout, friendsLayout, duetLayout, reactionsLayout, noneReactionLayout;
    RelativeLayout publicRow, privateRow, friendsRow, duetRow, reactionsRow, noneReactionRow;
    ImageView publicIcon, privateIcon, friendsIcon, duetIcon, reactionsIcon, noneReactionIcon;
    private LanguageAdapter languageAdapter;
    private TextView postButtonLabel;
    ArrayList<ConfigItem> languages = new ArrayList<>();
    private Dialog langDialog;
    private int languageId;
    private String soundFilePath;
    boolean draftFilesCopied = false;
    LinearLayout toggleLangLayout;
    TextView langLabel;
    /**
     * An empty topicId means no topic was passed, and launchUploadHome then forwards none of the
     * four topic extras.
     */
    private String topicId = "", topicHashtags = "", startDate = "",endDate = "";
    /**
     * Id of a draft kept by the video editor SDK. Only values above 0 let back press offer
     * re-editing and let openDraftEditor reopen the editor.
     */
    private int draftVideoId = 0;
    /**
     * 1 when the dialog is opened from the language row: the post button is hidden and picking a
     * language closes the dialog. 2 when posting found no language chosen: the post button is
     * shown and the dialog stays open after a pick.
     */
    private int langDialogMode;
    LinearLayout postLayout;
    LinearLayout draftsLayout;
    private String sourcesTag;
    /**
     * videoDurationSec is the plain or reaction video length from extras or the editor result.
     * duetDurationMs is used instead whenever isDuet is true, both in drafts and in the upload
     * event.
     */
    int videoDurationSec = 0;
    long duetDurationMs = 0L;
    private String pendingText = "";
    boolean isReactionMode = false;
    LinearLayout publicLayout;
    LinearLayout toggleReactionsLayout;
    TextView reactionsLabel;
    /**
     * Degrees applied to every thumbnail bitmap. It comes from the rotation extra, the draft's
     * progress field, or the video's rotation metadata when the frame sizes differ.
     */
    private int rotation = 0;
    ArrayList<Bitmap> frames = new ArrayList<>();
    ImageView categoryIcon;
    TextView categoryLabel;
    RelativeLayout categoryLayout;
    RelativeLayout fullLayout;
    PowerManager.WakeLock wakeLock;
    /**
     * Number of clip files, named output-filteredfinaledited_<i>.mp4 for i from 1 to clipCount,
     * that saveDraft copies into the draft's VideoClips directory.
     */
    public int clipCount = 0;
    private boolean isPosting = false;
    private boolean isDuet = false;
    private boolean isReaction = false;
    private String originalVideoId = "";
    /**
     * 0 is Private, 1 Friends and 2 Public (the default). The labels and sheet highlighting follow
     * these same three values.
     */
    private int privacyMode = 2;
    /**
     * 0 is none (label "Select"), 1 Duet and 2 Reaction, as set by the privacy sheet's reaction
     * rows.
     */
    private int reactionMode = 0;
    ChipGroup chipGroup;
    private Boolean isSaving = Boolean.FALSE;

    /**
     * on back press
     */
    @Override
    public void onBackPressed() {
        try {
            backPressed = true;

            // A draft with an editor SDK draft id gets a dialog that offers re-editing or a return
            // to the drafts list. A draft without one simply returns RESULT_CANCELED.
            if (editingDraft) {
                if (draftVideoId > 0) {
                    confirmEditDraft();
                } else {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            } else {
                // A new video cancels any compression still running in the editor SDK. It hands
                // back draft_video_id so the caller receives the editor draft id along with the
                // cancellation.
                SdkEntry.cancelCompressVideo();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("draft_video_id", draftVideoId);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
            // Runs in every branch, including the one where confirmEditDraft has only shown its
            // dialog and the activity is still open.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // All clickable views share this listener, and each branch compares view identity.
            // Thumbnail and "change" open the cover editor, whose result arrives in
            // onActivityResult with editRequestCode.
            if (v == changeView || v == thumbnailView) {
                //edit thumb
                openCoverEditor(VideoUploadActivity.this, AppConstants.currentVideoPath, editRequestCode);
            } else if (v == addCategoryView || v == categoryIcon || v == categoryLabel) {
                showCategoryDialog();
            } else if (v == toggleReactionsLayout || v == reactionsLabel) {
                // false shows only the none/duet/reaction rows of the sheet. The privacy row below
                // passes true to show Public/Private/Friends instead.
                showPrivacyDialog(false);
            } else if (v == togglePublicLayout || v == publicLabel) {
                AppHelper.logAnalyticsEvent("VideoPrivacyOptionClicked", "", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);
                showPrivacyDialog(true);
            } else if (v == toggleLangLayout || v == langLabel) {
                langDialogMode = 1;
                AppHelper.logAnalyticsEvent("VideoLanguageOptionClicked", "", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);
                showLanguageDialog();
            } else if (v == postLayout) {
                // A fresh video is first stored as a pending draft. saveDraft(false) runs its file
                // copies 500 ms later on the handler and only sets AppConstants.pendingDraft and
                // pendingDraftIndex, without leaving this screen.
                if (!editingDraft) {
                    saveDraft(false);
                }
                // With no language chosen and at least one language loaded, posting is deferred to
                // the language dialog in mode 2, whose post button calls launchUploadHome. With an
                // empty language list the video posts at once.
                if ((AppConstants.selectedLanguageId == 0) && languages.size() > 0) {
                    langDialogMode = 2;
                    showLanguageDialog();
                } else {
                    AppHelper.showLoadingDialog(VideoUploadActivity.this, true, true);
                    AppHelper.logAnalyticsEvent("PostVideoClicked", "PostButton", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);
                    // Disabled so a second tap cannot start a second upload while launchUploadHome
                    // finishes the activity.
                    postLayout.setEnabled(false);
                    sendUploadEvent("video_upload");
                    launchUploadHome();
                }
            } else if (v == draftsLayout) {
                // saveDraft(true) shows a progress dialog, inserts or updates the draft row, and
                // then returns to HomeActivity.
                sendUploadEvent("video_save_to_draft");
                saveDraft(true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * on create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_video_upload);
            // Must run before anything below writes to descriptionEdit, since that field is only
            // assigned inside setupDescriptionEdit.
            setupDescriptionEdit();


            draftSaver = new ChatDatabase(this);
            AppConstants.uploadText = "";
            //load categories
            try {
                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(this);
                }
                // An empty string, the default when nothing is stored, makes new JSONArray throw a
                // JSONException. The catch below then leaves categories empty and onCreate carries
                // on.
                String catString = AppConstants.sharedPrefs.getString(AppConstants.categoriesKey, "");

                JSONArray catJSONArray = new JSONArray(catString);

                for (int i = 0; i < catJSONArray.length(); i++) {
                    JSONObject jsonObject = catJSONArray.getJSONObject(i);
                    UserStatus status = new UserStatus();
                    // The id lands in title and is later parsed with Integer.parseInt at the
                    // category match below and in showCategoryDialog, so each stored id must be
                    // numeric.
                    status.title = jsonObject.optString("id");
                    status.imageUrl = jsonObject.optString("thumbnailFileName");
                    status.label = jsonObject.optString("name");
                    status.subtitle = jsonObject.optString("iconName");
                    categories.add(status);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            langLayout = findViewById(R.id.rl_lang);
            categoryLayout = findViewById(R.id.ll_category);
            categoryIcon = findViewById(R.id.iv_category);
            categoryLabel = findViewById(R.id.tv_category);
            fullLayout = findViewById(R.id.rl_fulllayout);
            categoryLayout.setOnClickListener(this);

            addCategoryView = findViewById(R.id.tv_add_category);
            addCategoryView.setOnClickListener(this);
            saveSwitch = findViewById(R.id.switch_save_video);
            //toggles
            togglePublicLayout = findViewById(R.id.ll_toggle_public);
            publicLabel = findViewById(R.id.tv_public);
            toggleLangLayout = findViewById(R.id.ll_toggle_lang);
            langLabel = findViewById(R.id.tv_lang);

            toggleReactionsLayout = findViewById(R.id.ll_toggle_reactions);
            reactionsLabel = findViewById(R.id.tv_reactions);
            postLayout = findViewById(R.id.ll_post);
            draftsLayout = findViewById(R.id.ll_drafts);
            suggestRecycler = findViewById(R.id.recylerview_suggestuser);

            togglePublicLayout.setOnClickListener(this);
            publicLabel.setOnClickListener(this);
            toggleLangLayout.setOnClickListener(this);
            langLabel.setOnClickListener(this);

            toggleReactionsLayout.setOnClickListener(this);
            reactionsLabel.setOnClickListener(this);
            postLayout.setOnClickListener(this);
            draftsLayout.setOnClickListener(this);
            // Keeps the screen on and holds a dim wake lock for the whole visit; onDestroy clears
            // the flag and releases the lock.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "My Tag");
            wakeLock.acquire();

            if (getIntent().getExtras() != null && getIntent().hasExtra("sources")) {
                sourcesTag = getIntent().getStringExtra("sources");

            }

            // The duet/reaction row is shown by default and hidden below for videos that are
            // themselves duets or reactions.
            findViewById(R.id.rl_reactions).setVisibility(View.VISIBLE);

            clipCount = getIntent().getIntExtra("total_video_clips", 0);
            if (getIntent().hasExtra("draft_video_id")) {
                draftVideoId = getIntent().getIntExtra("draft_video_id", 0);

            }
            // Duets read video_duration as a long and reactions read it as an int. Typed extras
            // return the default for the other type, so only the matching call sees the stored
            // value.
            if (getIntent().hasExtra("fromDuets")) {
                isDuet = getIntent().getBooleanExtra("fromDuets", false);
                originalVideoId = getIntent().getStringExtra("originalVideoId");
                duetDurationMs = getIntent().getLongExtra("video_duration", 0L);
            }
            if (getIntent().hasExtra("fromCeleb")) {
                isReaction = getIntent().getBooleanExtra("fromCeleb", false);
                originalVideoId = getIntent().getStringExtra("originalVideoId");
                videoDurationSec = getIntent().getIntExtra("video_duration", 0);
            }

            if (getIntent().hasExtra("left")) {
                leftPath = getIntent().getStringExtra("left");
                rightPath = getIntent().getStringExtra("right");
            }
            // Hides the duet/reaction row for both kinds of derived video. The draft branch
            // repeats this choice from the restored flags.
            if (isDuet || isReaction) {
                findViewById(R.id.rl_reactions).setVisibility(View.GONE);

            }

            // The extra sets the starting rotation. In the non-draft branch it may be overwritten
            // from metadata when the frame sizes differ.
            if (getIntent().hasExtra(AppConstants.rotationKey)) {
                rotation = getIntent().getExtras().getInt(AppConstants.rotationKey);
                Log.d("rotation---------->", "VideoUploadActivity: " + rotation);
            }
            // currentVideoPath takes the extra's value, or outputVideoPath2 when that value is
            // null. videoPath is always outputVideoPath2 here. Without the extra it takes
            // filteredPath, the file the trim, gallery and merge routes hand on.
            if (getIntent().hasExtra("video_path")) {


                AppConstants.currentVideoPath = getIntent().getExtras().getString("video_path", AppConstants.outputVideoPath2);
                videoPath = AppConstants.outputVideoPath2;


            } else {
                AppConstants.currentVideoPath = AppConstants.filteredPath;
            }


            // When getSessionKey returns a non-null value, it becomes the starting description
            // text.
            savedSessionKey = AppConstants.getSessionKey();
            if (savedSessionKey != null) {
                descriptionEdit.setText(savedSessionKey);
            }

            // Only plain videos take this int duration here, so the duet and reaction values read
            // above are not overwritten.
            if (getIntent().hasExtra("video_duration")) {
                if (!isDuet && !isReaction)
                    videoDurationSec = getIntent().getIntExtra("video_duration", 0);

            }

            if (getIntent().hasExtra("draft_id")) {
                draftIndex = getIntent().getIntExtra("draft_id", -1);

            }
            if (getIntent().hasExtra("topic_id")) {
                topicId = getIntent().getStringExtra("topic_id");
                topicHashtags = getIntent().getStringExtra("hashtags");
                startDate = getIntent().getStringExtra("start_date");
                endDate = getIntent().getStringExtra("end_date");
            }
            // Restores a draft. Each DraftItem getter carries a value under a name of its own,
            // mirroring saveDraft: effect and filterName are the left and right file names,
            // videoPath the original video id, mode the category, duration the draft row index,
            // status the clip count, published and uploaded the duet and reaction flags,
            // sourceType the duration, progress the rotation, musicPath the video file name and
            // tag the sound file name.
            if (getIntent().hasExtra("draft_model")) {
                editingDraft = true;
                draftModel = (DraftItem) getIntent().getExtras().get("draft_model");
                draftVideoId = draftModel.getSdkDraftId();

                leftPath = draftModel.getEffect();
                rightPath = draftModel.getFilterName();
                originalVideoId = draftModel.getVideoPath();
                categoryId = draftModel.getMode();
                descriptionEdit.setText(draftModel.getDescription());
                draftIndex = draftModel.getDuration();
                clipCount = draftModel.getStatus();
                isDuet = draftModel.isPublished();
                isReaction = draftModel.isUploaded();
                // saveDraft stores duetDurationMs for duets and videoDurationSec otherwise in the
                // same sourceType field, so the flag decides which field gets it back.
                if (isDuet) {
                    duetDurationMs = draftModel.getSourceType();
                } else {
                    videoDurationSec = draftModel.getSourceType();
                }

                if (!isDuet && !isReaction) {
                    findViewById(R.id.rl_reactions).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rl_reactions).setVisibility(View.GONE);
                }
                try {
                    rotation = draftModel.getProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContextWrapper cw;

                cw = new ContextWrapper(this);


                //copy draft files to current location
                if (!draftFilesCopied) {
                    File draftsDirectory = cw.getDir("Videos", Context.MODE_PRIVATE);
                    videoPath = draftsDirectory + "/" + draftModel.getMusicPath();
                    File draftsLeftDirectory = cw.getDir("Left", Context.MODE_PRIVATE);
                    leftFilePath = draftsLeftDirectory + "/" + draftModel.getEffect();
                    File draftsRightDirectory = cw.getDir("Right", Context.MODE_PRIVATE);
                    rightFilePath = draftsRightDirectory + "/" + draftModel.getFilterName();
                    //original input path for sdk editor
                    File filterDirectory = cw.getDir("FilterVideos", Context.MODE_PRIVATE);
                    AppConstants.currentVideoPath = filterDirectory + "/" + draftModel.getMusicPath();
                    // leftPath and rightPath are rebuilt to point at the copies made just below,
                    // so a later saveDraft copies from those working files.
                    leftPath = new File(new File(AppConstants.outputVideoPath2).getParentFile().getAbsolutePath(), draftModel.getEffect()).getAbsolutePath();
                    rightPath = new File(new File(AppConstants.outputVideoPath2).getParentFile().getAbsolutePath(), draftModel.getFilterName()).getAbsolutePath();
                    // Each copy streams 1 KB at a time until read returns -1. A failed copy is
                    // only logged, and the restore goes on with the next file.
                    try (InputStream in1 = new FileInputStream(videoPath);
                         OutputStream out1 = new FileOutputStream(new File(AppConstants.outputVideoPath2))) {
                        byte[] buffer1 = new byte[1024];
                        int read1;
                        while ((read1 = in1.read(buffer1)) > 0) {
                            out1.write(buffer1, 0, read1);
                        }

                        in1.close();
                        out1.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try (InputStream in2 = new FileInputStream(leftFilePath);
                         OutputStream out2 = new FileOutputStream(new File(new File(AppConstants.outputVideoPath2).getParentFile().getAbsolutePath(), draftModel.getEffect()))) {
                        byte[] buffer2 = new byte[1024];
                        int read2;
                        while ((read2 = in2.read(buffer2)) > 0) {
                            out2.write(buffer2, 0, read2);
                        }

                        in2.close();
                        out2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try (InputStream in2 = new FileInputStream(rightFilePath);
                         OutputStream out2 = new FileOutputStream(new File(new File(AppConstants.outputVideoPath2).getParentFile().getAbsolutePath(), draftModel.getFilterName()))) {
                        byte[] buffer2 = new byte[1024];
                        int read2;
                        while ((read2 = in2.read(buffer2)) > 0) {
                            out2.write(buffer2, 0, read2);
                        }

                        in2.close();
                        out2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //copying sound file
                File soundDirectory = cw.getDir("Sounds", Context.MODE_PRIVATE);
                // The sound is copied to appDirPath/soundFileName only when the draft's sound file
                // exists. soundFilePath is set either way.
                File soundFile = new File(soundDirectory, "/" + draftModel.getTag());
                if (soundFile.exists()) {
                    try (InputStream inSound = new FileInputStream(soundFile);
                         OutputStream outSound = new FileOutputStream(new File(AppConstants.appDirPath + "/" + AppConstants.soundFileName))) {
                        byte[] bufferSound = new byte[1024];
                        int lengthSound;
                        while ((lengthSound = inSound.read(bufferSound)) > 0) {
                            outSound.write(bufferSound, 0, lengthSound);
                        }

                        inSound.close();
                        outSound.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                soundFilePath = soundDirectory + "/" + draftModel.getTag();
                // soundId and selectedSoundId both take the draft's draftId field, which saveDraft
                // fills from AppConstants.soundId.
                AppConstants.soundId = AppConstants.selectedSoundId = draftModel.getDraftId();
                AppConstants.soundName = draftModel.getSoundName();
                AppConstants.selectedLanguageId = draftModel.getViewCount();
                // Privacy is stored as a string such as "2" and parsed back. Values other than 0,
                // 1 and 2 leave the label as laid out.
                privacyMode = Integer.parseInt(draftModel.getPrivacy());
                if (privacyMode == 0) {
                    publicLabel.setText("Private");
                } else if (privacyMode == 1) {
                    publicLabel.setText("Friends");
                } else if (privacyMode == 2) {
                    publicLabel.setText("Public");
                }

                reactionMode = draftModel.getType();

                if (reactionMode == 0) {
                    reactionsLabel.setText("Select");
                } else if (reactionMode == 1) {
                    reactionsLabel.setText("Duet");
                } else if (reactionMode == 2) {
                    reactionsLabel.setText("Reaction");
                }

                // For drafts the duration is read from the FilterVideos file now in
                // currentVideoPath. The same ×1000 step follows, so 15000 ms is stored as
                // 15000000.
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(AppConstants.currentVideoPath);
                    durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    durationMs = durationMs * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The dimensions of currentVideoPath are compared with those of outputVideoPath2.
                // Rotation is taken from metadata only when both width and height differ:
                // 1080x1920 against 1920x1080 reads it, while 720x1280 against 720x1280 keeps the
                // extra's value.
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(AppConstants.currentVideoPath);
                    int video_path_width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int video_path_height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    MediaMetadataRetriever originalRetriever = new MediaMetadataRetriever();
                    // A failure in this comparison, for example when outputVideoPath2 is missing
                    // and originalRetriever has no source, is caught here so the duration below is
                    // still read.
                    try {
                        if (new File(AppConstants.outputVideoPath2).exists()) {
                            originalRetriever.setDataSource(AppConstants.outputVideoPath2);
                        }
                        int original_path_width = Integer.valueOf(originalRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int original_path_height = Integer.valueOf(originalRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        if (!(original_path_width == video_path_width) && !(video_path_height == original_path_height)) {
                            rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        }
                        Log.d("height_width", "onCreate: Video_path: " + video_path_width + " " + video_path_height + " original: " + original_path_width + " " + original_path_height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    durationMs = durationMs * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            chipGroup = findViewById(R.id.chip);
            // Tapping anywhere on the root layout hides an open mention suggestion list.
            fullLayout.setOnClickListener(v -> {
                if (suggestRecycler.getVisibility() == View.VISIBLE)
                    suggestRecycler.setVisibility(View.GONE);
            });
            // Picking a suggested user resets the mention state and cuts the description from its
            // first '@' to the end, so "nice @jo" becomes "nice ". It then hides the list, records
            // userId → username in taggedUsers and adds a chip. The chip is tagged with the user
            // id so that its close icon can remove the same key.
            suggestAdapter = new SuggestUserList_Adapter(this, suggestedUsers, (position, item, view) -> {
                try {
                    mentionStart = 0;
                    mentionEnd = 0;
                    lastKey = "";
                    //removed text after @
                    if (descriptionEdit.getText().toString().contains("@")) {
                        descriptionEdit.setText(descriptionEdit.getText().toString().replace(descriptionEdit.getText().toString().substring(descriptionEdit.getText().toString().indexOf("@")), ""));
                        descriptionEdit.setSelection(descriptionEdit.getText().length());
                    }
                    suggestRecycler.setVisibility(View.GONE);
                    taggedUsers.put(item.getUserId(), item.getUsername());
                    Chip chipDrawable = createCategoryChip(chipGroup, item.getUsername());
                    chipDrawable.setTag(item.getUserId());
                    chipGroup.addView(chipDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            suggestRecycler.setAdapter(suggestAdapter);
            suggestRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            suggestRecycler.setHasFixedSize(true);

            loadingDialog = new IOSDialog.Builder(this)
                    .setCancelable(false)
                    .setSpinnerClockwise(false)
                    .setMessageContentGravity(Gravity.END)
                    .build();
            setupSuggestScroll();

            // A "y" flag means languages are already cached in preferences. Otherwise
            // fetchUploadMetadata requests them, and it calls loadLanguages on both success and
            // failure.
            if (AppConstants.sharedPrefs.getString("metaDataPresent", "n").equalsIgnoreCase("y")) {
                loadLanguages();
            } else {
                fetchUploadMetadata();
            }

            // Marks only the entry whose id equals categoryId as "y" and shows it. categoryId is 0
            // unless a draft restored it, so for a fresh video nothing is shown unless some
            // category has id 0.
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setValue("n");
                if (Integer.parseInt(categories.get(i).title) == categoryId) {
                    categoryLabel.setText(categories.get(i).label);
                    categories.get(i).setValue("y");
                    if (!categories.get(i).imageUrl.isEmpty()) {
                        Glide.with(VideoUploadActivity.this).load(categories.get(i).imageUrl).placeholder(R.color.text_color).into(categoryIcon);
                    }
                    addCategoryView.setText("Change");
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryLabel.setVisibility(View.VISIBLE);
                }
            }

            // soundPath must be set before prepareSoundFile, which writes the video's audio to
            // this path.
            soundPath = AppConstants.selectedSoundPath;

            thumbnailView = findViewById(R.id.video_thumbnail);
            changeView = findViewById(R.id.tv_change);
            changeView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);

            prepareSoundFile();
            // A draft uses its stored thumbnail from the private Thumb directory, which may
            // already hold an edited cover. A new video takes a full-screen frame from
            // currentVideoPath.
            if (editingDraft) {
                ContextWrapper mContextWrapper = new ContextWrapper(this);
                File thumbDirectory = mContextWrapper.getDir("Thumb", Context.MODE_PRIVATE);
                File thumbFile = new File(thumbDirectory, "/" + draftModel.getThumbName());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                rawThumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), bounds);
            } else {
                rawThumb = ThumbnailUtils.createVideoThumbnail(AppConstants.currentVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }

            // rotate the thumbnail to match the video orientation
            if (rawThumb != null) {
                // createBitmap with the rotation matrix swaps the sides for 90 or 270 degrees, so
                // a 1920x1080 frame becomes 1080x1920. A null rawThumb leaves the view empty and
                // thumbnail unset.
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);


                thumbnail = Bitmap.createBitmap(rawThumb, 0, 0, rawThumb.getWidth(), rawThumb.getHeight(), matrix, true);

                thumbnailView.setImageBitmap(thumbnail);
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait");
            findViewById(R.id.Goback).setOnClickListener(v -> onBackPressed());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelled first, outside the try, so a failure below cannot leave the timer running.
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        // wakeLock is null if onCreate failed before acquiring it, and the resulting exception is
        // only logged here.
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles Bitmap
     *
     * @param bitmap bitmap to be recycled
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps; setThumbnail uses this on the thumbnail being
        // replaced.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Sets grey backgrounds and black icons on five of the six sheet rows, leaving the
     * none-reaction row as inflated. showPrivacyDialog then highlights the current choices in
     * orange.
     */
    private void resetPrivacyIcons() {
        try {
            publicRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            privateRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            friendsRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            duetRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            reactionsRow.setBackground(getResources().getDrawable(R.drawable.round_gray));
            publicIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            privateIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            friendsIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            duetIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
            reactionsIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String TAG = "resp";
    /**
     * True while a next-page user search is in flight. It blocks further page requests from
     * scrolling until parseUserList or the searchUsers failure callback clears it.
     */
    private boolean loadingUsers = false;

    @Override
    protected void onResume() {
        // Exceptions from the framework call are only logged. showPrivacyDialog's dismiss listener
        // also calls this method directly.
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Grid adapter for the category dialog. It holds the activity's own categories list, so
     * selection values set by the activity show up after notifyDataSetChanged.
     */
    public static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
        Context context;

        ArrayList<UserStatus> categories;
        CategoryClickListener clickListener;
        boolean unusedFlag = false;

        private int selectedIndex = -1;

        public CategoryAdapter(Context context, ArrayList<UserStatus> categories, CategoryClickListener listener) {
            this.context = context;
            this.categories = categories;
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, final int position) {

            // The icon loads only for a non-empty URL, wrapped in StrippedUrl, with the memory
            // cache allowed and automatic disk caching.
            if (!categories.get(position).imageUrl.isEmpty()) {
                com.dordavia.utils.glide.GlideApp.with(context)
                        .load(new StrippedUrl(categories.get(position).imageUrl))
                        .apply(RequestOptions.skipMemoryCacheOf(false))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .placeholder(R.color.text_color)
                        .into(holder.icon);
            }

            holder.nameText.setText(categories.get(position).label);

            // An entry shows as selected only when its value is "y", ignoring case. The activity
            // sets that value on at most one entry at a time.
            if (categories.get(position).getValue().equalsIgnoreCase("y")) {
                holder.activeBackground.setBackground(context.getResources().getDrawable(R.drawable.circle));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.orange_color));
            } else {

                holder.activeBackground.setBackground(context.getResources().getDrawable(R.drawable.circle_white));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color));
            }

            // The position is captured when the row is bound and passed back with that row's
            // entry.
            holder.rootLayout.setOnClickListener(v -> clickListener.onCategoryClicked(position, categories.get(position)));
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
            // Each cell is a third of the stored screen width, matching the three-column grid in
            // showCategoryDialog.
            view.setLayoutParams(new LinearLayout.LayoutParams((AppConstants.screenWidth / 3), LinearLayout.LayoutParams.WRAP_CONTENT));
            return new CategoryHolder(view);
        }


        public class CategoryHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            CircleImageView icon;
            LinearLayout rootLayout;
            LinearLayout activeBackground;

            public CategoryHolder(@NonNull View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.iv_cat_icon);
                nameText = itemView.findViewById(R.id.txt_cat_name);
                rootLayout = itemView.findViewById(R.id.rlCatView);
                activeBackground = itemView.findViewById(R.id.ll_cat_active_bg);

            }
        }

        public interface CategoryClickListener {
            void onCategoryClicked(int position, UserStatus status);
        }
    }

    /**
     * Creates the sound file if needed and then has MediaTrimmer write the audio of
     * currentVideoPath into soundPath with the arguments shown. It runs from onCreate and again
     * when the editor returns with more or fewer than one sound.
     */
    private void prepareSoundFile() {
        try {
            File soundFile = new File(soundPath);
            if (!soundFile.exists()) {
                soundFile.createNewFile();
            }
            MediaTrimmer localMediaTrimmer = new MediaTrimmer();
            localMediaTrimmer.trim(AppConstants.currentVideoPath, soundPath, -1, -1, true, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a draft's files from the Videos, FilterVideos, VideoClips, Thumb, Sounds and Filters
     * directories by the names stored in the DraftItem. Files that do not exist are skipped.
     */
    private void deleteDraftFiles(DraftItem draftItem) {
        try {
            ContextWrapper cw = new ContextWrapper(this);
            File videosDirectory = cw.getDir("Videos", Context.MODE_PRIVATE);
            File videoFile = new File(videosDirectory, "/" + draftItem.getMusicPath());
            File videosFilterDirectory = cw.getDir("FilterVideos", Context.MODE_PRIVATE);
            File videoFileFilter = new File(videosFilterDirectory, "/" + draftItem.getMusicPath());
            File videosClipsDirectory = cw.getDir("VideoClips", Context.MODE_PRIVATE);
            // Clip names come from the video name by replacing ".MP4" with "_i.MP4". For example,
            // 1234.MP4 with status 2 gives 1234_1.MP4 and 1234_2.MP4, the same names saveDraft
            // creates.
            for (int i = 1; i <= draftItem.getStatus(); i++) {
                File videoFilesClip = new File(videosClipsDirectory, "/" + draftItem.getMusicPath().replace(".MP4", "_" + i + ".MP4"));
                if (videoFilesClip.exists()) {
                    videoFilesClip.delete();
                }
            }
            File thumbDirectory = cw.getDir("Thumb", Context.MODE_PRIVATE);
            File imageFile = new File(thumbDirectory, "/" + draftItem.getThumbName());
            File soundDirectory = cw.getDir("Sounds", Context.MODE_PRIVATE);
            File soundFile = new File(soundDirectory, "/" + draftItem.getTag());
            File filtersDirectory = cw.getDir("Filters", Context.MODE_PRIVATE);
            File filterFile = new File(filtersDirectory, "/" + draftItem.getCoverImage());
            if (videoFile.exists()) {
                videoFile.delete();
            }
            if (videoFileFilter.exists()) {
                videoFileFilter.delete();
            }
            if (imageFile.exists()) {
                imageFile.delete();
            }
            if (soundFile.exists()) {
                soundFile.delete();
            }
            if (filterFile.exists()) {
                filterFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isSaved true is the user's own save: it shows progress, writes the row and returns home.
     * false is the pending draft made just before posting, exposed through
     * AppConstants.pendingDraft and pendingDraftIndex.
     */
    private void saveDraft(boolean isSaved) {
        try {
            ProgressDialog progressDialog = new ProgressDialog(this);

            if (isSaved) {
                progressDialog.setMessage("Saving video in Draft...");
                progressDialog.show();

                AppHelper.logAnalyticsEvent("DraftIconClicked", "", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);

            }

            // The work runs 500 ms later on this handler, so every file copy happens on the thread
            // that called saveDraft.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        ContextWrapper cw = new ContextWrapper(VideoUploadActivity.this);
                        File filtersDirectory = cw.getDir("Filters", Context.MODE_PRIVATE);
                        File videosDirectory = cw.getDir("Videos", Context.MODE_PRIVATE);
                        File videosFilterDirectory = cw.getDir("FilterVideos", Context.MODE_PRIVATE);
                        File videosClipsDirectory = cw.getDir("VideoClips", Context.MODE_PRIVATE);
                        File soundDirectory = cw.getDir("Sounds", Context.MODE_PRIVATE);
                        File thumbDirectory = cw.getDir("Thumb", Context.MODE_PRIVATE);
                        File leftDirectory = cw.getDir("Left", Context.MODE_PRIVATE);
                        File rightDirectory = cw.getDir("Right", Context.MODE_PRIVATE);

                        // One timestamp names every file of this draft, so the DraftItem only
                        // stores names while the directories stay fixed. For example, 1234 gives
                        // Videos/1234.MP4, FilterVideos/1234.MP4, VideoClips/1234_1.MP4,
                        // Sounds/1234.aac, Thumb/1234.PNG, Left/1234_left.mp4,
                        // Right/1234_right.mp4 and Filters/1234.json.
                        long timeStamp = Calendar.getInstance().getTimeInMillis();
                        String timeStampString = timeStamp + "";

                        File filterFile = new File(filtersDirectory, timeStamp + ".json");

                        File videoFile = new File(videosDirectory, timeStamp + ".MP4");
                        File videoFileFilter = new File(videosFilterDirectory, timeStamp + ".MP4");

                        // Copies the clip files numbered 1 to clipCount. A clipCount of 0 copies
                        // none, and a missing clip is only logged.
                        for (int i = 1; i <= clipCount; i++) {
                            File videoFilesClip = new File(videosClipsDirectory, timeStamp + "_" + i + ".MP4");

                            try (InputStream in = new FileInputStream(new File(AppConstants.appDirPath + "/output-filteredfinaledited_" + i + ".mp4"));

                                 OutputStream out = new FileOutputStream(videoFilesClip)) {

                                byte[] buffer = new byte[1024];
                                int length;
                                //copy the file content in bytes
                                while ((length = in.read(buffer)) > 0) {

                                    out.write(buffer, 0, length);
                                }

                                in.close();
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        File soundFile = new File(soundDirectory, timeStamp + ".aac");
                        File imageFile = new File(thumbDirectory, timeStamp + ".PNG");

                        File leftImageFile = new File(leftDirectory, timeStamp + "_left.mp4");
                        File rightImageFile = new File(rightDirectory, timeStamp + "_right.mp4");


                        // The editor state JSON is read from the root of external storage and
                        // stored in Filters under the draft's .json name. A missing file is only
                        // logged.
                        File sourceLocation = new File(Environment.getExternalStorageDirectory(), "serialisationReadyToReadWithPESDKFileReader.json");

                        try (InputStream in = new FileInputStream(sourceLocation);
                             OutputStream out = new FileOutputStream(filterFile)) {

                            byte[] buf = new byte[1024];
                            int len;

                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            in.close();
                            out.close();
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // This outputVideoPath2 copy is the one onCreate copies back to
                        // outputVideoPath2 when the draft is restored.
                        try (InputStream in1 = new FileInputStream(new File(AppConstants.outputVideoPath2));
                             OutputStream out1 = new FileOutputStream(videoFile)) {
                            byte[] buffer1 = new byte[1024];
                            int read1;
                            while ((read1 = in1.read(buffer1)) > 0) {
                                out1.write(buffer1, 0, read1);
                            }

                            in1.close();
                            out1.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The left and right side files are copied only when a path is set, so
                        // drafts of plain videos have none.
                        try {
                            if (leftPath != null && !leftPath.isEmpty()) {
                                try (InputStream in2 = new FileInputStream(new File(leftPath));
                                     OutputStream out2 = new FileOutputStream(leftImageFile)) {
                                byte[] buffer2 = new byte[1024];
                                int read2;
                                while ((read2 = in2.read(buffer2)) > 0) {
                                    out2.write(buffer2, 0, read2);
                                }

                                in2.close();
                                out2.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (rightPath != null && !rightPath.isEmpty()) {
                                try (InputStream in2 = new FileInputStream(new File(rightPath));
                                     OutputStream out2 = new FileOutputStream(rightImageFile)) {
                                byte[] buffer2 = new byte[1024];
                                int read2;
                                while ((read2 = in2.read(buffer2)) > 0) {
                                    out2.write(buffer2, 0, read2);
                                }

                                in2.close();
                                out2.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This FilterVideos copy becomes currentVideoPath directly when the draft
                        // is restored.
                        try (InputStream in2 = new FileInputStream(new File(AppConstants.currentVideoPath));
                             OutputStream out2 = new FileOutputStream(videoFileFilter)) {
                            byte[] buffer2 = new byte[1024];
                            int read2;
                            while ((read2 = in2.read(buffer2)) > 0) {
                                out2.write(buffer2, 0, read2);
                            }

                            in2.close();
                            out2.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try (InputStream inSound = new FileInputStream(new File(AppConstants.appDirPath + "/" + AppConstants.soundFileName));
                             OutputStream outSound = new FileOutputStream(soundFile)) {
                            byte[] bufferSound = new byte[1024];
                            int lengthSound;
                            while ((lengthSound = inSound.read(bufferSound)) > 0) {
                                outSound.write(bufferSound, 0, lengthSound);
                            }

                            inSound.close();
                            outSound.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The thumbnail is saved as PNG, so the quality argument of 100 has no
                        // effect. A null thumbnail throws here and is only logged, leaving the
                        // draft without a thumbnail file.
                        try {
                            Bitmap image2 = thumbnail;
                            ByteArrayOutputStream stream2;
                            stream2 = new ByteArrayOutputStream();
                            image2.compress(Bitmap.CompressFormat.PNG, 100, stream2);
                            byte[] byteArray2 = stream2.toByteArray();
                            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                                fos.write(byteArray2);
                                fos.flush();
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        try {
                            DraftItem draftItem;
                            // Deleting the old draft's files is safe here because every new file
                            // has already been copied under the new timestamp. A restored
                            // currentVideoPath that points at the old FilterVideos file was copied
                            // above before this deletion.
                            if (draftModel != null) {
                                //draft is available
                                deleteDraftFiles(draftModel);
                            }

                            draftItem = new DraftItem();
                            draftItem.setTitle(AppConstants.sharedPrefs.getString(AppConstants.draftTitleKey, ""));
                            draftItem.setMusicPath(timeStampString + ".MP4");
                            draftItem.setEffect(timeStampString + "_left.mp4");
                            draftItem.setFilterName(timeStampString + "_right.mp4");
                            draftItem.setThumbName(timeStampString + ".PNG");
                            draftItem.setTag(timeStampString + ".aac");
                            draftItem.setDescription(descriptionEdit.getText().toString());
                            draftItem.setDraftId(AppConstants.soundId);
                            draftItem.setSoundName(AppConstants.soundName);
                            draftItem.setViewCount(AppConstants.selectedLanguageId);
                            draftItem.setPrivacy(String.valueOf(privacyMode));
                            draftItem.setType(reactionMode);
                            draftItem.setVideoPath(originalVideoId);
                            if (isDuet) {
                                draftItem.setSourceType((int) duetDurationMs);
                            } else {
                                draftItem.setSourceType(videoDurationSec);
                            }
                            draftItem.setPublished(isDuet);
                            draftItem.setUploaded(isReaction);
                            draftItem.setCoverImage(timeStampString + ".json");
                            draftItem.setMode(categoryId);
                            draftItem.setStatus(clipCount);
                            draftItem.setSdkDraftId(draftVideoId);

                            // A known row index updates that row in place. Otherwise a new row is
                            // inserted; for a pending draft the returned index goes into
                            // pendingDraftIndex and into the draft's duration field, which
                            // onCreate later reads back as draftIndex.
                            if (draftIndex > 0) {
                                draftSaver.updateDraft(draftItem, draftIndex);
                            } else {
                                if (isSaved) {
                                    draftSaver.insertDraft(draftItem);
                                } else {
                                    //return its index
                                    AppConstants.pendingDraft = draftItem;
                                    AppConstants.pendingDraftIndex = draftSaver.insertDraft(draftItem);
                                    AppConstants.pendingDraft.setDuration(AppConstants.pendingDraftIndex);
                                }
                            }
                            // Only a user save leaves the screen, opening HomeActivity with the
                            // logout extra set to true.
                            if (isSaved) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                Intent intent = new Intent(VideoUploadActivity.this, HomeActivity.class);
                                intent.putExtra("logout", true);
                                startActivity(intent);
                                finish();


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the video and sound URIs, description, privacy, reaction mode, language, category,
     * draft, duet/reaction flags and tagged users into extras for HomeActivity. It sets
     * uploadStarted and closes this screen.
     */
    private void launchUploadHome() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppConstants.uploadStarted = true;
            Log.d("====REACTION", "ID " + originalVideoId);
            Intent intent = new Intent(VideoUploadActivity.this, HomeActivity.class);
            intent.putExtra("isVideoUpload", "y");
            intent.putExtra("uri", Uri.fromFile(new File(AppConstants.currentVideoPath)) + "");
            intent.putExtra("sound_name", AppConstants.soundName);
            intent.putExtra("sound_uri", Uri.fromFile(new File(soundPath)) + "");
            intent.putExtra("desc", descriptionEdit.getText().toString() + "");
            intent.putExtra("privacy_mode", privacyMode);
            intent.putExtra("video_reaction", reactionMode);
            intent.putExtra("lang_id", AppConstants.selectedLanguageId);
            intent.putExtra("category", categoryId);
            intent.putExtra("draftModel", draftModel);
            intent.putExtra("originalVideoId", originalVideoId);
            intent.putExtra("duet", isDuet);
            intent.putExtra("react", isReaction);
            // taggedUsers travels as the JSON text of its map, such as {"u1":"jo"} for one tagged
            // user.
            intent.putExtra("taggedUsers",taggedUsers.toString());
            if (!topicId.equals("")) {
                intent.putExtra("topic_id", topicId);
                intent.putExtra("hashtags", topicHashtags);
                intent.putExtra("start_date", startDate);
                intent.putExtra("end_date", endDate);
            }


            // The thumbnail bitmap object itself is shared through the static field after this
            // activity finishes.
            AppConstants.placeholderBitmap = thumbnail;

            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextView hideView;

    /**
     * Does nothing unless an editor SDK draft id is set or the editor returns no draft. Before
     * opening, it reloads the stored video settings JSON into AppConstants.videoSettings with Gson
     * and picks the duet or plain editor setup.
     */
    private void openDraftEditor() {
        if (draftVideoId > 0) {
            try {
                ShortVideoInfoImp shortVideoInfo = com.dordavia.utils.EditorDraftStore.getInstance().getDraft(draftVideoId);

                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(this);
                }

                String s = AppConstants.sharedPrefs.getString(AppConstants.avSettingsKey, null);
                if (s != null) {
                    Gson gson = new Gson();
                    AppConstants.videoSettings = gson.fromJson(s, VideoSettings.class);
                }

                if (shortVideoInfo != null) {
                    if (isDuet) {
                        AppConstants.setupDuetEditor();
                    } else {
                        AppConstants.setupEditor();
                    }


                    // Request code 102 is handled in onActivityResult, which takes the re-edited
                    // video path, duration and sounds from the result.
                    SdkEntry.onEditDraft(this, shortVideoInfo, 102);
                }


            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }


        }
    }

    String lastKey = "";
    ArrayList<SuggestedUser> suggestedUsers = new ArrayList<>();
    SuggestUserList_Adapter suggestAdapter;
    RecyclerView suggestRecycler;

    /**
     * sets scroll actions in suggest user list
     */
    private void setupSuggestScroll() {
        suggestRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!loadingUsers && layoutManager != null) {
                    // The next page is requested only when the last list item is visible, no
                    // request is pending, and the server's lastKey is neither empty nor the string
                    // "null".
                    if (layoutManager.findLastVisibleItemPosition() == suggestedUsers.size() - 1 && !lastKey.isEmpty() && !lastKey.equalsIgnoreCase("null")) {
                        //scrolled to last item
                        try {
                            String searchText = "";

                            // The search text is everything after the last '@', so "hi @jo" gives
                            // "jo", as the first page searched it.
                            searchText = descriptionEdit.getText().toString().substring(descriptionEdit.getText().toString().lastIndexOf("@") + 1);
                            searchUsers(searchText, lastKey);
                            loadingUsers = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
        });
    }

    public void parseUserList(String response) {
        try {

            // An empty lastKey marks the first page of a search, so earlier suggestions are
            // dropped. Later pages are appended to the list.
            if (lastKey.equalsIgnoreCase("")) {
                //fresh search
                suggestedUsers.clear();
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray usersArray = jsonObject.getJSONArray("users");
                // The server's lastKey drives paging. A "null" value stops setupSuggestScroll from
                // asking for more, and a reply without it throws before any user is added.
                lastKey = jsonObject.getString("lastKey");
                for (int i = 0; i < usersArray.length(); i++) {
                    JSONObject object = usersArray.getJSONObject(i);
                    //check if not already tagged
                    if (!taggedUsers.has(object.optString("userId"))) {
                        String username = object.optString("username");
                        String firstName = object.optString("firstName");
                        String lastName = object.optString("lastName");
                        String userId = object.optString("userId");
                        String profilePic = object.optString("profilePic");
                        String totalVideoCount = object.optString("totalVideoCount");
                        String followerCount = object.optString("followerCount");
                        String followingCount = object.optString("followingCount");
                        String videoLikeCount = object.optString("videoLikeCount");
                        String profileViewCount = object.optString("profileViewCount");
                        String famous = object.optString("famous");
                        String followed = object.optString("followed");

                        suggestedUsers.add(new SuggestedUser(username, firstName, lastName, userId, profilePic, totalVideoCount, followerCount, followingCount, videoLikeCount, profileViewCount, famous, followed));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is shown and loadingUsers cleared even when the reply failed to parse, so
            // scrolling can retry.
            suggestRecycler.setVisibility(View.VISIBLE);
            if (suggestAdapter != null)
                suggestAdapter.notifyDataSetChanged();
            loadingUsers = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps userId to username for each chip. It is sent as tagged_user in the upload event and as
     * text in the upload extras.
     */
    JSONObject taggedUsers = new JSONObject();
    int mentionStart = 0;
    int mentionEnd = 0;


    /**
     * Builds a closable entry chip with fixed colours and 10 dp of padding on every side; at a
     * density of 3.0 that is 30 px. Closing it removes the chip and, through its tag, the user's
     * key in taggedUsers, so callers must set the tag before it can be tapped.
     */
    private Chip createCategoryChip(ChipGroup categoryChipGroup, String title) {
        Chip chipDrawable = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null,
                false);
        ChipDrawable drawable = ChipDrawable.createFromAttributes(this,
                null,
                0,
                R.style.Widget_MaterialComponents_Chip_Entry);
        chipDrawable.setChipDrawable(drawable);
        drawable.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#ff6600")));
        drawable.setCloseIconTint(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        chipDrawable.setPadding(padding, padding, padding, padding);
        chipDrawable.setText(title);
        chipDrawable.setOnCloseIconClickListener(v -> {
            categoryChipGroup.removeView(chipDrawable);
            taggedUsers.remove(chipDrawable.getTag().toString());
        });
        return chipDrawable;
    }


    private void fetchUploadMetadata() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The auth token is sent only when the user is logged in and no refresh token is
            // stored, with "null" read as missing.
            if (AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false)) {
                if (AppConstants.sharedPrefs.getString(AppConstants.refreshTokenKey, "null").equalsIgnoreCase("null")) {
                    jsonObject.put("authToken", AppConstants.sharedPrefs.getString(AppConstants.tokenKey, ""));
                }
            }

            ApiRequester.postRequest(this, AppConstants.metadataUrl, jsonObject, new ApiCallback() {
                @Override
                public void success(String response) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);

                        String token = jsonObject1.optString("token");
                        String refreshToken = jsonObject1.optString("refreshToken");

                        SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                        if (jsonObject1.has("token"))
                            editor.putString(AppConstants.tokenKey, token);
                        if (jsonObject1.has("refreshToken"))
                            editor.putString(AppConstants.refreshTokenKey, refreshToken);


                        // reporting and video_editor are required: getJSONObject throws when
                        // either is missing. The catch then writes "n" on a fresh editor, so none
                        // of this reply's values are applied and loadLanguages is not called.
                        JSONObject reportingObj = jsonObject1.getJSONObject("reporting");
                        editor.putString("reporting", reportingObj.toString() + "");

                        if (jsonObject1.has("lang")) {
                            JSONArray langArray = jsonObject1.getJSONArray("lang");
                            editor.putString(AppConstants.languagesKey, langArray.toString() + "");
                        }

                        JSONObject editorObj = jsonObject1.getJSONObject("video_editor");
                        editor.putString(AppConstants.videoEditorKey, editorObj.toString() + "");

                        if (jsonObject1.has("av_settings")) {
                            JSONObject videoObj = jsonObject1.getJSONObject("av_settings");

                            editor.putString(AppConstants.avSettingsKey, videoObj.toString() + "");
                        }

                        if (jsonObject1.has("categories")) {
                            JSONArray catArray = jsonObject1.getJSONArray("categories");
                            editor.putString(AppConstants.categoriesKey, catArray.toString() + "");
                        }

                        // The "y" flag makes later visits load languages from preferences instead
                        // of fetching them again.
                        editor.putString("metaDataPresent", "y");
                        editor.apply();

                        loadLanguages();

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                        editor.putString("metaDataPresent", "n");
                        editor.apply();
                    }
                }

                @Override
                public void failure(String response) {
                    // On failure the flag is set to "n", so the next visit fetches again.
                    // loadLanguages still runs with whatever languages are already stored.
                    Toast.makeText(VideoUploadActivity.this, response, Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(new Exception(response));
                    SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                    editor.putString("metaDataPresent", "n");
                    editor.apply();
                    loadLanguages();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
            editor.putString("metaDataPresent", "n");
            editor.apply();
        }
    }

    /**
     * The new bitmap is shown before the old one is recycled, so the view never draws a recycled
     * bitmap; the field then takes the new one.
     */
    private void setThumbnail(Bitmap toSet) {
        thumbnailView.setImageBitmap(toSet);
        recycleBitmap(thumbnail);


        thumbnail = toSet;
    }

    /**
     * @param query       start search with this
     * @param lastTimeKey last time key for loading new usernames
     */
    final void searchUsers(String query, final String lastTimeKey) {

        if (!lastTimeKey.isEmpty() && !lastTimeKey.equalsIgnoreCase("null")) {

        }
        // The request body holds searchText and lastKey. The reply goes to parseUserList, and a
        // failure shows a toast and allows the next page request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("searchText", query);
            jsonObject.put("lastKey", lastTimeKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to the app's preferences file when the shared instance was never set.
        if (AppConstants.sharedPrefs == null) {
            AppConstants.sharedPrefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        }
        ApiRequester.postWithAuth(this, AppConstants.searchUsersUrl, jsonObject, new ApiCallback() {
            @Override
            public void success(String response) {
                parseUserList(response);
            }

            @Override
            public void failure(String response) {
                Toast.makeText(VideoUploadActivity.this, response, Toast.LENGTH_SHORT).show();
                loadingUsers = false;
            }
        });
    }

    private void setupDescriptionEdit() {
        descriptionEdit = findViewById(R.id.description_edit);
        descriptionEdit.addTextChangedListener(new MentionTextWatcher(this));
        String[] countries = {"Belgium", "France", "Italy", "Germany", "Spain"};
        countries[0] = "Hello";
        // A threshold of 1 lets hashtag suggestions drop down after one typed character of a
        // token.
        descriptionEdit.setThreshold(1);
        descriptionEdit.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            // The hashtag token starts right after the nearest '#' before the cursor. For "hi
            // #fun" with the cursor at 7, i stops at 4 and the token is "fun". Without a '#', the
            // start equals the cursor, giving an empty token.
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                // Search backward for the beginning of the hashtag token.

                while (i > 0 && text.charAt(i - 1) != '#') {
                    i--;
                }

                if (i < 1 || text.charAt(i - 1) == '#') {
                    Log.d("TAG", "TEXT" + text);
                }

                if (i >= 1 && text.charAt(i - 1) == '#') {
                    return i;
                } else {
                    Log.d("TAG", "findTokenStart: " + text);
                    return cursor;
                }
            }

            // The token ends at the first space at or after the cursor, or at the end of the text.
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (text.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }

                return len;
            }

            // Resets tokenDeltaA and tokenDeltaB and returns the chosen suggestion with one space
            // appended. When the text is Spanned, its spans are copied onto the new string.
            public CharSequence terminateToken(CharSequence text) {
                Log.d("TERMINATE", "HERE");
                tokenDeltaA = 0;
                tokenDeltaB = 0;
                int i = text.length();

                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ' && i - 1 > 0 && text.charAt(i - 1 - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        Log.d("TAG", "findTerminate: " + text);
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                                Object.class, sp, 0);
                        return sp;
                    } else {
                        return text + " ";
                    }
                }
            }
        });
    }

    /**
     * tokenDeltaA and tokenDeltaB are zeroed whenever a token is completed. searchSource is the
     * text that fetchSuggestions cuts its query from.
     */
    int tokenDeltaA = 0;
    int tokenDeltaB = 0;
    String searchSource = "";

    /**
     * Fetches hashtag suggestions for the typed text
     *
     * @param sequence text to search
     * @param start    start index in the search source
     * @param end      end index in the search source
     */
    final void fetchSuggestions(String sequence, int start, int end) {
        try {
            // The query is searchSource between start and end: "hi #fun" with 4 and 7 gives "fun".
            // Out-of-range indices keep the sequence argument instead.
            sequence = searchSource.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("searchText", sequence);
                // Sends the same lastKey that user-mention paging uses.
                jsonObject.put("lastKey", lastKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, jsonObject.toString());
            AppConstants.sharedPrefs.getBoolean(AppConstants.loggedInKey, false);
            String url = AppConstants.searchHashtagsUrl;

            ApiRequester.postWithAuth(getApplicationContext(), url, jsonObject, new ApiCallback() {
                @Override
                public void failure(String response) {
                    Log.d("RESP", response);
                }

                @Override
                public void success(String response) {
                    Log.d("RESP", response);

                    parseHashtags(response);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseHashtags(String response) {
        try {
            JSONObject json = new JSONObject(response);

            JSONArray hashtagsArray = json.getJSONArray("hashtags");
            // An empty hashtags array keeps the previous names, and the adapter is rebuilt from
            // them.
            if (hashtagsArray.length() > 0) {
                hashtags = new String[hashtagsArray.length()];
                for (int i = 0; i < hashtagsArray.length(); i++) {
                    JSONObject object = hashtagsArray.getJSONObject(i);
                    String name = object.getString("name");
                    hashtags[i] = name;
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, hashtags);
            descriptionEdit.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmEditDraft() {
        try {
            // "Yes, Edit" sits on the negative button and reopens the editor draft. "Back to
            // Drafts" sits on the positive one and returns RESULT_CANCELED.
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setMessage("Do you want to Edit this video?").setNegativeButton("Yes, Edit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null)
                        dialog.dismiss();
                    editingExisting = true;
                    openDraftEditor();
                }
            }).setPositiveButton("Back to Drafts", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RelativeLayout langLayout;

    /**
     * Appends every stored language to languages, using id as priority, eng_name as name,
     * local_name as url (shown in the label) and hindi_name as type. A missing key stops the loop
     * with an exception, and an empty stored string leaves the list empty and the language row
     * visible.
     */
    private void loadLanguages() {
        try {
            JSONArray langArray = new JSONArray(AppConstants.sharedPrefs.getString(AppConstants.languagesKey, ""));
            for (int i = 0; i < langArray.length(); i++) {
                ConfigItem languageItem = new ConfigItem();
                languageItem.setPriority(langArray.getJSONObject(i).getInt("id"));
                languageItem.setName(langArray.getJSONObject(i).getString("eng_name"));
                languageItem.setUrl(langArray.getJSONObject(i).getString("local_name"));
                languageItem.setType(langArray.getJSONObject(i).getString("hindi_name"));
                languages.add(languageItem);
            }

            for (int i = 0; i < languages.size(); i++) {

                // The label shows the local name of the language whose id equals the selected
                // language id.
                if (languages.get(i).getPriority() == AppConstants.selectedLanguageId)
                    langLabel.setText(languages.get(i).getUrl());
            }

            if (languages.size() == 0) {
                langLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showCategoryDialog() {
        try {
            final Dialog dialog = new Dialog(this);

            // The title feature has to be requested before setContentView, as the platform
            // requires.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_category);

            ImageView close = dialog.findViewById(R.id.ivClose);

            close.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            RecyclerView recyclerView = dialog.findViewById(R.id.rv_category);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            categoryAdapter = new CategoryAdapter(this, categories, new CategoryAdapter.CategoryClickListener() {
                @Override
                public void onCategoryClicked(int position, final UserStatus status) {
                    AppHelper.logAnalyticsEvent("CategorySelected", "", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", "VideoUploadActivity", "", status.title, "", "", "", "", true);

                    try {
                        // Tapping the selected category clears every selection, sets categoryId to
                        // 0 and restores the "+ Category" prompt. Any other tap selects only the
                        // tapped entry and takes its numeric id.
                        if (status.getValue().equalsIgnoreCase("y")) {
                            status.setValue("n");
                            categories.get(position).setValue("n");
                            for (int i = 0; i < categories.size(); i++) {
                                categories.get(i).setValue("n");
                            }


                            categoryId = 0;
                            categoryLabel.setText("Select");
                            addCategoryView.setText(" + Category");
                            categoryIcon.setVisibility(View.GONE);
                            categoryLabel.setVisibility(View.GONE);

                        } else {

                            for (int i = 0; i < categories.size(); i++) {
                                categories.get(i).setValue("n");
                            }

                            status.setValue("y");
                            categories.get(position).setValue("y");

                            if (!status.imageUrl.isEmpty()) {
                                Glide.with(VideoUploadActivity.this).load(status.imageUrl).placeholder(R.color.text_color).into(categoryIcon);
                            }

                            categoryId = Integer.parseInt(status.title);
                            categoryLabel.setText(status.label);
                            addCategoryView.setText("Change");
                            categoryIcon.setVisibility(View.VISIBLE);
                            categoryLabel.setVisibility(View.VISIBLE);
                        }
                        categoryAdapter.notifyDataSetChanged();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            recyclerView.setAdapter(categoryAdapter);

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // The width is set after show so the dialog spans the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLanguageDialog() {
        try {
            // A new dialog is built on each call. postButtonLabel, postButtonLayout and langDialog
            // always refer to the one most recently shown.
            langDialog = new Dialog(this);
            langDialog.setContentView(R.layout.dialog_lang_select);
            langDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            RecyclerView languageList = langDialog.findViewById(R.id.rv_lang);
            postButtonLabel = langDialog.findViewById(R.id.post_btn);
            postButtonLayout = langDialog.findViewById(R.id.ll_post);
            ImageView closeButton = langDialog.findViewById(R.id.iv_close);

            if (langDialogMode == 1) {
                postButtonLayout.setVisibility(View.GONE);
            } else {
                postButtonLayout.setVisibility(View.VISIBLE);
            }
            if (languages.size() > 0) {

                // Only the language whose id equals the selected id starts out enabled, so the
                // list opens with the current choice marked.
                for (int i = 0; i < languages.size(); i++) {
                    languages.get(i).setEnabled(false);

                    if (languages.get(i).getPriority() == AppConstants.selectedLanguageId) {
                        languages.get(i).setEnabled(true);
                    }
                }
                languageList.setLayoutManager(new LinearLayoutManager(this));
                languageAdapter = new LanguageAdapter(this, languages, this);
                languageList.setAdapter(languageAdapter);
            }

            // Visible only in mode 2, where the user came from the post button. It closes the
            // dialog and posts whatever language is chosen, including none.
            postButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppHelper.logAnalyticsEvent("PostVideoClicked", "LanguageDialog", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);
                        AppHelper.showLoadingDialog(VideoUploadActivity.this, false, false);
                        sendUploadEvent("video_upload");
                        if (langDialog != null && langDialog.isShowing()) {
                            langDialog.dismiss();
                        }
                        postButtonLayout.setEnabled(false);
                        launchUploadHome();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (langDialog != null && langDialog.isShowing()) {
                            langDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            langDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LinearLayout togglePublicLayout;
    TextView publicLabel;
    private BottomSheetDialog privacySheet;

    private void showPrivacyDialog(boolean publicVisible) {
        try {
            // A new sheet is built on each call, and the row, icon and layout fields are rebound
            // to its views.
            privacySheet = new BottomSheetDialog(this);
            privacySheet.setContentView(R.layout.dialog_video_privacy);
            privacySheet.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            privacySheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        AppHelper.logAnalyticsEvent("VideoPrivacyOptionSelected", "", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);
                        // After any dismiss this logs the selection event and calls onResume
                        // directly.
                        onResume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            hideView = privacySheet.findViewById(R.id.tv_hide);
            publicLayout = privacySheet.findViewById(R.id.ll_public);
            privateLayout = privacySheet.findViewById(R.id.ll_private);
            friendsLayout = privacySheet.findViewById(R.id.ll_friends);
            duetLayout = privacySheet.findViewById(R.id.ll_duet);
            reactionsLayout = privacySheet.findViewById(R.id.ll_reactions);
            noneReactionLayout = privacySheet.findViewById(R.id.ll_none_reaction);


            publicRow = privacySheet.findViewById(R.id.rl_public);
            privateRow = privacySheet.findViewById(R.id.rl_private);
            friendsRow = privacySheet.findViewById(R.id.rl_friends);
            duetRow = privacySheet.findViewById(R.id.rl_duet);
            reactionsRow = privacySheet.findViewById(R.id.rl_reactions);
            noneReactionRow = privacySheet.findViewById(R.id.rl_none_reaction);

            publicIcon = privacySheet.findViewById(R.id.iv_public);
            privateIcon = privacySheet.findViewById(R.id.iv_private);
            friendsIcon = privacySheet.findViewById(R.id.iv_friends);
            duetIcon = privacySheet.findViewById(R.id.iv_duet);
            reactionsIcon = privacySheet.findViewById(R.id.iv_reactions);
            noneReactionIcon = privacySheet.findViewById(R.id.iv_none_reaction);

            resetPrivacyIcons();

            // true shows only the privacy rows (public, private, friends). false shows only the
            // reaction rows (none, duet, reaction).
            if (publicVisible) {
                publicLayout.setVisibility(View.VISIBLE);
                privateLayout.setVisibility(View.VISIBLE);
                friendsLayout.setVisibility(View.VISIBLE);
                noneReactionLayout.setVisibility(View.GONE);
                duetLayout.setVisibility(View.GONE);
                reactionsLayout.setVisibility(View.GONE);
            } else {
                publicLayout.setVisibility(View.GONE);
                privateLayout.setVisibility(View.GONE);
                friendsLayout.setVisibility(View.GONE);
                noneReactionLayout.setVisibility(View.VISIBLE);
                duetLayout.setVisibility(View.VISIBLE);
                reactionsLayout.setVisibility(View.VISIBLE);
            }


            // The current privacyMode and reactionMode rows are highlighted in orange with white
            // icons. Values outside 0 to 2 highlight nothing.
            if (privacyMode == 0) {
                privateRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                privateIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else if (privacyMode == 1) {
                friendsRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                friendsIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else if (privacyMode == 2) {
                publicRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                publicIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            }

            if (reactionMode == 0) {
                noneReactionRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                noneReactionIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else if (reactionMode == 1) {
                duetRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                duetIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            } else if (reactionMode == 2) {
                reactionsRow.setBackground(getResources().getDrawable(R.drawable.round_orange));
                reactionsIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            }


            hideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (privacySheet != null && privacySheet.isShowing()) {
                            privacySheet.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            publicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each privacy row writes its mode (2, 0 or 1) and the matching label
                        // before closing the sheet.
                        privacyMode = 2;

                        publicLabel.setText("Public");
                        if (privacySheet != null && privacySheet.isShowing()) {
                            privacySheet.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            privateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        privacyMode = 0;
                        publicLabel.setText("Private");
                        if (privacySheet != null && privacySheet.isShowing()) {
                            privacySheet.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            friendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        privacyMode = 1;
                        publicLabel.setText("Friends");
                        if (privacySheet != null && privacySheet.isShowing()) {
                            privacySheet.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            noneReactionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each reaction row writes its mode (0, 1 or 2) and the matching label
                        // before closing the sheet.
                        reactionMode = 0;
                        reactionsLabel.setText("Select");

                        privacySheet.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            duetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        reactionMode = 1;
                        reactionsLabel.setText("Duet");
                        privacySheet.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            reactionsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        reactionMode = 2;
                        reactionsLabel.setText("Reaction");
                        privacySheet.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            privacySheet.show();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a scene holding the single video at path and opens the standalone editor in "COVER"
     * mode for a result. It returns true or throws InvalidArgumentException.
     */
    public static boolean openCoverEditor(Context context, String path, int requestCode) throws InvalidArgumentException {
        Scene mScene;
        mScene = VirtualVideo.createScene();

        mScene.addMedia(path);
        VideoEditAloneActivity.openForResult(context, mScene, "COVER", requestCode);
        return true;
    }

    private void sendUploadEvent(String id) {
        Log.d("=====ID", "ID " + originalVideoId);

        try {
            VideoStats videoStats = new VideoStats();
            videoStats.setId(id);
            JSONObject obj = new JSONObject();
            // length is duetDurationMs for duets and whole seconds for other videos.
            if (isDuet) {
                obj.put("length", duetDurationMs);
            } else {
                obj.put("length", videoDurationSec);
            }

            obj.put("speed_controls", AppConstants.speedControls);
            obj.put("filter", "");
            obj.put("live_filter", AppConstants.liveFilter);
            obj.put("live_filter_position", AppConstants.liveFilterPosition);
            // Whole seconds since recording started: 95400 ms gives 95.
            obj.put("time_taken", (Calendar.getInstance().getTimeInMillis() - AppConstants.recordStartTime) / 1000);
            // languageId is set only in onItemClick, so a language kept from a draft, or selected
            // before this visit, is reported as 0 unless it is picked again here.
            obj.put("language", languageId);
            obj.put("categories", categoryId);
            obj.put("sound_id", AppConstants.soundId);
            obj.put("description", descriptionEdit.getText().toString());
            obj.put("hashtags", "");
            obj.put("original_video_id", originalVideoId);
            obj.put("reaction", reactionMode);
            obj.put("privacy_mode", privacyMode);
            obj.put("tagged_user",taggedUsers);
            videoStats.setName(obj.toString());
            videoStats.setDescription("videoupload");
            AppHelper.startEventUpload(this, videoStats);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // && binds tighter than ||, so any OK or cancelled result for cancelRequestCode lands
            // in this empty branch.
            if (resultCode == RESULT_OK && requestCode == cancelRequestCode || (resultCode == RESULT_CANCELED && requestCode == cancelRequestCode)) {
                // nothing to do for the cover editor being closed
            } else if (resultCode == RESULT_OK && requestCode == editRequestCode) {
                if (data != null) {
                    // cover editing returns the path of the cropped image
                    final String resultCoverImage = data.getStringExtra("edit_result");

                    // An empty or missing path keeps the current thumbnail. Otherwise setThumbnail
                    // swaps it in and recycles the old one.
                    if (!TextUtils.isEmpty(resultCoverImage)) {
                        setThumbnail(BitmapFactory.decodeFile(resultCoverImage));
                    }
                }
            } else if (resultCode == RESULT_OK && requestCode == 102) {
                if (data != null) {
                    ArrayList<ResultSoundInfo> resultSoundInfos = new ArrayList<>();

                    // The edited video becomes both currentVideoPath and filteredPath, which later
                    // posts and drafts read.
                    AppConstants.currentVideoPath = AppConstants.filteredPath = data.getStringExtra("edit_result");
                    int totalDuration = data.getIntExtra("total_duration", 0);

                    // The editor's total duration in milliseconds is cut to whole seconds: 15600
                    // gives 15.
                    videoDurationSec = (int) TimeUnit.MILLISECONDS.toSeconds(totalDuration);
                    if (data.hasExtra("sound_info")) {
                        resultSoundInfos = (ArrayList<ResultSoundInfo>) data.getSerializableExtra("sound_info");

                        // Exactly one sound keeps that sound's name and id. Any other count marks
                        // the sound id as "null", clears the name and re-extracts the audio from
                        // the edited video. Without a sound_info extra the sound stays unchanged.
                        if (resultSoundInfos.size() == 1) {
                            AppConstants.soundName = resultSoundInfos.get(0).getName();
                            AppConstants.soundId = AppConstants.selectedSoundId = resultSoundInfos.get(0).getId();
                        } else {
                            AppConstants.soundId = AppConstants.selectedSoundId = "null";
                            AppConstants.soundName = "";
                            prepareSoundFile();
                        }

                    }
                    // The thumbnail is rebuilt from the edited video with the same rotation as
                    // before.
                    rawThumb = ThumbnailUtils.createVideoThumbnail(AppConstants.currentVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                    if (rawThumb != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotation);

                        thumbnail = Bitmap.createBitmap(rawThumb, 0, 0, rawThumb.getWidth(), rawThumb.getHeight(), matrix, true);

                        thumbnailView.setImageBitmap(thumbnail);
                    }
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position, ConfigItem item) {
        try {
            // Tapping the enabled language deselects it. Every other language is then disabled, so
            // at most one stays enabled.
            boolean isSelected = !item.isEnabled();

            for (int i = 0; i < languages.size(); i++) {
                languages.get(i).setEnabled(false);
            }

            AppHelper.logAnalyticsEvent("VideoLanguageOptionSelected", "", "", "", AppConstants.analyticsId, "", "VideoUploadActivity", sourcesTag, "", "", "", "", "", "", false);
            languages.get(position).setEnabled(isSelected);
            languageAdapter.notifyDataSetChanged();

            if (isSelected) {
                AppConstants.selectedLanguageId = languages.get(position).getPriority();
                postButtonLabel.setText("Post Video");
                languageId = item.getPriority();
                langLabel.setText(item.getUrl());
            } else {
                AppConstants.selectedLanguageId = 0;
                languageId = 0;
                postButtonLabel.setText("Skip & Post Video");
                langLabel.setText("Select Language");
            }

            // Only mode 1 closes the dialog on a pick; mode 2 leaves it open so its post button
            // can be used.
            if (langDialogMode == 1) {
                if (langDialog != null && langDialog.isShowing()) {
                    langDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
