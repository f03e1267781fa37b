/*
 * Shows the activity_dialog layout and, for either of two button ids, starts SdkEntry.videoTrim in
 * mode 0 or mode 1 and then closes itself.
 */
package com.lantelix.tv.very;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lantelix.tv.R;
import com.dordavia.api.SdkEntry;

public class DialogActivity extends Activity {
    /**
     * Mode values passed to SdkEntry.videoTrim: 0 for btnTrimVideo and 1 for btnTrimVideoTime.
     */
    private final int modeFull = 0;
    private final int modeTime = 1;

    public void onClick(View v) {
        // Any other view id matches no case, so nothing runs and the activity stays open.
        switch (v.getId()) {
            case R.id.btnTrimVideo:
                SdkEntry.videoTrim(this, modeFull);
                finish();
                break;
            case R.id.btnTrimVideoTime:
                SdkEntry.videoTrim(this, modeTime);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
    }
}
