/*
 * Lets a signed-in user edit first and last name, username, gender, bio, four social links, and
 * the profile and cover pictures. onCreate fills the views from shared preferences and the static
 * AppConstants fields. Save validates and posts the fields; on success it writes them back to
 * preferences, the Firebase users node and the MoEngage user attributes, then finishes. A picture
 * change runs as a chain: source dialog, camera or gallery behind runtime permissions,
 * CropActivity, a scaled bitmap, a signed-URL request, a background PUT, a status report and a
 * link save. The async steps of that chain share uploadType, uploadFileName, transactionId and
 * selectedBitmap.
 */
package com.lantelix.tv.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.lantelix.tv.R;
import com.lantelix.tv.UserModel;
import com.lantelix.tv.drafts.DraftInfo;
import com.lantelix.tv.home.VideoStats;
import com.lantelix.tv.utilities.ApiCallback;
import com.lantelix.tv.utilities.ApiRequester;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.lantelix.tv.utilities.AnalyticsHelper;
import com.lantelix.tv.utilities.MediaConstants;
import com.lantelix.tv.utilities.StrippedUrl;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.model.UserGender;
import com.squareup.picasso.Picasso;
import com.dordavia.utils.glide.GlideApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, save, picture, cover, username-status and four social
 * rows registered in onCreate; onClick routes each click by view id.
 */
