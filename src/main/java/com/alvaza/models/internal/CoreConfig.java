/*
 * Carries five initialization values and survives a trip through Android's Parcel so they can be
 * restored later. writeToParcel and the Parcel constructor must keep the same field order, four
 * strings then the flag as an int, or values land in the wrong fields.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings AlvaZa.initialize was called with, kept to initialize again later. The values
 * come back in the order initialize takes them.
 */
public class CoreConfig implements Parcelable {
    private final String rootPath;
    private final String appKey;
    private final String appSecret;
    private final String licenseKey;
    private final boolean forceSWDecoder;

    public CoreConfig(String recorderAppKey, String editorAppKey, String editorAppSecret, String channelId,
                      boolean forceSWDecoder) {
        // Arguments are stored in order: the first becomes rootPath, the second appKey, the third
        // appSecret and the fourth licenseKey.
        this.rootPath = recorderAppKey;
        this.appKey = editorAppKey;
        this.appSecret = editorAppSecret;
        this.licenseKey = channelId;
        this.forceSWDecoder = forceSWDecoder;
    }

    protected CoreConfig(Parcel in) {
        rootPath = in.readString();
        appKey = in.readString();
        appSecret = in.readString();
        licenseKey = in.readString();
        // Any nonzero int reads as true, matching the 1 or 0 written by writeToParcel.
        forceSWDecoder = in.readInt() != 0;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rootPath);
        dest.writeString(appKey);
        dest.writeString(appSecret);
        dest.writeString(licenseKey);
        dest.writeInt(forceSWDecoder ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<CoreConfig> CREATOR = new Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel in) {
            return new CoreConfig(in);
        }

        @Override
        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };
}
