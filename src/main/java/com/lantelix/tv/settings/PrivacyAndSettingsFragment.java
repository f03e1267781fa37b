/*
 * Shows the privacy and settings screen with a back button and a logout entry, and routes both
 * clicks through this fragment's onClick. Logging out rewrites the stored user preferences, starts
 * HomeActivity with a logout flag and finishes the hosting activity.
 */
package com.lantelix.tv.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantelix.tv.R;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.homePages.HomeActivity;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;

public class PrivacyAndSettingsFragment extends RootFragment implements View.OnClickListener {

    View rootView;
    Context context;

    public PrivacyAndSettingsFragment() {
    }

    public void logout(){
        // Android's editor applies clear() before any puts at commit, so all other preferences are
        // removed and these five keys are left holding empty strings or false.
        SharedPreferences.Editor editor = AppConstants.sharedPrefs.edit();
        editor.putString(AppConstants.userNameKey, "").clear();
        editor.putString(AppConstants.userEmailKey, "").clear();
        editor.putString(AppConstants.userPhoneKey, "").clear();
        editor.putBoolean(AppConstants.isLoggedInKey,false).clear();
        editor.putString(AppConstants.userTokenKey, "").clear();
        editor.commit();
        Intent i = new Intent(getActivity(), HomeActivity.class);
        i.putExtra("logout", true);
        // Uses the context captured in onCreateView, so the view must have been created before
        // logout runs.
        context.startActivity(i);
        getActivity().finish();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.Goback:
                getActivity().onBackPressed();
                break;
            case R.id.logout_txt:
                // The analytics event is logged first, while the fragment is still attached to its
                // activity.
                AppHelper.logAnalyticsEvent("LogOutClicked","","","",AppConstants.logoutSource,"","PrivacySettingFragment","","","","","","","",false);
                logout();
                break;


            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_privacy_setting, container, false);
        context = getActivity();
        rootView.findViewById(R.id.Goback).setOnClickListener(this);
        rootView.findViewById(R.id.logout_txt).setOnClickListener(this);
        return rootView;
    }

}