public class EditProfileActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    ImageView coverImageView;
    EditText firstNameEdit, lastNameEdit, bioEdit;
    ImageView profileImageView;
    TextView headerUsername, headerGender, errorHint;
    EditText usernameEdit;
    /**
     * Its text doubles as the username check state. The TextWatcher on usernameEdit sets it to
     * Verify on every edit, and verifyUsername replaces it with Available or Not Available.
     * validateInputs and onClick then read it back by plain text comparison.
     */
    TextView usernameStatus;
    ImageButton editCoverButton;
    RadioButton maleRadio, femaleRadio;
    RelativeLayout instagramLayout, youtubeLayout, twitterLayout, facebookLayout;
    ImageView instagramCheckIcon, youtubeCheckIcon, twitterCheckIcon, facebookCheckIcon;
    /**
     * Absolute path of the file handed to the camera as EXTRA_OUTPUT. createImageFile sets it, and
     * it is read when request code 1 returns, because that result carries no data URI of its own.
     */
    String currentPhotoPath;
    /**
     * JPEG bytes of the cropped, half-size picture, filled in onActivityResult just before
     * uploadCroppedImage runs.
     */
    byte[] imageBytes;
    /**
     * Half-size cropped picture kept between onActivityResult and the background upload;
     * uploadImageToS3 scales it down again and does nothing while it is null.
     */
    private Bitmap selectedBitmap;
    /**
     * Either profilepic_change or coverpic_change, set by the two picture buttons in onClick. It
     * picks the resourceMap key in uploadImageRequest and sendUploadStatus, the link key in the
     * status response, and the endpoint in saveProfileImageLink. Any other value leaves those maps
     * empty and the endpoint blank.
     */
    private String uploadType;
    /**
     * Transaction id from the upload-URL response, echoed in the status report; each response that
     * carries the key overwrites it, and a missing key turns it into an empty string.
     */
    private String transactionId;
    /**
     * Success flag from the latest upload-URL or status response; only the value from the status
     * response decides whether the link is saved.
     */
    private boolean uploadSuccess;
    private DatabaseReference databaseRef;
    /**
     * Set when the user leaves for the app settings screen. onResume clears it and retries
     * whichever of the camera or gallery flows raised its own flag below.
     */
    private boolean openSettingsPending = false;
    /**
     * Set by openCamera when it has to ask for the camera permission. onResume checks it before
     * storagePermissionRequested, so a pending camera retry wins when both are set.
     */
    private boolean cameraPermissionRequested = false;
    private boolean storagePermissionRequested = false;
    /**
     * Rationale dialog created by showPermissionDialog; onRequestPermissionsResult dismisses it
     * once every requested permission is granted.
     */
    private AlertDialog permissionDialog;
    /**
     * Upload slots parsed from the upload-URL response. Each DraftInfo holds the file type in its
     * name, the server file name in its path and the signed URL in its extension.
     */
    private ArrayList<DraftInfo> uploadFiles = new ArrayList<>();
    /**
     * Server file name of the slot being uploaded. uploadImageToS3 uses it for the temp file name,
     * and sendUploadStatus reports it on failure.
     */
    private String uploadFileName = "";
    /**
     * Sent to CropActivity as isEditCoverPic; it is true after the cover button and false after
     * the profile picture button.
     */
    private boolean isEditCover = false;

    /**
     * Encodes the bitmap as lossless PNG, where the quality value 100 has no effect, then recycles
     * it. The caller must not draw or reuse the bitmap afterwards.
     */
    private byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        bitmap.recycle();
        return bytes;
    }

    private void fetchUsernameEditable() {
        // Runs only when the stored flag is true. With the flag absent or false, no request is
        // made and the username field keeps the state the layout gives it.
        if (!AppConstants.sharedPrefs.getBoolean(AppConstants.usernameEditableFlagKey, false)) return;
        try {
            ApiRequester.getRequest(this, AppConstants.usernameEditableUrl, null, true, new ApiCallback() {

                @Override
                public void failure(String message) {
                    Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(String message) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // optBoolean yields false when the key is missing or not a boolean, so a
                        // malformed reply disables the username field.
                        Boolean editable = jsonObject.optBoolean("editable");
                        String msg = jsonObject.optString("message");
                        // When editable, the text is black, the status label is visible and the
                        // field is enabled. Otherwise the field is greyed out and disabled, and
                        // its status label is hidden so it can't be verified.
                        if (editable) {
                            usernameEdit.setTextColor(getResources().getColor(R.color.black));
                            usernameStatus.setVisibility(View.VISIBLE);
                            usernameEdit.setEnabled(true);
                        } else {
                            usernameEdit.setTextColor(getResources().getColor(R.color.dark_gray));
                            usernameStatus.setVisibility(View.GONE);
                            usernameEdit.setEnabled(false);
                        }
                        // The server message goes into the hint in both cases; optString gives an
                        // empty string when the key is missing.
                        errorHint.setText(msg);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openCamera() {
        try {
            // Runtime permissions exist only from API 23; below that the camera starts directly
            // because install-time permissions already apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasCamera = checkSelfPermission(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;

                if (!hasCamera) {
                    // Remembered so that onResume can retry the camera after the user comes back
                    // from the settings screen.
                    cameraPermissionRequested = true;
                    // The rationale dialog opens together with the system request, not after it.
                    // It stays up until a full grant dismisses it or the user taps one of its
                    // buttons.
                    showPermissionDialog();
                    // Collects only the permissions still missing. Here that can only be the
                    // camera permission, so the array ends up with exactly one element.
                    ArrayList<String> permArray = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        permArray.add(Manifest.permission.CAMERA);
                    }
                    String[] perm = new String[permArray.size()];
                    int i = 0;

                    for (String str : permArray) {
                        perm[i] = str;
                        i++;
                    }
                    // Request code 90 routes the result back to launchCamera in
                    // onRequestPermissionsResult.
                    requestPermissions(perm, 90);

                } else {
                    try {
                        // Permission already held: the capture starts at once.
                        launchCamera();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                launchCamera();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

                boolean hasWriteStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

                // Both read and write storage must be granted. If either is missing, only the
                // missing ones are requested under code 89, which onRequestPermissionsResult maps
                // to the gallery picker.
                if (!hasStorage || !hasWriteStorage) {
                    storagePermissionRequested = true;
                    showPermissionDialog();
                    ArrayList<String> permArray = new ArrayList<>();

                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    String[] perm = new String[permArray.size()];
                    int i = 0;
                    for (String str : permArray) {
                        perm[i] = str;
                        i++;
                    }

                    requestPermissions(perm, 89);
                } else {
                    try {
                        // Picks from the shared image collection; the result returns with request
                        // code 2, and its data URI is handed to CropActivity.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        // Builds a prefix of IMG_, the date and time to the second, and an underscore.
        // createTempFile appends a random part and .jpg, so two shots in the same second still get
        // distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // App-specific external pictures directory. getExternalFilesDir can return null when
        // storage is unavailable, and File.createTempFile then uses the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        // Recorded before the camera starts, because onActivityResult rebuilds the file URI from
        // this path.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * First step of the upload chain: asks the server for a signed upload URL for one jpg, keyed
     * profile_pic or cover_pic by uploadType. For a profile change the body is
     * {"resourceMap":{"profile_pic":"jpg"}}.
     */
    private void uploadImageRequest() {
        try {
            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject resourceObj = new JSONObject();
                if (uploadType.equalsIgnoreCase("profilepic_change")) {
                    resourceObj.put("profile_pic", "jpg");
                } else if (uploadType.equalsIgnoreCase("coverpic_change")) {
                    resourceObj.put("cover_pic", "jpg");
                }
                // With an unknown uploadType, the resourceMap is sent empty.
                jsonBody.put("resourceMap", resourceObj);
            } catch (org.json.JSONException jsonError2) {
                jsonError2.printStackTrace();
            }

            ApiRequester.postWithAuth(this, AppConstants.uploadUrlRequestApi, jsonBody, new ApiCallback() {
                @Override
                public void failure(String error) {
                    try {
                        AppHelper.dismissLoadingDialog();
                        // On failure, the loading dialog opened by uploadCroppedImage is closed
                        // and the chain stops here.
                        Toast.makeText(EditProfileActivity.this, "error", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void success(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optBoolean and optString default to false and an empty string.
                        // getJSONArray throws when uploadFiles is missing, which lands in the
                        // catch below and closes the loading dialog.
                        uploadSuccess = jsonObject.optBoolean("success");
                        transactionId = jsonObject.optString("transactionId");
                        JSONArray files = jsonObject.getJSONArray("uploadFiles");
                        // A fresh list replaces any slots from an earlier upload, so only this
                        // response's entries are started.
                        uploadFiles = new ArrayList<>();
                        for (int i = 0; i < files.length(); i++) {
                            DraftInfo fileObj = new DraftInfo();
                            JSONObject object = files.getJSONObject(i);

                            // Field mapping: fileType becomes the name (profile_pic or cover_pic),
                            // fileName the path, and signedUrl the extension; the loop below reads
                            // them back through those getters.
                            String fileName = object.optString("fileType");
                            String filePath = object.optString("fileName");
                            String url = object.optString("signedUrl");

                            fileObj.setName(fileName);
                            fileObj.setPath(filePath);
                            fileObj.setExtension(url);

                            uploadFiles.add(fileObj);
                        }

                        // The Handler binds to the looper of the thread running this callback and
                        // posts the loop there. The uploads themselves run in UploadImageTask, off
                        // that thread.
                        Handler uploadHandler = new Handler();
                        uploadHandler.post(new Runnable() {
                            public void run() {
                                // Each entry whose type is profile_pic or cover_pic starts its own
                                // task, and entries of any other type are skipped. uploadFileName
                                // is set just before each start, and the task reads that shared
                                // field later when it runs.
                                for (int k = 0; k < uploadFiles.size(); k++) {
                                    if (uploadFiles.get(k).getName().equalsIgnoreCase("profile_pic")) {
                                        uploadFileName = uploadFiles.get(k).getPath();
                                        new UploadImageTask(uploadFiles.get(k).getExtension()).execute();
                                    }
                                    if (uploadFiles.get(k).getName().equalsIgnoreCase("cover_pic")) {
                                        uploadFileName = uploadFiles.get(k).getPath();
                                        new UploadImageTask(uploadFiles.get(k).getExtension()).execute();
                                    }
                                }
                            }
                        });

                    } catch (Exception ex) {
                        // A parse failure closes the loading dialog so the screen is not left
                        // blocked.
                        ex.printStackTrace();
                        AppHelper.dismissLoadingDialog();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the capture only when some app can handle ACTION_IMAGE_CAPTURE. Otherwise, or when
     * the file can't be created, nothing happens and no message is shown.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) { /* Error occurred while creating the File */ }

            if (photoFile != null) {
                // FileProvider hands the camera app a content URI. The authority string must match
                // a provider declared with that authority in the manifest, or getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1: the camera writes into photoFile, and onActivityResult reads it
                // back through currentPhotoPath.
                startActivityForResult(cameraIntent, 1);
            }
        }
    }

    private void showImageSourceDialog() {
        // Choices are dispatched by comparing the tapped label to these same literals, so a label
        // must be changed in both places together.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder myBuild = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        myBuild.setTitle("Add Photo!");
        myBuild.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Take Photo")) {
                    openCamera();
                } else if (options[which].equals("Choose from Gallery")) {
                    openGallery();
                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        myBuild.show();
    }

    /**
     * Shown on back. Save runs validateInputs and, if that passes, updateProfile; the dialog
     * closes either way, and the screen only finishes when updateProfile succeeds. Back closes the
     * dialog and finishes without saving.
     */
    private void showExitDialog() {
        try {
            final Dialog exitDialog = new Dialog(this);
            exitDialog.setContentView(R.layout.dialog_edit_back);
            TextView saveText = (TextView) exitDialog.findViewById(R.id.tv_save);
            TextView backText = (TextView) exitDialog.findViewById(R.id.tv_back);
            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (validateInputs()) {
                            updateProfile();
                        }
                        exitDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        exitDialog.dismiss();
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            exitDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Third step of the upload chain, called from uploadImageToS3 with success or error. The body
     * always carries transactionId and status; on anything but success it also names the failed
     * file under the key chosen by uploadType.
     */
    private void sendUploadStatus(String status) {
        try {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("transactionId", transactionId);
                jsonBody.put("status", status);

                if (!status.equalsIgnoreCase("success")) {
                    JSONObject resourceObj = new JSONObject();
                    if (uploadType.equalsIgnoreCase("profilepic_change")) {
                        resourceObj.put("profile_pic", uploadFileName);
                    } else if (uploadType.equalsIgnoreCase("coverpic_change")) {
                        resourceObj.put("cover_pic", uploadFileName);
                    }
                    jsonBody.put("resourceMap", resourceObj);
                }
            } catch (org.json.JSONException jsonError2) {
                jsonError2.printStackTrace();
            }

            ApiRequester.postWithAuth(this, AppConstants.uploadStatusApi, jsonBody, new ApiCallback() {
                @Override
                public void failure(String error) {
                    try {
                        AppHelper.dismissLoadingDialog();
                        Toast.makeText(EditProfileActivity.this, "error", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void success(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        uploadSuccess = jsonObject.optBoolean("success");
                        transactionId = jsonObject.optString("transactionId");

                        String imageLink = "";

                        // The link is taken from uploadFileNames under the key matching
                        // uploadType; a missing object or key leaves it empty.
                        if (jsonObject.has("uploadFileNames")) {
                            JSONObject uploadFileNames = jsonObject.getJSONObject("uploadFileNames");
                            if (uploadType.equalsIgnoreCase("profilepic_change")) {
                                imageLink = uploadFileNames.optString("profile_pic", "");
                            } else if (uploadType.equalsIgnoreCase("coverpic_change")) {
                                imageLink = uploadFileNames.optString("cover_pic", "");
                            }
                        }

                        // The link is saved only when the server reports success and this call
                        // itself reported success. An error status always ends in the failure
                        // toast, whatever the server answers.
                        if (uploadSuccess && status.equalsIgnoreCase("success")) {
                            saveProfileImageLink(imageLink);
                        } else {
                            Toast.makeText(EditProfileActivity.this, "Profile image upload failed", Toast.LENGTH_SHORT).show();
                        }

                        // Dismissed here right after saveProfileImageLink sends its request; that
                        // request's callbacks dismiss it again.
                        AppHelper.dismissLoadingDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compresses to JPEG at quality 90 and returns the bytes as Base64 text. Base64.DEFAULT wraps
     * lines, so the string contains newlines. The bitmap itself is not recycled.
     */
    public String encodeBitmapBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * Posts the edited fields; the loading dialog shown here is closed in both callbacks. Both
     * callers, the save button and the exit dialog, run validateInputs first.
     */
    public void updateProfile() {
        AppHelper.showLoadingDialog(this, false, false);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("first_name", firstNameEdit.getText().toString());
            jsonBody.put("last_name", lastNameEdit.getText().toString());

            // Gender is sent only when both radio views exist. With neither button checked it is
            // sent as an empty string.
            if (maleRadio != null && femaleRadio != null) {
                String gender = "";
                if (maleRadio.isChecked()) {
                    gender = "Male";
                } else if (femaleRadio.isChecked()) {
                    gender = "Female";
                }
                jsonBody.put("gender", gender);
            }

            jsonBody.put("bio", bioEdit.getText().toString());
            jsonBody.put("username", usernameEdit.getText().toString());

        } catch (org.json.JSONException jsonError2) {
            jsonError2.printStackTrace();
        }

        ApiRequester.postWithAuth(this, AppConstants.updateProfileApi, jsonBody, new ApiCallback() {
            @Override
            public void failure(String error) {
                AppHelper.dismissLoadingDialog();
                try {

                    // Failure still logs a diff event. Each field whose stored preference differs
                    // from the on-screen value, ignoring case, gets old_value and new_value, and
                    // the server error goes under response. Example: stored abc and typed ABC
                    // count as unchanged and are left out.
                    VideoStats stats = new VideoStats();
                    stats.setId("update_profile");
                    JSONObject customData = new JSONObject();

                    if (!(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, "")).equalsIgnoreCase(firstNameEdit.getText().toString())) {
                        JSONObject firstNameData = new JSONObject();
                        firstNameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, ""));
                        firstNameData.put("new_value", firstNameEdit.getText().toString());
                        customData.put("first_name", firstNameData);
                    }
                    if (!(AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, "")).equalsIgnoreCase(lastNameEdit.getText().toString())) {
                        JSONObject lastNameData = new JSONObject();
                        lastNameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, ""));
                        lastNameData.put("new_value", lastNameEdit.getText().toString());
                        customData.put("last_name", lastNameData);
                    }

                    // The on-screen gender is derived the same way as in the request body: Male,
                    // else Female, else empty.
                    if (!(AppConstants.sharedPrefs.getString(AppConstants.genderKey, ""))
                            .equalsIgnoreCase(maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "")) {
                        JSONObject genderData = new JSONObject();
                        genderData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.genderKey, ""));
                        genderData.put("new_value", maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "");
                        customData.put("gender", genderData);
                    }

                    if (!(AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""))
                            .equalsIgnoreCase(bioEdit.getText().toString())) {
                        JSONObject bioData = new JSONObject();
                        bioData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""));
                        bioData.put("new_value", bioEdit.getText().toString());
                        customData.put("bio", bioData);
                    }

                    if (!(AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""))
                            .equalsIgnoreCase(usernameEdit.getText().toString())) {
                        JSONObject usernameData = new JSONObject();
                        usernameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""));
                        usernameData.put("new_value", usernameEdit.getText().toString());
                        customData.put("username", usernameData);
                    }
                    customData.put("response", error);
                    stats.setName(customData.toString());
                    stats.setDescription("editprofile");
                    AppHelper.startEventUpload(EditProfileActivity.this, stats);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The raw error text is shown after the event has been queued.
                Toast.makeText(EditProfileActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                // Logged before the response is parsed, so it fires on every success callback even
                // when the body later fails to parse.
                AppHelper.logAnalyticsEvent("ProfileUpdated", "", "", "", AppConstants.analyticsUserId,
                        "", "EditUserProfileFragment", "", "", "", "", "",
                        "", "", false);

                AppHelper.dismissLoadingDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String displayMessage = jsonObject.optString("message");
                    // usernameUpdated defaults to true when absent. Only an explicit false keeps
                    // the stored username unchanged, while the other fields are still saved.
                    boolean isUsernameUpdated = true;
                    if (jsonObject.has("usernameUpdated")) {
                        isUsernameUpdated = jsonObject.optBoolean("usernameUpdated");
                    }
                    try {

                        VideoStats stats = new VideoStats();
                        stats.setId("update_profile");
                        JSONObject customData = new JSONObject();

                        // This diff must be built before the editor below overwrites the
                        // preferences. Otherwise every field would compare equal, and the event
                        // would carry only the response message.
                        if (!(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, "")).equalsIgnoreCase(firstNameEdit.getText().toString())) {
                            JSONObject firstNameData = new JSONObject();
                            firstNameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, ""));
                            firstNameData.put("new_value", firstNameEdit.getText().toString());
                            customData.put("first_name", firstNameData);
                        }
                        if (!(AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, "")).equalsIgnoreCase(lastNameEdit.getText().toString())) {
                            JSONObject lastNameData = new JSONObject();
                            lastNameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, ""));
                            lastNameData.put("new_value", lastNameEdit.getText().toString());
                            customData.put("last_name", lastNameData);
                        }

                        if (!(AppConstants.sharedPrefs.getString(AppConstants.genderKey, ""))
                                .equalsIgnoreCase(maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "")) {
                            JSONObject genderData = new JSONObject();
                            genderData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.genderKey, ""));
                            genderData.put("new_value", maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "");
                            customData.put("gender", genderData);
                        }

                        if (!(AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""))
                                .equalsIgnoreCase(bioEdit.getText().toString())) {
                            JSONObject bioData = new JSONObject();
                            bioData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""));
                            bioData.put("new_value", bioEdit.getText().toString());
                            customData.put("bio", bioData);
                        }

                        if (!(AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""))
                                .equalsIgnoreCase(usernameEdit.getText().toString())) {
                            JSONObject usernameData = new JSONObject();
                            usernameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""));
                            usernameData.put("new_value", usernameEdit.getText().toString());
                            customData.put("username", usernameData);
                        }
                        customData.put("response", displayMessage);
                        stats.setName(customData.toString());
                        stats.setDescription("editprofile");
                        AppHelper.startEventUpload(EditProfileActivity.this, stats);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Writes the saved values back so later screens and the next diff start from
                    // them; apply stores them asynchronously.
                    SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
                    editor.putString(AppConstants.firstNameKey, firstNameEdit.getText().toString());
                    editor.putString(AppConstants.lastNameKey, lastNameEdit.getText().toString());
                    editor.putString(AppConstants.bioKey, bioEdit.getText().toString());

                    if (isUsernameUpdated) {
                        editor.putString(AppConstants.usernameKey, usernameEdit.getText().toString());
                    }

                    // The stored gender uses the same Male/Female/empty rule as the request.
                    if (maleRadio != null && femaleRadio != null) {
                        editor.putString(AppConstants.genderKey, maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "");
                    }
                    editor.apply();

                    // update MoEngage user attributes
                    MoEHelper.getInstance(getApplicationContext()).setFirstName(firstNameEdit.getText().toString());
                    MoEHelper.getInstance(getApplicationContext()).setLastName(lastNameEdit.getText().toString());
                    MoEHelper.getInstance(getApplicationContext()).setFullName(firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString());
                    // With neither radio checked, the MoEngage gender is left as it was.
                    if (maleRadio.isChecked()) {
                        MoEHelper.getInstance(getApplicationContext()).setGender(UserGender.MALE);
                    } else {
                        if (femaleRadio.isChecked())
                            MoEHelper.getInstance(getApplicationContext()).setGender(UserGender.FEMALE);
                    }

                    // The global display name is first and last name joined by a space, e.g. abc
                    // and xyz give abc xyz.
                    AppConstants.displayName = firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString();

                    // The Firebase record carries the new names, the stored profile picture link
                    // and the full name. It is written under users/<user id>, using 0 when no user
                    // id is stored.
                    UserModel updateModel = new UserModel(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(),
                            AppConstants.sharedPrefs.getString(AppConstants.profilePicKey, ""),
                            firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString());

                    databaseRef.child("users").child(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0")).setValue(updateModel);
                    Toast.makeText(EditProfileActivity.this, displayMessage, Toast.LENGTH_SHORT).show();
                    // The screen closes only after a parsed success; a parse error leaves it open
                    // with the loading dialog already dismissed.
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Last step of the upload chain: posts image_link to the profile or cover endpoint chosen by
     * uploadType. An unrecognised uploadType leaves the URL empty.
     */
    public void saveProfileImageLink(String imageLink) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("image_link", imageLink);
        } catch (org.json.JSONException jsonError2) {
            jsonError2.printStackTrace();
        }
        String url = "";
        if (uploadType.equalsIgnoreCase("profilepic_change")) {
            url = AppConstants.profilePicApi;
        } else if (uploadType.equalsIgnoreCase("coverpic_change")) {
            url = AppConstants.coverPicApi;
        }

        ApiRequester.postWithAuth(this, url, jsonBody, new ApiCallback() {
            @Override
            public void failure(String error) {
                AppHelper.dismissLoadingDialog();
                Toast.makeText(EditProfileActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                AppHelper.dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // For a profile change, the returned profilePic updates the global
                    // profilePicUrl, the stored preference and the visible image.
                    if (uploadType.equalsIgnoreCase("profilepic_change")) {
                        String profileUrl = jsonObject.optString("profilePic");
                        AppConstants.profilePicUrl = profileUrl;
                        AppConstants.sharedPrefs.edit().putString(AppConstants.profilePicKey, AppConstants.profilePicUrl).apply();
                        try {
                            // An empty link is swapped for the literal string null before being
                            // wrapped, and the placeholder shows while the image loads.
                            GlideApp.with(profileImageView)
                                    .load(new StrippedUrl(
                                            (TextUtils.isEmpty(profileUrl) ? "null" : profileUrl)))
                                    .apply(RequestOptions.skipMemoryCacheOf(false))
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                                    .placeholder(R.drawable.profile_image_placeholder)
                                    .into(profileImageView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (uploadType.equalsIgnoreCase("coverpic_change")) {
                        // For a cover change, only the stored cover preference and the cover view
                        // change. Picasso receives the literal string null when the link is empty.
                        String coverUrl = jsonObject.optString("coverPic");
                        AppConstants.sharedPrefs.edit().putString(AppConstants.coverPicKey, coverUrl).apply();
                        Picasso.get()
                                .load(TextUtils.isEmpty(coverUrl) ? "null" : coverUrl)
                                .placeholder(getResources().getDrawable(R.drawable.profile_image_placeholder))
                                .into(coverImageView);
                    }
                    Toast.makeText(EditProfileActivity.this, "Image Updated Successfully", Toast.LENGTH_SHORT).show();

                    // The Firebase user record is rewritten after either kind of change, taking
                    // the profile link from preferences, so a cover change re-sends the current
                    // profile link unchanged.
                    UserModel updateModel = new UserModel(firstNameEdit.getText().toString(), lastNameEdit.getText().toString(),
                            AppConstants.sharedPrefs.getString(AppConstants.profilePicKey, ""),
                            firstNameEdit.getText().toString() + " " + lastNameEdit.getText().toString());

                    databaseRef.child("users").child(AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0")).setValue(updateModel);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts the typed username for an availability check and shows the answer through
     * usernameStatus and errorHint; validateInputs later reads the status text.
     */
    public void verifyUsername(String username) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("username", username);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ApiRequester.postWithAuth(this, AppConstants.usernameVerifyApi, jsonBody, new ApiCallback() {

            @Override
            public void failure(String error) {
                try {
                    VideoStats stats = new VideoStats();
                    stats.setId("username_verify");
                    JSONObject customData = new JSONObject();
                    // The failure event records the input and the error text under the
                    // username_verify id.
                    customData.put("input", username);
                    customData.put("response", error);
                    stats.setName(customData.toString());
                    stats.setDescription("editprofile");
                    AppHelper.startEventUpload(EditProfileActivity.this, stats);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(EditProfileActivity.this, "" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                AnalyticsHelper.trackEvent("VerifyUsername", "success: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when available is missing or not a boolean. The
                    // JSONException catch then leaves the status label at Verify, so saving stays
                    // blocked.
                    Boolean isAvailable = jsonObject.getBoolean("available");
                    String message = jsonObject.optString("message");
                    try {
                        VideoStats stats = new VideoStats();
                        stats.setId("username_verify");
                        JSONObject customData = new JSONObject();
                        customData.put("input", username);
                        customData.put("response", message);
                        stats.setName(customData.toString());
                        stats.setDescription("editprofile");
                        AppHelper.startEventUpload(EditProfileActivity.this, stats);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Available shows a blue check, underlined Available text and the hint.
                    // Otherwise a red cross and Not Available show, and the hint is hidden; its
                    // text is set in both cases. Html.fromHtml drops the markup, so
                    // getText().toString() yields the plain words that validateInputs compares.
                    if (isAvailable) {
                        usernameStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_blue, 0, 0, 0);
                        usernameStatus.setText(Html.fromHtml("<font color='#1877F2'><a><u>" + "Available" + "</u></a></font>"));
                        errorHint.setVisibility(View.VISIBLE);
                    } else {
                        errorHint.setVisibility(View.GONE);
                        usernameStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_red, 0, 0, 0);
                        usernameStatus.setText(Html.fromHtml("<font color='#fb6340'><a><u>" + "Not Available" + "</u></a></font>"));
                    }
                    errorHint.setText(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends all four non-empty global social URLs together under socialUrls, so the caller must
     * update the AppConstants field first. A cleared account is simply left out of the body.
     * action, account and input only feed the analytics events.
     */
    public void updateSocialAccounts(String action, String account, String input) {
        JSONObject jsonBody = new JSONObject();
        JSONObject custBody = new JSONObject();
        try {
            if (!AppConstants.instagramUrl.isEmpty()) {
                jsonBody.put("instagram", AppConstants.instagramUrl);
            }
            if (!AppConstants.youtubeUrl.isEmpty()) {
                jsonBody.put("youtube", AppConstants.youtubeUrl);
            }
            if (!AppConstants.twitterUrl.isEmpty()) {
                jsonBody.put("twitter", AppConstants.twitterUrl);
            }
            if (!AppConstants.facebookUrl.isEmpty()) {
                jsonBody.put("facebook", AppConstants.facebookUrl);
            }
            custBody.put("socialUrls", jsonBody);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ApiRequester.postWithAuth(this, AppConstants.socialAccountsApi, custBody, new ApiCallback() {

            @Override
            public void failure(String error) {
                try {
                    VideoStats stats = new VideoStats();
                    stats.setId("edit_social_accounts");
                    JSONObject customData = new JSONObject();
                    customData.put("source", "profile");
                    customData.put("account", account);
                    customData.put("action", action);
                    customData.put("input", input);
                    customData.put("response", error);
                    stats.setName(customData.toString());
                    stats.setDescription("editprofile");
                    AppHelper.startEventUpload(EditProfileActivity.this, stats);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(EditProfileActivity.this, "" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String response) {
                AnalyticsHelper.trackEvent("UpdateSocialProfile", "success: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        VideoStats stats = new VideoStats();
                        stats.setId("edit_social_accounts");
                        JSONObject customData = new JSONObject();
                        customData.put("source", "profile");
                        customData.put("account", account);
                        customData.put("action", action);
                        customData.put("input", input);
                        customData.put("response", response);
                        stats.setName(customData.toString());
                        stats.setDescription("editprofile");
                        AppHelper.startEventUpload(EditProfileActivity.this, stats);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A present, non-empty socialUrls object is stored whole in preferences and
                    // copied into the globals key by key; keys missing from it leave the matching
                    // global untouched. An absent or empty object only switches all four icons to
                    // the cross and leaves the globals as they are.
                    if (jsonObject.has("socialUrls") && !jsonObject.getJSONObject("socialUrls").toString().equals("{}")) {
                        JSONObject socialUrlsJSON = jsonObject.getJSONObject("socialUrls");

                        AppConstants.sharedPrefs.edit().putString(AppConstants.socialUrlsKey, socialUrlsJSON.toString()).apply();

                        if (socialUrlsJSON.has("instagram")) {
                            AppConstants.instagramUrl = socialUrlsJSON.getString("instagram");
                        }
                        if (socialUrlsJSON.has("youtube")) {
                            AppConstants.youtubeUrl = socialUrlsJSON.getString("youtube");
                        }
                        if (socialUrlsJSON.has("twitter")) {
                            AppConstants.twitterUrl = socialUrlsJSON.getString("twitter");
                        }
                        if (socialUrlsJSON.has("facebook")) {
                            AppConstants.facebookUrl = socialUrlsJSON.getString("facebook");
                        }
                        // Icons follow the globals after the merge: a cross when empty, a check
                        // otherwise.
                        if (AppConstants.instagramUrl.isEmpty()) {
                            instagramCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        } else {
                            instagramCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
                        }
                        if (AppConstants.youtubeUrl.isEmpty()) {
                            youtubeCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        } else {
                            youtubeCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
                        }
                        if (AppConstants.twitterUrl.isEmpty()) {
                            twitterCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        } else {
                            twitterCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
                        }
                        if (AppConstants.facebookUrl.isEmpty()) {
                            facebookCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        } else {
                            facebookCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
                        }

                    } else {
                        facebookCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        instagramCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        twitterCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
                        youtubeCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects every failure instead of stopping at the first, so all three fields can show their
     * errors at once. Empty names fail, and the username fails while its status reads Verify
     * (edited but unchecked) or Not Available. Any other status text, such as Available, passes.
     */
    public boolean validateInputs() {
        boolean isValid = true;
        String title = firstNameEdit.getText().toString();
        String description = lastNameEdit.getText().toString();

        if (TextUtils.isEmpty(title)) {
            firstNameEdit.setError("First name required");
            isValid = false;
        }
        if (TextUtils.isEmpty(description)) {
            lastNameEdit.setError("Last name required");
            isValid = false;
        }
        if (usernameStatus.getText().toString().equalsIgnoreCase("Verify")) {
            usernameEdit.setError("Please verify username");
            isValid = false;
        } else if (usernameStatus.getText().toString().equalsIgnoreCase("Not Available")) {
            usernameEdit.setError("Please set other username");
            isValid = false;
        }
        return isValid;
    }

    /**
     * Shows the loading dialog that later steps of the chain close, then starts
     * uploadImageRequest. The bytes actually sent are produced later from selectedBitmap.
     */
    public void uploadCroppedImage(String imageType) {
        AppHelper.showLoadingDialog(this, false, false);

        String userId = AppConstants.sharedPrefs.getString(AppConstants.userIdKey, "0");

        Calendar cal = Calendar.getInstance();
        String imageName = cal.getTimeInMillis() + "_" + userId + MediaConstants.imageExtension;
        try {
            // createTempFile needs a prefix of at least three characters; the millisecond time
            // alone is longer than that. If writing fails, the dialog is closed, but
            // uploadImageRequest still runs.
            File fp = File.createTempFile(imageName, null);
            FileOutputStream fos = new FileOutputStream(fp);
            fos.write(imageBytes);
            fos.close();
            fp.delete();
        } catch (Exception ex) {
            AppHelper.dismissLoadingDialog();
        }

        uploadImageRequest();
    }

    /**
     * Shown for an account that already has a URL. The save button's text doubles as its mode:
     * VISIT opens the link in a browser, and after Change is tapped it reads UPDATE and saves the
     * edited handle.
     */
    public void showSocialLinkDialog(final String type) {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.setContentView(R.layout.dialog_social_url);
        final EditText socialUrlEdit = (EditText) dialog.findViewById(R.id.etRestUrl);
        final RelativeLayout socialUrlLayout = (RelativeLayout) dialog.findViewById(R.id.rlRestUrl);
        final TextView socialSaveButton = (TextView) dialog.findViewById(R.id.btnOk);
        // The edit row starts hidden. Change reveals it, with the site prefix in siteText and only
        // the handle in the field.
        socialUrlLayout.setVisibility(View.GONE);

        TextView titleText = (TextView) dialog.findViewById(R.id.txtTitle);
        final TextView siteText = (TextView) dialog.findViewById(R.id.txtSite);
        (dialog.findViewById(R.id.btnClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialUrlEdit.setText("");
            }
        });
        final TextView editLink = (TextView) dialog.findViewById(R.id.btnChange);
        editLink.setVisibility(View.VISIBLE);

        editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLink.setVisibility(View.GONE);
                socialUrlLayout.setVisibility(View.VISIBLE);

                if (type.equals("youtube")) {
                    siteText.setText("www.youtube.com/");
                    socialUrlEdit.setText(AppConstants.youtubeUrl.replace("www.youtube.com/", ""));
                } else if (type.equals("instagram")) {
                    siteText.setText("www.instagram.com/");
                    socialUrlEdit.setText(AppConstants.instagramUrl.replace("www.instagram.com/", ""));
                } else if (type.equals("twitter")) {
                    siteText.setText("twitter.com/");
                    socialUrlEdit.setText(AppConstants.twitterUrl.replace("twitter.com/", ""));
                } else if (type.equals("facebook")) {
                    siteText.setText("www.facebook.com/");
                    socialUrlEdit.setText(AppConstants.facebookUrl.replace("www.facebook.com/", ""));
                }
                socialSaveButton.setText("UPDATE");
            }
        });

        // Before Change is tapped, siteText shows the full stored URL underlined. The Change
        // handler resets it to the bare prefix, which the UPDATE branch then concatenates with the
        // handle.
        if (type.equals("youtube")) {
            titleText.setText("Link your YouTube to your \nprofile bio");
            siteText.setText(Html.fromHtml("<font color='#263B79'><a><u>" + AppConstants.youtubeUrl + "</u></a></font>"));
            socialUrlEdit.setText(AppConstants.youtubeUrl.replace("www.youtube.com/", ""));
        } else if (type.equals("instagram")) {
            titleText.setText("Link your Instagram to your \nprofile bio");
            siteText.setText(Html.fromHtml("<font color='#263B79'><a><u>" + AppConstants.instagramUrl + "</u></a></font>"));
            socialUrlEdit.setText(AppConstants.instagramUrl.replace("www.instagram.com/", ""));
        } else if (type.equals("twitter")) {
            titleText.setText("Link your Twitter to your \nprofile bio");
            siteText.setText(Html.fromHtml("<font color='#263B79'><a><u>" + AppConstants.twitterUrl + "</u></a></font>"));
            socialUrlEdit.setText(AppConstants.twitterUrl.replace("twitter.com/", ""));
        } else if (type.equals("facebook")) {
            titleText.setText("Link your Facebook to your \nprofile bio");
            siteText.setText(Html.fromHtml("<font color='#263B79'><a><u>" + AppConstants.facebookUrl + "</u></a></font>"));
            socialUrlEdit.setText(AppConstants.facebookUrl.replace("www.facebook.com/", ""));
        }

        // Every opening starts in VISIT mode, whatever was done the last time the dialog was
        // shown.
        socialSaveButton.setText("VISIT");
        socialSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialSaveButton.getText().toString().equals("VISIT")) {
                    if (type.equals("instagram")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + AppConstants.instagramUrl));
                        startActivity(browserIntent);
                    } else if (type.equals("youtube")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + AppConstants.youtubeUrl));
                        startActivity(browserIntent);
                    } else if (type.equals("twitter")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + AppConstants.twitterUrl));
                        startActivity(browserIntent);
                    } else if (type.equals("facebook")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + AppConstants.facebookUrl));
                        startActivity(browserIntent);
                    }
                    dialog.dismiss();
                } else {
                    String account = "";
                    // An empty handle in UPDATE mode clears the global URL, which makes
                    // updateSocialAccounts leave that account out. Otherwise the URL is rebuilt as
                    // prefix plus handle.
                    if (socialUrlEdit.getText().toString().isEmpty()) {
                        if (type.equals("instagram")) {
                            AppConstants.instagramUrl = "";
                            account = "instagram";
                        } else if (type.equals("youtube")) {
                            account = "youtube";
                            AppConstants.youtubeUrl = "";
                        } else if (type.equals("twitter")) {
                            account = "twitter";
                            AppConstants.twitterUrl = "";
                        } else if (type.equals("facebook")) {
                            account = "facebook";
                            AppConstants.facebookUrl = "";
                        }
                    } else {

                        if (type.equals("instagram")) {
                            account = "instagram";
                            AppConstants.instagramUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                        } else if (type.equals("youtube")) {
                            account = "youtube";
                            AppConstants.youtubeUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                        } else if (type.equals("twitter")) {
                            account = "twitter";
                            AppConstants.twitterUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                        } else if (type.equals("facebook")) {
                            account = "facebook";
                            AppConstants.facebookUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                        }
                    }
                    // The analytics input is the bare handle, not the full URL.
                    updateSocialAccounts("save", account, socialUrlEdit.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. Returns the
     * literal Not found when the query yields no cursor, no row or a null value.
     * getColumnIndexOrThrow throws when the provider lacks the column, and the caller's catch
     * absorbs that.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path == null ? "Not found" : path;
    }

    /**
     * Shown for an account with no URL yet. The field is preloaded with url (onClick always passes
     * an empty string), Clear and Change are hidden, and the prefix is fixed by type.
     */
    public void showSocialLinkInputDialog(final String type, String url) {

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.setContentView(R.layout.dialog_social_url);
        final EditText socialUrlEdit = (EditText) dialog.findViewById(R.id.etRestUrl);
        socialUrlEdit.setText(url);

        TextView titleText = (TextView) dialog.findViewById(R.id.txtTitle);
        final TextView siteText = (TextView) dialog.findViewById(R.id.txtSite);
        (dialog.findViewById(R.id.btnClear)).setVisibility(View.GONE);
        (dialog.findViewById(R.id.btnChange)).setVisibility(View.GONE);

        if (type.equals("youtube")) {
            titleText.setText("Link your YouTube to your \nprofile bio");
            siteText.setText("www.youtube.com/");
        } else if (type.equals("instagram")) {
            titleText.setText("Link your Instagram to your \nprofile bio");
            siteText.setText("www.instagram.com/");
        } else if (type.equals("twitter")) {
            titleText.setText("Link your Twitter to your \nprofile bio");
            siteText.setText("twitter.com/");
        } else if (type.equals("facebook")) {
            titleText.setText("Link your Facebook to your \nprofile bio");
            siteText.setText("www.facebook.com/");
        }
        TextView socialSaveButton = (TextView) dialog.findViewById(R.id.btnOk);
        socialSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the visit/update dialog, an empty handle here is refused with an error
                // and nothing is sent.
                if (socialUrlEdit.getText().toString().isEmpty()) {
                    socialUrlEdit.setError("Enter your profile url");
                } else {
                    String account = "";
                    if (type.equals("instagram")) {
                        account = "instagram";
                        AppConstants.instagramUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                    } else if (type.equals("youtube")) {
                        account = "youtube";
                        AppConstants.youtubeUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                    } else if (type.equals("twitter")) {
                        account = "twitter";
                        AppConstants.twitterUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                    } else if (type.equals("facebook")) {
                        account = "facebook";
                        AppConstants.facebookUrl = siteText.getText().toString() + socialUrlEdit.getText().toString();
                    }
                    updateSocialAccounts("save", account, socialUrlEdit.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        TextView cancelButton = (TextView) dialog.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Open Settings sets openSettingsPending so that onResume retries the flow whose requested
     * flag is set. Cancel only closes the dialog and leaves those flags set.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setMessage("You need to allow permissions to change profile image");
        builder.setPositiveButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            openSettingsPending = true;
                            Intent intent = new Intent();
                            // The package URI opens this app's own details page in system
                            // settings.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Chains the picture flow. Codes 1 and 2 send the captured file or picked URI to CropActivity
     * under code 3; code 3 turns the cropped image into selectedBitmap and imageBytes and starts
     * the upload. Results other than RESULT_OK, such as a cancelled camera or crop, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            try {
                if (requestCode == 1) {
                    // The camera result carries no URI because EXTRA_OUTPUT was given, so the file
                    // is rebuilt from currentPhotoPath.
                    Uri pictureUri = Uri.fromFile(new File(currentPhotoPath));
                    Intent intentCrop = new Intent(EditProfileActivity.this, CropActivity.class);
                    intentCrop.putExtra("UriImage", pictureUri.toString());
                    intentCrop.putExtra("isFromGallery", false);
                    intentCrop.putExtra("isEditCoverPic", isEditCover);
                    startActivityForResult(intentCrop, 3);

                } else if (requestCode == 2) {
                    // For the gallery, the picked URI comes in the result data.
                    Uri pictureUri = data.getData();
                    Intent intentCrop = new Intent(EditProfileActivity.this, CropActivity.class);
                    intentCrop.putExtra("UriImage", pictureUri.toString());
                    intentCrop.putExtra("isFromGallery", true);
                    intentCrop.putExtra("isEditCoverPic", isEditCover);
                    startActivityForResult(intentCrop, 3);

                } else if (requestCode == 3) {
                    // CropActivity returns its output as a URI string under profile_pic_uri.
                    Uri outputUri = Uri.parse(data.getStringExtra("profile_pic_uri"));

                    InputStream stream = null;
                    try {
                        stream = getContentResolver().openInputStream(outputUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // A failed open leaves stream null; decodeStream then returns null, and the
                    // method stops before any upload.
                    Bitmap bitmapImage = BitmapFactory.decodeStream(stream);
                    if (stream != null) stream.close();
                    if (bitmapImage == null) return;

                    // EXIF orientation is read from the file path. When the path is Not found or
                    // unreadable, the IOException is caught and the matrix stays the identity.
                    String path = getRealPathFromUri(outputUri);
                    Matrix matrix = new Matrix();
                    // The path-based EXIF read runs only from API 24; older versions get no
                    // rotation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            ExifInterface exif = new androidx.exifinterface.media.ExifInterface(path);
                            int orientation = exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);
                            switch (orientation) {
                                case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90:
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
                    // Applies the rotation with filtering. A 90 or 270 degree rotation swaps width
                    // and height, e.g. 800x600 becomes 600x800.
                    bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);

                    // Halves each side and truncates, e.g. 1001x600 becomes 500x300.
                    // uploadImageToS3 later scales this by 0.4, so 500x300 goes up as 200x120.
                    selectedBitmap = Bitmap.createScaledBitmap(bitmapImage, (int) (bitmapImage.getWidth() * 0.5), (int) (bitmapImage.getHeight() * 0.5), true);

                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    // imageBytes holds this half-size bitmap at JPEG quality 100.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
                    imageBytes = stream2.toByteArray();
                    uploadCroppedImage(uploadType);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Back never leaves directly; it goes through the save-or-discard dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Goback:
                onBackPressed();
                break;
            case R.id.text_edit_uname:
            case R.id.username_edit:
                // Tapping the field or its status label first clears any old error; the status
                // text then decides the action.
                usernameEdit.setError(null);
                // Verify, set whenever the text changes, triggers a check unless the field is
                // empty. Edit focuses the field at its end and asks for the soft keyboard. Any
                // other text, such as Available, does nothing.
                if (usernameStatus.getText().toString().equalsIgnoreCase("Verify")) {
                    if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
                        usernameEdit.setError("Enter valid username");
                    } else {
                        verifyUsername(usernameEdit.getText().toString());
                    }
                } else if (usernameStatus.getText().toString().equalsIgnoreCase("Edit")) {
                    usernameEdit.requestFocus();
                    usernameEdit.setSelection(usernameEdit.getText().length());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(usernameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case R.id.img_edit_cover:
                // The cover and profile buttons differ only in isEditCover, the analytics id and
                // uploadType. Both are set before the source dialog because the rest of the chain
                // reads them.
                isEditCover = true;
                try {
                    VideoStats stats = new VideoStats();
                    stats.setId("update_cover_pic");
                    AppHelper.startEventUpload(this, stats);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                uploadType = "coverpic_change";
                showImageSourceDialog();
                break;
            case R.id.save_btn:
                // Save logs a diff event described as myprofile before updateProfile, which logs
                // its own editprofile event on response. Nothing is sent when validation fails.
                if (validateInputs()) {
                    try {
                        VideoStats stats = new VideoStats();
                        stats.setId("update_profile");
                        JSONObject customData = new JSONObject();

                        // Compares preferences to the screen ignoring case; a field is listed only
                        // when it differs.
                        if (!(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, "")).equalsIgnoreCase(firstNameEdit.getText().toString())) {
                            JSONObject firstNameData = new JSONObject();
                            firstNameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, ""));
                            firstNameData.put("new_value", firstNameEdit.getText().toString());
                            customData.put("first_name", firstNameData);
                        }
                        if (!(AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, "")).equalsIgnoreCase(lastNameEdit.getText().toString())) {
                            JSONObject lastNameData = new JSONObject();
                            lastNameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, ""));
                            lastNameData.put("new_value", lastNameEdit.getText().toString());
                            customData.put("last_name", lastNameData);
                        }

                        if (!(AppConstants.sharedPrefs.getString(AppConstants.genderKey, ""))
                                .equalsIgnoreCase(maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "")) {
                            JSONObject genderData = new JSONObject();
                            genderData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.genderKey, ""));
                            genderData.put("new_value", maleRadio.isChecked() ? "Male" : femaleRadio.isChecked() ? "Female" : "");
                            customData.put("gender", genderData);
                        }

                        if (!(AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""))
                                .equalsIgnoreCase(bioEdit.getText().toString())) {
                            JSONObject bioData = new JSONObject();
                            bioData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""));
                            bioData.put("new_value", bioEdit.getText().toString());
                            customData.put("bio", bioData);
                        }

                        if (!(AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""))
                                .equalsIgnoreCase(usernameEdit.getText().toString())) {
                            JSONObject usernameData = new JSONObject();
                            usernameData.put("old_value", AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""));
                            usernameData.put("new_value", usernameEdit.getText().toString());
                            customData.put("username", usernameData);
                        }
                        stats.setName(customData.toString());
                        stats.setDescription("myprofile");
                        AppHelper.startEventUpload(this, stats);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    updateProfile();
                }
                break;
            case R.id.upload_pic_btn:
                isEditCover = false;
                try {
                    VideoStats stats = new VideoStats();
                    stats.setId("update_profile_pic");
                    AppHelper.startEventUpload(this, stats);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                uploadType = "profilepic_change";
                showImageSourceDialog();
                break;
            // Each social row opens the input dialog when its global URL is empty, and the
            // visit/update dialog otherwise.
            case R.id.rlYouTube:
                if (AppConstants.youtubeUrl.isEmpty()) showSocialLinkInputDialog("youtube", "");
                else showSocialLinkDialog("youtube");
                break;
            case R.id.rlInstaGram:
                if (AppConstants.instagramUrl.isEmpty()) showSocialLinkInputDialog("instagram", "");
                else showSocialLinkDialog("instagram");
                break;
            case R.id.rlTwitter:
                if (AppConstants.twitterUrl.isEmpty()) showSocialLinkInputDialog("twitter", "");
                else showSocialLinkDialog("twitter");
                break;
            case R.id.rlFaceBook:
                if (AppConstants.facebookUrl.isEmpty()) showSocialLinkInputDialog("facebook", "");
                else showSocialLinkDialog("facebook");
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. Preferences must exist before any view is filled, and the username text
     * is set before its TextWatcher is added, so loading it does not flip the status label to
     * Verify.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_user_profile1);

        // sharedPrefs is a static shared with other screens; it is created here only if no earlier
        // screen did so.
        if (AppConstants.sharedPrefs == null)
            AppConstants.sharedPrefs = AppHelper.getPreferences(this);

        databaseRef = FirebaseDatabase.getInstance().getReference();

        findViewById(R.id.Goback).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.upload_pic_btn).setOnClickListener(this);

        profileImageView = findViewById(R.id.profile_image);
        coverImageView = findViewById(R.id.header_cover_image);
        firstNameEdit = findViewById(R.id.firstname_edit);
        lastNameEdit = findViewById(R.id.lastname_edit);
        bioEdit = findViewById(R.id.user_bio_edit);

        editCoverButton = findViewById(R.id.img_edit_cover);
        editCoverButton.setOnClickListener(this);
        usernameEdit = findViewById(R.id.username_edit);
        usernameEdit.setText(AppConstants.sharedPrefs.getString(AppConstants.usernameKey, ""));
        usernameStatus = findViewById(R.id.text_edit_uname);
        errorHint = findViewById(R.id.txt_error_hint);
        usernameStatus.setOnClickListener(this);

        // Any edit, even retyping the same name, resets the status to Verify with no icon, which
        // validateInputs treats as unverified.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                usernameStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                usernameStatus.setText("Verify");
                usernameStatus.setTextColor(getResources().getColor(R.color.com_facebook_blue));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // The name watchers only clear the required-field error once the user types.
        firstNameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    firstNameEdit.setError(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {


            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    lastNameEdit.setError(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {


            }
        });


        headerUsername = findViewById(R.id.header_uname);
        headerGender = findViewById(R.id.header_gender);

        headerUsername.setText("User name");
        headerGender.setText("Gender");

        firstNameEdit.setText(AppConstants.sharedPrefs.getString(AppConstants.firstNameKey, ""));
        lastNameEdit.setText(AppConstants.sharedPrefs.getString(AppConstants.lastNameKey, ""));

        // The default here is the string null, not empty, so both an empty and a missing link
        // reach the loaders as null.
        String profilePicLink = AppConstants.sharedPrefs.getString(AppConstants.profilePicKey, "null");
        String coverPicLink = AppConstants.sharedPrefs.getString(AppConstants.coverPicKey, "null");
        try {
            // The profile picture is decoded at 200x200 through override. The cover loads at view
            // size with a gradient placeholder.
            GlideApp.with(profileImageView)
                    .load(new StrippedUrl(
                            (TextUtils.isEmpty(profilePicLink) ? "null" : profilePicLink)))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .apply(new RequestOptions()
                            .override(200, 200))
                    .placeholder(R.drawable.profile_image_placeholder)
                    .into(profileImageView);

            GlideApp.with(this.coverImageView)
                    .load(new StrippedUrl(
                            (TextUtils.isEmpty(coverPicLink) ? "null" : coverPicLink)))
                    .apply(RequestOptions.skipMemoryCacheOf(false))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                    .placeholder(getResources().getDrawable(R.drawable.gredientbackground))
                    .into(this.coverImageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        maleRadio = findViewById(R.id.male_btn);
        femaleRadio = findViewById(R.id.female_btn);

        // Accepts full words and single letters in any case, e.g. m or MALE checks the male
        // button; anything else leaves both unchecked.
        String gender = AppConstants.sharedPrefs.getString(AppConstants.genderKey, "");
        if (gender.equalsIgnoreCase("Male") || gender.equalsIgnoreCase("m")) {
            maleRadio.setChecked(true);
        } else if (gender.equalsIgnoreCase("Female") || gender.equalsIgnoreCase("f")) {
            femaleRadio.setChecked(true);
        }

        bioEdit.setText(AppConstants.sharedPrefs.getString(AppConstants.bioKey, ""));

        instagramCheckIcon = findViewById(R.id.ivCheckInstaGram);
        instagramLayout = findViewById(R.id.rlInstaGram);
        instagramLayout.setOnClickListener(this);
        youtubeCheckIcon = findViewById(R.id.ivCheckYouTube);
        youtubeLayout = findViewById(R.id.rlYouTube);
        youtubeLayout.setOnClickListener(this);
        twitterCheckIcon = findViewById(R.id.ivCheckTwitter);
        twitterLayout = findViewById(R.id.rlTwitter);
        twitterLayout.setOnClickListener(this);
        facebookCheckIcon = findViewById(R.id.ivCheckFaceBook);
        facebookLayout = findViewById(R.id.rlFaceBook);
        facebookLayout.setOnClickListener(this);

        // Shows a check or a cross per account from the global URLs, the same rule
        // updateSocialAccounts applies after saving.
        if (AppConstants.instagramUrl.isEmpty()) {
            instagramCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
        } else {
            instagramCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
        }
        if (AppConstants.youtubeUrl.isEmpty()) {
            youtubeCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
        } else {
            youtubeCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
        }
        if (AppConstants.twitterUrl.isEmpty()) {
            twitterCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
        } else {
            twitterCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
        }
        if (AppConstants.facebookUrl.isEmpty()) {
            facebookCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_cross));
        } else {
            facebookCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_check));
        }

        // Runs last, after usernameEdit, usernameStatus and errorHint exist, since its callback
        // updates them.
        fetchUsernameEditable();
    }

    /**
     * Codes 89 and 90 come from openGallery and openCamera respectively.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            boolean allAllowed = true;
            // Stops at the first denial and logs only that permission. An empty grantResults,
            // which the system can deliver for an interrupted request, leaves allAllowed true.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allAllowed = false;
                        AppHelper.logAnalyticsEvent("PermissionDenied", "", "" +
                                permissions[i], "", AppConstants.analyticsUserId, "", "EditUserProfileFragment", "", "",
                                "", "", "", "", "", false);
                        break;
                    }
                }
            }
            if (allAllowed) {
                // Each requestPermissions call in this class follows showPermissionDialog, so the
                // dialog exists by the time a grant arrives.
                permissionDialog.dismiss();
                // Code 89 opens the gallery picker directly without openGallery's checks; code 90
                // starts the camera.
                if (requestCode == 89) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (requestCode == 90) {
                    launchCamera();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also runs on the first start and after every return from another screen, but acts only after
     * Open Settings set openSettingsPending. The retry goes back through openCamera or
     * openGallery, which recheck the permissions and may show the dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (openSettingsPending) {
            openSettingsPending = false;
            if (cameraPermissionRequested) {
                cameraPermissionRequested = false;
                openCamera();
            } else if (storagePermissionRequested) {
                storagePermissionRequested = false;
                openGallery();
            }
        }
    }

    /**
     * Second step of the chain, run on the AsyncTask background thread. It writes a 0.4-scale JPEG
     * of selectedBitmap to the cache directory, PUTs it to the signed URL and reports the outcome
     * through sendUploadStatus. With selectedBitmap null, no PUT is made and no status is sent.
     */
    public void uploadImageToS3(String imageUrl) {
        if (selectedBitmap != null) {
            Bitmap reducedBitmap = Bitmap.createScaledBitmap(selectedBitmap, (int) (selectedBitmap.getWidth() * 0.4), (int) (selectedBitmap.getHeight() * 0.4), true);
            // This must run before reducedBitmap is recycled below.
            encodeBitmapBase64(reducedBitmap);

            File fp = null;
            try {
                // The temp file prefix is the server file name without .jpg, and createTempFile
                // adds a random part. A prefix shorter than three characters makes createTempFile
                // throw before fp is assigned, so no upload or status follows.
                String pictureName = uploadFileName.replace(".jpg", "");
                fp = File.createTempFile(pictureName, ".jpg", getCacheDir());
                FileOutputStream fos = new FileOutputStream(fp);
                // Only reducedBitmap is recycled. selectedBitmap stays usable.
                reducedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                reducedBitmap.recycle();
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (fp != null) {
                DefaultHttpClient mHttpClient = new DefaultHttpClient();
                FileInputStream fileInputStream = null;
                try {
                    HttpPut mHttpPut = new HttpPut(imageUrl);
                    fileInputStream = new FileInputStream(fp);

                    // The body is streamed with its exact length and chunking off, so the request
                    // carries a Content-Length equal to the file size.
                    InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, fp.length());
                    reqEntity.setContentType("binary/octet-stream");
                    reqEntity.setChunked(false);
                    mHttpPut.setEntity(reqEntity);

                    // Device and user id headers go with the PUT. The user id falls back to an
                    // empty string here, unlike the 0 used for Firebase.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    mHttpPut.addHeader("deviceid", android_id);
                    mHttpPut.addHeader("userid", AppConstants.sharedPrefs.getString(AppConstants.userIdKey, ""));
                    mHttpPut.addHeader("x-amz-acl", "bucket-owner-full-control");

                    // Runs through the Firebase Performance wrapper, which times the request and
                    // otherwise behaves like executing it on mHttpClient.
                    HttpResponse httpResponse = FirebasePerfHttpClient.execute(mHttpClient, mHttpPut);
                    int responseCode = httpResponse.getStatusLine().getStatusCode();
                    // Only an exact 200 counts as success. Any other status, including other 2xx
                    // codes, is reported as "error", and so is an exception in this
                    // block.
                    if (responseCode == 200) {
                        sendUploadStatus("success");
                    } else {
                        sendUploadStatus("error");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendUploadStatus("error");
                } finally {
                    try {
                        if (fileInputStream != null) fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cleanup runs whether the PUT succeeded or threw: the stream is closed, the
                    // client's connections are released and the temp file is deleted.
                    mHttpClient.getConnectionManager().shutdown();
                    fp.delete();
                }
            }
        }
    }

    /**
     * Moves the network upload off the main thread. doInBackground ignores its parameters and
     * always returns null, and the pre and post hooks only call super.
     */
    private class UploadImageTask extends AsyncTask<String, String, Bitmap> {
        String imageUrl = "";

        public UploadImageTask(String signedUrl) {
            // The signed URL is trimmed of surrounding whitespace before it is used for the PUT.
            imageUrl = signedUrl.trim();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            uploadImageToS3(imageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
