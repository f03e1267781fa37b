/*
 * Encodes a Parcelable's parcel bytes as Base64 text, and rebuilds an object from such text with a
 * Creator.
 */
package com.alvaza.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Turns a Parcelable into a string and back, for storing it in preferences.
 */
public class ParcelableUtils {

    public static String toParcelStr(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            // Parcels come from a shared pool, so each one is recycled in finally whether or not
            // writing succeeded.
            parcel.recycle();
        }
    }

    public static <T> T toParcelObj(String str, Parcelable.Creator<T> creator) {
        if (str == null) {
            return null;
        }
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end; rewinding to 0 lets the creator read from
            // the start.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
