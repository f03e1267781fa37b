package com.dordavia;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The camera recorder screen that RecorderTempHandler runs inside: it records at the speed and up
 * to the length the handler sets (a template's length in template mode).
 */
public abstract class AbstractRecordActivity extends AppCompatActivity {

    /** The speed the next parts are recorded at (1 = normal). */
    public abstract void setRecordSpeed(double speed);

    /** The longest recording in ms; 0 = no limit. */
    public abstract void setRecordVideoMaxTime(int ms);
}
