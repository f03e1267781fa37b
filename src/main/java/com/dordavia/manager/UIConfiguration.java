/*
 * Carries the screens' settings as public fields, with an int bit set, hiddenFeatures, for the
 * menu items to hide; each isHide getter tests one bit through the same mask check. To pass
 * between screens it writes its fields to a Parcel and reads them back in one fixed order,
 * booleans as single bytes. Its Builder sets only the album limit and the album camera switch; the
 * other fields are set directly.
 */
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
    /** The editor's menu items to hide: a sum of the HIDE_ flags. */
    public int hiddenFeatures;
    /** The special effects catalogue's items (its categories come from mResTypeUrl). */
    public String effectUrl;

    /**
     * Each flag is a distinct bit, from 1 up to 1 << 23, so flags are combined with |: HIDE_FILTER
     * | HIDE_SPEED = 2 + 4096 = 4098. Adding the same flag twice with + would carry into the next
     * bit and hide a different item.
     */
    public static final int HIDE_TITLING = 1 << 0;
    public static final int HIDE_FILTER = 1 << 1;
    public static final int HIDE_SPECIAL_EFFECTS = 1 << 2;
    public static final int HIDE_COLLAGE = 1 << 3;
    public static final int HIDE_EFFECTS = 1 << 4;
    public static final int HIDE_GRAFFITI = 1 << 5;
    public static final int HIDE_MUSIC_MANY = 1 << 6;
    public static final int HIDE_DEWATERMARK = 1 << 7;
    public static final int HIDE_DUBBING = 1 << 8;
    public static final int HIDE_SOUND_TRACK = 1 << 9;
    public static final int HIDE_SOUND = 1 << 10;
    public static final int HIDE_VOLUME = 1 << 11;
    public static final int HIDE_SPEED = 1 << 12;
    public static final int HIDE_EDIT = 1 << 13;
    public static final int HIDE_SPLIT = 1 << 14;
    public static final int HIDE_REVERSE = 1 << 15;
    public static final int HIDE_COPY = 1 << 16;
    public static final int HIDE_SORT = 1 << 17;
    public static final int HIDE_EDIT_VOLUME = 1 << 18;
    public static final int HIDE_SOUND_EFFECT = 1 << 19;
    public static final int HIDE_ROTATE = 1 << 20;
    public static final int HIDE_FLIP_VERTICAL = 1 << 21;
    public static final int HIDE_FLIP_HORIZONTAL = 1 << 22;
    /**
     * Bits 0 to 23 are taken; bits up to 1 << 30 still give positive ints for new flags.
     */
    public static final int HIDE_TEXT = 1 << 23;

    /**
     * The field initialisers give the defaults: enableTitlingAndSpecialEffectOuter and
     * enableAlbumCamera are true; every other field is false, 0 or null.
     */
    public UIConfiguration() {
    }

    /**
     * The reads must follow writeToParcel field for field. A field added in one place but not the
     * other shifts every later read onto the wrong bytes.
     */
    protected UIConfiguration(Parcel in) {
        mResTypeUrl = in.readString();
        filterUrl = in.readString();
        subUrl = in.readString();
        fontUrl = in.readString();
        // Any non-zero byte reads as true.
        enableTitlingAndSpecialEffectOuter = in.readByte() != 0;
        enableMV = in.readByte() != 0;
        voiceLayoutTpye = in.readInt();
        useCustomAlbum = in.readByte() != 0;
        mediaCountLimit = in.readInt();
        enableAlbumCamera = in.readByte() != 0;
        hiddenFeatures = in.readInt();
        effectUrl = in.readString();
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
        // Written as the raw int, so every hide bit survives the trip.
        dest.writeInt(hiddenFeatures);
        dest.writeString(effectUrl);
    }

    /**
     * With hiddenFeatures 4098, HIDE_SPEED gives 4098 & 4096 = 4096, which is not 0, so the item
     * is hidden; HIDE_TITLING gives 4098 & 1 = 0, so it shows.
     */
    private boolean hidden(int feature) {
        return (hiddenFeatures & feature) != 0;
    }

    public boolean isHideTitling() {
        return hidden(HIDE_TITLING);
    }

    public boolean isHideFilter() {
        return hidden(HIDE_FILTER);
    }

    public boolean isHideSpecialEffects() {
        return hidden(HIDE_SPECIAL_EFFECTS);
    }

    public boolean isHideCollage() {
        return hidden(HIDE_COLLAGE);
    }

    public boolean isHideEffects() {
        return hidden(HIDE_EFFECTS);
    }

    public boolean isHideGraffiti() {
        return hidden(HIDE_GRAFFITI);
    }

    public boolean isHideMusicMany() {
        return hidden(HIDE_MUSIC_MANY);
    }

    public boolean isHideDewatermark() {
        return hidden(HIDE_DEWATERMARK);
    }

    public boolean isHideDubbing() {
        return hidden(HIDE_DUBBING);
    }

    public boolean isHideSoundTrack() {
        return hidden(HIDE_SOUND_TRACK);
    }

    public boolean isHideSound() {
        return hidden(HIDE_SOUND);
    }

    public boolean isHideVolume() {
        return hidden(HIDE_VOLUME);
    }

    public boolean isHideSpeed() {
        return hidden(HIDE_SPEED);
    }

    public boolean isHideEdit() {
        return hidden(HIDE_EDIT);
    }

    public boolean isHideSplit() {
        return hidden(HIDE_SPLIT);
    }

    public boolean isHideReverse() {
        return hidden(HIDE_REVERSE);
    }

    public boolean isHideCopy() {
        return hidden(HIDE_COPY);
    }

    public boolean isHideSort() {
        return hidden(HIDE_SORT);
    }

    public boolean isHideEditVolume() {
        return hidden(HIDE_EDIT_VOLUME);
    }

    public boolean isHideSoundEffect() {
        return hidden(HIDE_SOUND_EFFECT);
    }

    public boolean isHideRotate() {
        return hidden(HIDE_ROTATE);
    }

    public boolean isHideFlipVertical() {
        return hidden(HIDE_FLIP_VERTICAL);
    }

    public boolean isHideFlipHorizontal() {
        return hidden(HIDE_FLIP_HORIZONTAL);
    }

    public boolean isHideText() {
        return hidden(HIDE_TEXT);
    }


    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so there are no special contents to flag.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild the object from a Parcel, so it must stay
     * public, static and final.
     */
    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            // The array comes back filled with nulls.
            return new UIConfiguration[size];
        }
    };

    public static class Builder {
        /**
         * Every setter writes into this one instance, and get returns it, not a copy.
         */
        private final UIConfiguration config = new UIConfiguration();

        /**
         * 0 means no limit; the value is stored unchecked.
         */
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
