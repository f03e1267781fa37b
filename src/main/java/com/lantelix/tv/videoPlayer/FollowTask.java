package com.lantelix.tv.videoPlayer;

import android.app.Activity;
import android.os.AsyncTask;

import com.lantelix.tv.home.HomePOJO;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

/**
 * Runs the follow request off the main thread; followed is the requested state, which is applied
 * only on success. The player and the home feed's pages (ShowAllVideoFragment) follow through it.
 */
public class FollowTask extends AsyncTask<Void, Void, Void> {

    final Activity activity;
    final HomePOJO pojo;
    final boolean followed;

    public FollowTask(Activity activity, HomePOJO pojo, boolean followed) {
        this.activity = activity;
        this.pojo = pojo;
        this.followed = followed;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A missing session key gives an empty string rather than null.
        String session = AppConstants.sharedPrefs.getString(AppConstants.SESSION_KEY, "");
        AppHelper.followUserWithRefresh(activity, session, pojo.fb_id, followed, new FollowTaskCallback(this), true);
        return null;
    }
}
