/*
 * Opens a profile for the user id passed in the "link" extra. The signed-in user's own id,
 * compared ignoring case, gets MyProfileFragment, and any other id gets UserProfileFragment. Both
 * fragments receive the id as "link" plus a "from" argument. With no extras the layout stays
 * empty, and a missing "link" finishes the activity.
 */
package com.lantelix.tv.profile;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lantelix.tv.R;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

public class UserProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String userId = bundle.getString("link");
            if (userId == null) {
                finish();
                return;
            }
            try {
                // Shared preferences are loaded here when no earlier code has set them, so the id
                // comparison below can run.
                if (AppConstants.sharedPrefs == null) {
                    AppConstants.sharedPrefs = AppHelper.getPreferences(UserProfileActivity.this);
                }
                SharedPreferences preferences = AppConstants.sharedPrefs;
                if (preferences != null && preferences.getString(AppConstants.userIdPrefKey, "").equalsIgnoreCase(userId)) {
                    Fragment fragment = new MyProfileFragment();
                    FragmentManager fm = getSupportFragmentManager();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("link", userId);
                    bundle1.putString("from", "from");
                    fragment.setArguments(bundle1);
                    // On recreation the FragmentManager restores the fragment it already holds, so
                    // a fragment is added only on a fresh start and never twice.
                    if (savedInstanceState == null) {
                        fm.beginTransaction().add(R.id.frameLayout, fragment).commit();
                    }
                } else {
                    Fragment fragment = new UserProfileFragment();
                    FragmentManager fm = getSupportFragmentManager();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("link", userId);
                    bundle1.putString("from", "from");
                    fragment.setArguments(bundle1);
                    if (savedInstanceState == null) {
                        fm.beginTransaction().add(R.id.frameLayout, fragment).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
