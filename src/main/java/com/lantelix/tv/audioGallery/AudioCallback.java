/*
 * Callbacks a host implements to hear of track selection and playback, refresh requests and
 * bundles passed back.
 */
package com.lantelix.tv.audioGallery;

import android.os.Bundle;

public interface AudioCallback {

    void onTrackSelected(AudioTrack audioTrack);

    void onRefresh();

    void onBundleReceived(Bundle bundle);

    void onTrackPlayed(AudioTrack audioTrack);
}
