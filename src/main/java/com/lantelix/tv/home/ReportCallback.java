/*
 * Receives the result of a report request for one user, video and item. On failure it closes the
 * fragment's dialog, resumes the fragment and toasts the error text. On success it parses the
 * response and shows a non-cancelable result dialog whose OK button goes to
 * RemoveVideoDialogListener, which removes the video and finishes the cleanup.
 */
package com.lantelix.tv.home;

import android.app.AlertDialog;
import android.widget.Toast;

import com.lantelix.tv.utilities.ApiCallback;

import org.json.JSONObject;

class ReportCallback implements ApiCallback {
    ReportCallback(ShowAllVideoFragment showAllVideoFragment, String userId, String videoId, HomePOJO pojo) {
        this.fragment = showAllVideoFragment;
        this.userId = userId;
        this.videoId = videoId;
        this.pojo = pojo;
    }

    final ShowAllVideoFragment fragment;
    final String userId;
    final String videoId;
    final HomePOJO pojo;

    @Override
    public void failure(String str) {
        try {
            this.fragment.dialog.dismiss();
            fragment.dismissed = true;
            fragment.onResume();
            Toast.makeText(this.fragment.context, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // getString and getBoolean throw if "msg" or "remove" is missing; the catch then only
            // prints the trace and no result dialog appears.
            String string = jsonObject.getString("msg");
            boolean remove = jsonObject.getBoolean("remove");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.context, android.R.style.Theme_Material_Dialog_Alert);
            builder.setTitle("Report Video");
            builder.setMessage(string);
            // Non-cancelable, so OK is the only way out, and it is what runs the removal and
            // dismissal logic.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new RemoveVideoDialogListener(this, remove));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
