package com.dordavia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the picker hands back for a text slide (a picture made from text) with its media
 * ("extra_ext_pic_info"). The editor only carries it along.
 */
public class ExtPicInfo implements Parcelable {

    public ExtPicInfo() {
    }

    protected ExtPicInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };
}
