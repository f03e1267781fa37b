package com.lantelix.tv.videoEditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import java.util.Timer;

class MentionTextWatcher implements TextWatcher {
    final VideoUploadActivity activity;

    MentionTextWatcher(VideoUploadActivity activity) {
        this.activity = activity;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        if (count != 0) {  //The user is typing

            if (activity.pollTimer != null) {  //Cancel the pending suggestion lookup
                activity.pollTimer.cancel();
            }

            /************************
             * Cancels the pending timer on each new character, so that the delayed mention
             * check only runs once typing pauses.
             ***************************************************************************************/
            try {
                if (activity.timer != null) //Means there is already a timer so cancel that one
                {
                    activity.timer.cancel();
                    activity.suggestRecycler.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String newWord = "";
            try {
                // Reads the first inserted character; any failure leaves it empty.
                newWord = Character.toString(charSequence.charAt(start));
                Log.i(this.getClass().getSimpleName(), "CHARACTER OF NEW WORD: " + newWord);
            } catch (Exception e) {
                newWord = "";
            }
            // '#' marks the token start; with the bump below tokenDeltaA becomes 2, so the third
            // character after '#' pushes it past 4 and schedules a lookup.
            if (newWord.equals("#")) {
                Log.d("==HASH", "YES");
                Log.d("==HASH", "Pos " + activity.tokenDeltaB);
                activity.tokenDeltaB = start;
                activity.tokenDeltaA += 1;
            }
            // A space ends the token, so no lookup follows it.
            if (newWord.equals(" ")) {
                activity.tokenDeltaA = 0;
                activity.tokenDeltaB = 0;
            }
            if (activity.tokenDeltaA != 0) {
                activity.tokenDeltaA += 1;
                if (activity.tokenDeltaA > 4) {
                    Log.d("==HERE", "YES");

                    // Each inserted character cancels the previous pollTimer above, so only the
                    // last one within 250 ms fires.
                    activity.pollTimer = new Timer();
                    activity.pollTask = new PositionUpdateTask(this, start, count);

                    activity.pollTimer.schedule(activity.pollTask, 250);  //Wait 250 ms before the lookup
                }
            }

        } else {    //The user is deleting then reset token A and B
            activity.tokenDeltaA = 0;
            activity.tokenDeltaB = 0;
        }


    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.searchSource = editable.toString();

        try {

            activity.lastKey = "";

            if (activity.descriptionEdit.getText().toString().contains("@")) {
                if (activity.mentionEnd > activity.descriptionEdit.getText().toString().length()) {

                    // The text got shorter than mentionEnd, so both bounds move back one.
                    activity.mentionStart = activity.mentionStart - 1;
                    activity.mentionEnd = activity.mentionEnd - 1;

                } else {
                    // mentionEnd ends at length + 1, e.g. 6 for "hi @a"; mentionStart grows by one
                    // on each such change.
                    activity.mentionEnd = activity.descriptionEdit.getText().toString().length();

                    activity.mentionStart = activity.mentionStart + 1;
                    activity.mentionEnd = activity.mentionEnd + 1;
                }
            }

            else {
                activity.mentionEnd = 0;
                activity.mentionStart = 0;
                activity.lastKey = "";
                activity.suggestRecycler.setVisibility(View.GONE);
            }

            /**
             * Runs the mention check after a 500 ms delay; a newly typed character cancels
             * the pending timer in onTextChanged.
             */

            String temp = activity.descriptionEdit.getText().toString();
            // Any pending check is cancelled before a new one is scheduled, so only the latest
            // text is checked.
            if (activity.timer != null) {
                activity.timer.cancel();
            }
            activity.timer = new Timer();
            activity.timer.schedule(new MentionCheckTask(this, temp), 500);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
