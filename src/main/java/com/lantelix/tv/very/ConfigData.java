/*
 * Carries a large set of flags, sizes, limits, two rectangles and three strings between components
 * as a Parcelable. A new instance holds the field defaults. writeToParcel writes every instance
 * field in one fixed order, and CREATOR rebuilds an object by reading them back in that same order
 * through readFromParcel. The static URL strings belong to the class and never travel in the
 * parcel. No layout marker is written, so writer and reader must share the same field list and
 * order, and any change must be made in both methods at the same position.
 */
package com.lantelix.tv.very;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.lantelix.tv.utilities.AppConstants;

public class ConfigData implements Parcelable {

    /**
     * The framework finds this through its public static field named CREATOR and uses it to
     * rebuild instances from a Parcel, for example from Intent extras.
     */
    public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
        @Override
        public ConfigData createFromParcel(Parcel parcel) {
            // Starts from the field defaults; readFromParcel then overwrites every instance field
            // and returns the same object, so no default survives unparceling.
            return new ConfigData().readFromParcel(parcel);
        }

        @Override
        public ConfigData[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new ConfigData[size];
        }
    };
    /**
     * Static, so shared by all instances and left out of the parcel. Each URL is fixed from
     * AppConstants.API_BASE when the class loads.
     */
    public static String appDataUrl = AppConstants.API_BASE + "/v1/ext/appData";
    public static String typeDataUrl = AppConstants.API_BASE + "/v1/ext/typeData";
    /**
     * An absolute URL that does not follow API_BASE, unlike the two URLs above.
     */
    public static String musicDataUrl = "https://api.shortvideo.example/v1/ext/musicData";
    /**
     * Copied from appDataUrl when each instance is built. Later changes to appDataUrl do not reach
     * existing objects, and unparceling replaces this value with the sender's value.
     */
    public String apiBaseUrl = appDataUrl;
    /**
     * Null by default; writeString and readString carry a null through unchanged.
     */
    public String extraInfo = null;
    /**
     * The first three enable flags start false and the rest of this run up to enableDraft start
     * true. Each boolean is written with writeByte as 1 or 0.
     */
    public boolean enableFilters = false;
    public boolean enableStickers = false;
    public boolean enableTextOverlay = false;
    public boolean enableTrim = true;
    public boolean enableMusic = true;
    public boolean enableVoiceOver = true;
    public boolean enableEffects = true;
    public boolean enableTransitions = true;
    public boolean enableCaptions = true;
    public boolean enableRotation = true;
    public boolean enableCrop = true;
    public boolean enableSpeed = true;
    public boolean enableReverse = true;
    public boolean enableLayers = true;
    public boolean enableUndo = true;
    public boolean enableGrid = true;
    public boolean enableZoom = true;
    public boolean enableLoop = true;
    public boolean enableMirror = true;
    public boolean enableBlur = true;
    public boolean enableGlow = true;
    public boolean enableAnimation = true;
    public boolean enableRecord = true;
    public boolean enableExport = true;
    public boolean enableShare = true;
    public boolean enableSave = true;
    public boolean enableHints = true;
    public boolean enableDraft = true;
    public boolean showTutorial = false;
    public boolean showLogo = true;
    public boolean showBanner = true;
    /**
     * Private with no accessor here, yet still written and read, so it keeps its slot in the
     * parcel layout and round-trips its value.
     */
    @Deprecated
    private boolean legacyMode = true;
    public boolean keepAspect = true;
    public boolean autoPlay = true;
    public int minClipMs = 0;
    public int maxClipMs = 0;
    public int defaultQuality = 0;
    public int outputFormat = 1;
    public int maxTracks = 3;
    public boolean useHardwareEncoder = false;
    public boolean useGpuFilter = false;
    public boolean debugOverlay = false;
    public boolean allowLandscape = false;
    /**
     * Starts as an empty RectF with all four edges at 0. After unparceling it is a new RectF read
     * from the parcel, and a null written here comes back as null.
     */
    public RectF cropRegion = new RectF();
    public float maxFps = 60.0f;
    public float scaleFactor = 3.0f;
    public boolean showProgress = false;
    public boolean showFrameCounter = false;
    public boolean muteAudio = false;
    public boolean loopPlayback = false;
    public boolean showControls = true;
    public boolean requireLogin = false;
    public boolean allowTrim = true;
    public boolean allowMusicPick = false;
    public int coverWidth = 0;
    public int coverHeight = 0;
    public int coverPadding = 0;
    public int coverOffset = 0;
    public boolean allowCover = false;
    public boolean allowText = false;
    public boolean allowSticker = false;
    public boolean allowFilter = true;
    public boolean allowTransition = false;
    public boolean allowSpeed = true;
    public boolean allowRotate = false;
    public RectF stickerRegion = new RectF();
    /**
     * The only double field. It must be read with readDouble, because a readFloat or readInt here
     * would misalign every field after it.
     */
    public double aspectRatio = 0.0;
    public int fps = 25;
    public int maxWidth = 0;
    public int maxHeight = 0;
    public int minWidth = 0;
    public int minHeight = 0;
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public boolean useWatermark = false;
    public float watermarkAlpha = 0.0f;
    public int watermarkPosition = 0;
    public boolean useCache = false;
    public boolean useAudioFocus = true;
    public boolean useNetworkCheck = false;
    public boolean useCompression = false;
    public String language = "";
    public boolean showTip = true;
    public int tipCount = 0;
    public boolean enablePreview = true;
    public boolean enableDebug = false;
    /**
     * The default of 85 holds only until createFromParcel runs. The parcel value, written right
     * after allowMusicPick, replaces it.
     */
    public int jpegQuality = 85;

    /**
     * Must read exactly the fields, types and order that writeToParcel wrote. It returns this so
     * CREATOR can build and fill an object in one expression.
     */
    protected ConfigData readFromParcel(Parcel in) {
        // Booleans decode with != 0, so any nonzero byte means true.
        allowTrim = in.readByte() != 0;
        allowMusicPick = in.readByte() != 0;
        // If the allowMusicPick read were dropped, jpegQuality would receive that flag's 0 or 1
        // instead of 85, and every field after it would shift by one slot.
        jpegQuality = in.readInt();
        enableUndo = in.readByte() != 0;
        enableGrid = in.readByte() != 0;
        enableZoom = in.readByte() != 0;
        enableLoop = in.readByte() != 0;
        enableMirror = in.readByte() != 0;
        enableGlow = in.readByte() != 0;
        enableBlur = in.readByte() != 0;
        // A null extraInfo written by the sender comes back as null.
        extraInfo = in.readString();
        enableFilters = in.readByte() != 0;
        enableStickers = in.readByte() != 0;
        enableTextOverlay = in.readByte() != 0;
        enableTrim = in.readByte() != 0;
        enableMusic = in.readByte() != 0;
        enableVoiceOver = in.readByte() != 0;
        enableEffects = in.readByte() != 0;
        enableTransitions = in.readByte() != 0;
        enableCaptions = in.readByte() != 0;
        enableRotation = in.readByte() != 0;
        enableCrop = in.readByte() != 0;
        enableSpeed = in.readByte() != 0;
        enableReverse = in.readByte() != 0;
        enableAnimation = in.readByte() != 0;
        enableRecord = in.readByte() != 0;
        enableExport = in.readByte() != 0;
        enableShare = in.readByte() != 0;
        enableSave = in.readByte() != 0;
        enableHints = in.readByte() != 0;
        enableDraft = in.readByte() != 0;
        minClipMs = in.readInt();
        maxClipMs = in.readInt();
        defaultQuality = in.readInt();
        outputFormat = in.readInt();
        maxTracks = in.readInt();
        useHardwareEncoder = in.readByte() != 0;
        useGpuFilter = in.readByte() != 0;
        debugOverlay = in.readByte() != 0;
        allowLandscape = in.readByte() != 0;
        // Reads with RectF's class loader. A null written by writeParcelable is returned as null.
        cropRegion = in.readParcelable(RectF.class.getClassLoader());
        maxFps = in.readFloat();
        scaleFactor = in.readFloat();
        showProgress = in.readByte() != 0;
        showFrameCounter = in.readByte() != 0;
        muteAudio = in.readByte() != 0;
        loopPlayback = in.readByte() != 0;
        showControls = in.readByte() != 0;
        requireLogin = in.readByte() != 0;
        coverWidth = in.readInt();
        coverHeight = in.readInt();
        coverPadding = in.readInt();
        coverOffset = in.readInt();
        allowCover = in.readByte() != 0;
        allowText = in.readByte() != 0;
        allowSticker = in.readByte() != 0;
        allowFilter = in.readByte() != 0;
        allowTransition = in.readByte() != 0;
        allowSpeed = in.readByte() != 0;
        allowRotate = in.readByte() != 0;
        stickerRegion = in.readParcelable(RectF.class.getClassLoader());
        // Read as a double to match writeDouble in the writer.
        aspectRatio = in.readDouble();
        maxWidth = in.readInt();
        maxHeight = in.readInt();
        minWidth = in.readInt();
        minHeight = in.readInt();
        paddingLeft = in.readInt();
        paddingTop = in.readInt();
        watermarkPosition = in.readInt();
        useWatermark = in.readByte() != 0;
        watermarkAlpha = in.readFloat();
        // From here on, booleans decode with == 1. For the 0 and 1 bytes this class writes, that
        // gives the same result as != 0, while a byte of 2 would read false here but true above.
        useAudioFocus = in.readByte() == 1;
        useNetworkCheck = in.readByte() == 1;
        language = in.readString();
        useCompression = in.readByte() == 1;
        tipCount = in.readInt();
        enablePreview = in.readByte() == 1;
        enableDebug = in.readByte() == 1;
        useCache = in.readByte() == 1;
        showTip = in.readByte() == 1;
        // Replaces the default taken from appDataUrl, so the receiver keeps the sender's URL even
        // if its own appDataUrl differs.
        apiBaseUrl = in.readString();
        showTutorial = in.readByte() == 1;
        enableLayers = in.readByte() == 1;
        showLogo = in.readByte() == 1;
        showBanner = in.readByte() == 1;
        fps = in.readInt();
        // Restores the private deprecated flag so it round-trips like the public ones.
        legacyMode = in.readByte() == 1;
        keepAspect = in.readByte() == 1;
        // autoPlay is the last field. Anything appended to writeToParcel must also be read after
        // this line.
        autoPlay = in.readByte() == 1;
        return this;
    }

    /**
     * No file descriptors are written, so the bitmask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (allowTrim ? 1 : 0));
        dest.writeByte((byte) (allowMusicPick ? 1 : 0));
        dest.writeInt(jpegQuality);
        dest.writeByte((byte) (enableUndo ? 1 : 0));
        dest.writeByte((byte) (enableGrid ? 1 : 0));
        dest.writeByte((byte) (enableZoom ? 1 : 0));
        dest.writeByte((byte) (enableLoop ? 1 : 0));
        dest.writeByte((byte) (enableMirror ? 1 : 0));
        dest.writeByte((byte) (enableGlow ? 1 : 0));
        dest.writeByte((byte) (enableBlur ? 1 : 0));
        // writeString accepts null, so extraInfo, language and apiBaseUrl may each be null.
        dest.writeString(extraInfo);
        dest.writeByte((byte) (enableFilters ? 1 : 0));
        dest.writeByte((byte) (enableStickers ? 1 : 0));
        dest.writeByte((byte) (enableTextOverlay ? 1 : 0));
        dest.writeByte((byte) (enableTrim ? 1 : 0));
        dest.writeByte((byte) (enableMusic ? 1 : 0));
        dest.writeByte((byte) (enableVoiceOver ? 1 : 0));
        dest.writeByte((byte) (enableEffects ? 1 : 0));
        dest.writeByte((byte) (enableTransitions ? 1 : 0));
        dest.writeByte((byte) (enableCaptions ? 1 : 0));
        dest.writeByte((byte) (enableRotation ? 1 : 0));
        dest.writeByte((byte) (enableCrop ? 1 : 0));
        dest.writeByte((byte) (enableSpeed ? 1 : 0));
        dest.writeByte((byte) (enableReverse ? 1 : 0));
        dest.writeByte((byte) (enableAnimation ? 1 : 0));
        dest.writeByte((byte) (enableRecord ? 1 : 0));
        dest.writeByte((byte) (enableExport ? 1 : 0));
        dest.writeByte((byte) (enableShare ? 1 : 0));
        dest.writeByte((byte) (enableSave ? 1 : 0));
        dest.writeByte((byte) (enableHints ? 1 : 0));
        dest.writeByte((byte) (enableDraft ? 1 : 0));
        dest.writeInt(minClipMs);
        dest.writeInt(maxClipMs);
        dest.writeInt(defaultQuality);
        dest.writeInt(outputFormat);
        dest.writeInt(maxTracks);
        dest.writeByte((byte) (useHardwareEncoder ? 1 : 0));
        dest.writeByte((byte) (useGpuFilter ? 1 : 0));
        dest.writeByte((byte) (debugOverlay ? 1 : 0));
        dest.writeByte((byte) (allowLandscape ? 1 : 0));
        // flags are passed through to RectF's own writeToParcel. A null cropRegion writes only a
        // null marker.
        dest.writeParcelable(cropRegion, flags);
        dest.writeFloat(maxFps);
        dest.writeFloat(scaleFactor);
        dest.writeByte((byte) (showProgress ? 1 : 0));
        dest.writeByte((byte) (showFrameCounter ? 1 : 0));
        dest.writeByte((byte) (muteAudio ? 1 : 0));
        dest.writeByte((byte) (loopPlayback ? 1 : 0));
        dest.writeByte((byte) (showControls ? 1 : 0));
        dest.writeByte((byte) (requireLogin ? 1 : 0));
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeInt(coverPadding);
        dest.writeInt(coverOffset);
        dest.writeByte((byte) (allowCover ? 1 : 0));
        dest.writeByte((byte) (allowText ? 1 : 0));
        dest.writeByte((byte) (allowSticker ? 1 : 0));
        dest.writeByte((byte) (allowFilter ? 1 : 0));
        dest.writeByte((byte) (allowTransition ? 1 : 0));
        dest.writeByte((byte) (allowSpeed ? 1 : 0));
        dest.writeByte((byte) (allowRotate ? 1 : 0));
        dest.writeParcelable(stickerRegion, flags);
        // Written as a double, so the reader must call readDouble at this same point.
        dest.writeDouble(aspectRatio);
        dest.writeInt(maxWidth);
        dest.writeInt(maxHeight);
        dest.writeInt(minWidth);
        dest.writeInt(minHeight);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(watermarkPosition);
        dest.writeByte((byte) (useWatermark ? 1 : 0));
        dest.writeFloat(watermarkAlpha);
        // Booleans from here on are read back with == 1. For the 1 and 0 written here, the values
        // match either way.
        dest.writeByte((byte) (useAudioFocus ? 1 : 0));
        dest.writeByte((byte) (useNetworkCheck ? 1 : 0));
        dest.writeString(language);
        dest.writeByte((byte) (useCompression ? 1 : 0));
        dest.writeInt(tipCount);
        dest.writeByte((byte) (enablePreview ? 1 : 0));
        dest.writeByte((byte) (enableDebug ? 1 : 0));
        dest.writeByte((byte) (useCache ? 1 : 0));
        dest.writeByte((byte) (showTip ? 1 : 0));
        // The instance's apiBaseUrl, not the static appDataUrl, is what travels in the parcel.
        dest.writeString(apiBaseUrl);
        dest.writeByte((byte) (showTutorial ? 1 : 0));
        dest.writeByte((byte) (enableLayers ? 1 : 0));
        dest.writeByte((byte) (showLogo ? 1 : 0));
        dest.writeByte((byte) (showBanner ? 1 : 0));
        dest.writeInt(fps);
        dest.writeByte((byte) (legacyMode ? 1 : 0));
        dest.writeByte((byte) (keepAspect ? 1 : 0));
        // Last write; the reader's final read is autoPlay, which keeps the two methods in step.
        dest.writeByte((byte) (autoPlay ? 1 : 0));
    }
}
