/*
 * Lets the user tune a threshold on a seek bar, asks the VirtualVideo for cadence times at that
 * threshold, shows them as text and returns the list to a CadenceListener on confirm. onCreateView
 * binds the views, creates the Handler and then requests cadences at the default threshold of 0.5.
 * Each result callback replaces cadenceList and posts a message through the Handler, which closes
 * the loading dialog and either fills the text view or shows a no-cadence toast. Cancel, and any
 * back handling, report onCancel.
 */
package com.dordavia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.dordavia.R;
import com.dordavia.ui.ExtSeekBar2;
import com.dordavia.utils.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KadianFragment extends BaseFragment {

    private ExtSeekBar2 seekBar;
    private VirtualVideo video;
    private float cadenceThreshold = 0.5F;
    private Handler handler;
    private CadenceListener resultListener;
    /**
     * Holds the latest result only; cleared on each callback and passed by reference to
     * onCadenceConfirmed.
     */
    private ArrayList<Float> cadenceList = new ArrayList<>();
    /**
     * Used only as the Message "what" that ties posted results to the Handler callback.
     */
    private int resultMessage = 30;

    /**
     * Does nothing, not even showing the loading dialog, when no video has been set via setVideo.
     */
    private void requestCadence(float paramFloat) {
        if (this.video != null) {
            DialogHelper.showLoadingRes(getContext(), R.string.isloading);
            this.video.getCadenceTime(paramFloat, new VirtualAudio.CadenceTimeCallback() {
                public void onGetCadenceTime(List<Float> paramList) {
                    cadenceList.clear();
                    if ((paramList != null) && (paramList.size() > 0)) {
                        // Joins the values with "--" after each one, so a result of 1.0 and 2.5
                        // becomes "1.0--2.5--"; a null or empty result posts an empty string
                        // instead.
                        StringBuffer localStringBuffer = new StringBuffer();
                        Iterator localIterator = paramList.iterator();
                        while (localIterator.hasNext()) {
                            localStringBuffer.append((Float) localIterator.next() + "--");
                        }
                        KadianFragment.this.cadenceList.addAll(paramList);
                        handler.obtainMessage(resultMessage, localStringBuffer.toString())
                                .sendToTarget();
                        return;
                    }
                    handler.obtainMessage(resultMessage, "").sendToTarget();
                }
            });
        }
    }

    private void loadDefaultCadence() {
        requestCadence(cadenceThreshold);
    }

    private void initHandler() {
        // Created without an explicit Looper, so it binds to the thread running onCreateView and
        // delivers results there, where touching views is allowed.
        this.handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message paramMessage) {
                if (paramMessage.what == resultMessage) {
                    DialogHelper.dismissLoadingDialog();
                    String localObject = (String) paramMessage.obj;
                    if (!TextUtils.isEmpty(localObject)) {
                        ((TextView) findView(R.id.show)).setText(localObject);
                    } else {
                        KadianFragment.this.showToastRes(R.string.noKadian);
                    }
                }
                // Returning false lets the Handler continue its normal handling of the message
                // after this callback.
                return false;
            }
        });
    }

    private void initViews() {
        this.seekBar = ((ExtSeekBar2) findView(R.id.sb_kadian));
        this.seekBar.setProportion(100);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
            }

            public void onStartTrackingTouch(SeekBar paramSeekBar) {
            }

            public void onStopTrackingTouch(SeekBar paramSeekBar) {
                int i = paramSeekBar.getProgress();
                // A thumb at the very end is moved back by two steps so the threshold never
                // reaches 0; with a maximum of 100 the end gives 1 - 98/100 = 0.02.
                if (i == seekBar.getMax()) {
                    i = seekBar.getMax() - 2;
                }
                // Inverts the position: with a maximum of 100, progress 25 gives 0.75, so moving
                // right lowers the threshold.
                float f = 1.0F - i / (seekBar.getMax() + 0.0F);
                // Skips a new request when the threshold did not change, for example when the
                // thumb is released where it started.
                if (cadenceThreshold != f) {
                    cadenceThreshold = f;
                    requestCadence(cadenceThreshold);
                }
            }
        });
        ((TextView) findView(R.id.tvBottomTitle)).setText(getString(R.string.preview_kadian));
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                handleBack();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                if (resultListener != null) {
                    resultListener.onCadenceConfirmed(cadenceList);
                }
            }
        });
    }

    public static KadianFragment newInstance() {
        Bundle localBundle = new Bundle();
        KadianFragment localKadianFragment = new KadianFragment();
        localKadianFragment.setArguments(localBundle);
        return localKadianFragment;
    }

    public void setResultListener(CadenceListener paramCadenceListener) {
        this.resultListener = paramCadenceListener;
    }

    public void setVideo(VirtualVideo paramVirtualVideo) {
        this.video = paramVirtualVideo;
    }

    @Nullable
    public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, Bundle paramBundle) {
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_kadian, paramViewGroup, false);
        initViews();
        // The Handler must exist before loadDefaultCadence, since the cadence callback posts to
        // it.
        initHandler();
        loadDefaultCadence();
        return this.rootView;
    }

    public int handleBack() {
        if (this.resultListener != null) {
            this.resultListener.onCancel();
        }
        // onCancel is always sent before the base back handling, including when reached through
        // the cancel button.
        return super.handleBack();
    }

    public interface CadenceListener {
        void onCadenceConfirmed(ArrayList<Float> paramArrayList);

        void onCancel();
    }
}
