package com.dordavia.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the SDK's screens show: the catalogue URLs (resource types, filters, captions, fonts),
 * switches of the editor and the album's limits. Built with {@link Builder}; handed between the
 * screens as a Parcelable.
 */
public class UIConfiguration implements Parcelable {

    public String mResTypeUrl;
    public String filterUrl;
    public String subUrl;
    public String fontUrl;
    public boolean enableTitlingAndSpecialEffectOuter = true;
    public boolean enableMV;
    public int voiceLayoutTpye;
    public boolean useCustomAlbum;
    /** Most media the album lets one pick; 0 is no limit. */
    public int mediaCountLimit;
    public boolean enableAlbumCamera = true;

    public UIConfiguration() {
    }

    protected UIConfiguration(Parcel in) {
        mResTypeUrl = in.readString();
        filterUrl = in.readString();
        subUrl = in.readString();
        fontUrl = in.readString();
        enableTitlingAndSpecialEffectOuter = in.readByte() != 0;
        enableMV = in.readByte() != 0;
        voiceLayoutTpye = in.readInt();
        useCustomAlbum = in.readByte() != 0;
        mediaCountLimit = in.readInt();
        enableAlbumCamera = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResTypeUrl);
        dest.writeString(filterUrl);
        dest.writeString(subUrl);
        dest.writeString(fontUrl);
        dest.writeByte((byte) (enableTitlingAndSpecialEffectOuter ? 1 : 0));
        dest.writeByte((byte) (enableMV ? 1 : 0));
        dest.writeInt(voiceLayoutTpye);
        dest.writeByte((byte) (useCustomAlbum ? 1 : 0));
        dest.writeInt(mediaCountLimit);
        dest.writeByte((byte) (enableAlbumCamera ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            return new UIConfiguration[size];
        }
    };

    public static class Builder {
        private final UIConfiguration config = new UIConfiguration();

        public Builder setMediaCountLimit(int limit) {
            config.mediaCountLimit = limit;
            return this;
        }

        public Builder enableAlbumCamera(boolean enable) {
            config.enableAlbumCamera = enable;
            return this;
        }

        public UIConfiguration get() {
            return config;
        }
    }
}
