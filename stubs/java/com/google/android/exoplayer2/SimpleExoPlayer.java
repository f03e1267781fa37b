// Stand-in for ExoPlayer's SimpleExoPlayer: the player of its R8-named base k2, with the real builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class SimpleExoPlayer extends k2 {

    SimpleExoPlayer(k2.b_2 builder) {
        super(builder);
    }

    public static final class Builder extends k2.b_2 {

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
            super(context, renderersFactory);
        }

        @Override
        public Builder setLoadControl(LoadControl loadControl) {
            super.setLoadControl(loadControl);
            return this;
        }

        @Override
        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            super.setTrackSelector(trackSelector);
            return this;
        }

        @Override
        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            super.setBandwidthMeter(bandwidthMeter);
            return this;
        }

        @Override
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }
}
