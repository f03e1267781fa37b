/*
 * Builds the JSON objects that describe this device for requests and decides whether data may be
 * synced. getDeviceInfo collects build, device-id, carrier, display and advertising fields under
 * uppercase keys. getDeviceParams starts from RequestUtils' default parameters and adds the time
 * zone, push tokens, ids, OS, model, app version and network type under lowercase keys.
 * canSyncData combines the remote config with the repository's feature and tracking flags. All
 * three read CoreRepository through the same PROVIDER for the given context and config.
 */
@file:JvmName("DataUtils")

package com.moengage.core.internal.data

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.moengage.core.SdkConfig
import com.moengage.core.internal.advertisingid.AdvertisingIdReader
import com.moengage.core.internal.app.AppMetaHelper
import com.moengage.core.internal.model.Attribute
import com.moengage.core.internal.model.DevicePreferences
import com.moengage.core.internal.model.PushTokens
import com.moengage.core.internal.remoteconfig.RemoteConfig
import com.moengage.core.internal.repository.CoreRepository
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.core.internal.utils.RequestUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

@Throws(JSONException::class)
fun attributeToJson(attribute: Attribute): JSONObject {
    // org.json's put removes the key when the value is null, so an attribute with a null value
    // yields an empty object; a non-finite double makes put throw JSONException.
    val attributeObject = JSONObject()
    attributeObject.put(attribute.name, attribute.value)
    return attributeObject
}

fun getDeviceInfo(context: Context, sdkConfig: SdkConfig): JSONObject {
    val builder = JsonBuilder()
    // Returns an empty object, skipping every device field, unless
    // isDeviceAttributeTrackingEnabled holds and trackingStatus.isOptedOut is false.
    if (!sdkConfig.tracking.isDeviceAttributeTrackingEnabled || CoreRepository.PROVIDER.getRepository(context, sdkConfig).trackingStatus.isOptedOut) {
        return builder.build()
    }
    // The Build fields go in without the null-or-blank checks that guard the id and carrier below.
    builder
        .putString("OS_VERSION", Build.VERSION.RELEASE)
        .putInt("OS_API_LEVEL", Build.VERSION.SDK_INT)
        .putString("DEVICE", Build.DEVICE)
        .putString("MODEL", Build.MODEL)
        .putString("PRODUCT", Build.PRODUCT)
        .putString("MANUFACTURER", Build.MANUFACTURER)

    // A null or blank id is left out instead of being sent empty.
    val deviceId = CoreUtils.getAndroidId(context)
    if (!CoreUtils.isNullOrBlank(deviceId)) {
        builder.putString("DEVICE_ID", deviceId)
    }
    val carrier = CoreUtils.getCarrierName(context)
    if (!CoreUtils.isNullOrBlank(carrier)) {
        builder.putString("CARRIER", carrier)
    }
    //Display Metrics
    val windowManager = context
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    // getMetrics fills displayMetrics in place with the default display's density and pixel size.
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    builder
        .putInt("DENSITYDPI", displayMetrics.densityDpi)
        .putInt("WIDTH", displayMetrics.widthPixels)
        .putInt("HEIGHT", displayMetrics.heightPixels)
    // Advertising fields need isAdIdTrackingEnabled and a false advertisingIdInfo.isEmpty;
    // otherwise neither key is written.
    if (sdkConfig.tracking.isAdIdTrackingEnabled) {
        // Looked up on every call; getDeviceParams instead tries the advertising id stored in the
        // repository first.
        val advertisingIdInfo = AdvertisingIdReader.getAdvertisingInfo(context)
        if (!advertisingIdInfo.isEmpty) {
            builder
                .putString("MOE_GAID", advertisingIdInfo.id)
                .putInt("MOE_ISLAT", advertisingIdInfo.limitAdTracking)
        }
    }
    return builder.build()
}

fun getDeviceParams(context: Context, sdkConfig: SdkConfig, devicePreferences: DevicePreferences, pushTokens: PushTokens): JSONObject {
    val builder = RequestUtils.getDefaultParams(context)
    // Unlike getDeviceInfo, no trackingStatus check gates the fields here; only the two
    // devicePreferences flags do.
    val sdkInstance = CoreRepository.PROVIDER.getRepository(context, sdkConfig)
    // The device's current zone id, such as "Europe/Berlin".
    val tz = TimeZone.getDefault()
    builder.putString("device_tz", tz.id)
    // Push tokens are omitted when devicePreferences.isPushOptedOut is set; each token is also
    // checked on its own.
    if (!devicePreferences.isPushOptedOut) {
        if (!CoreUtils.isNullOrBlank(pushTokens.fcmToken)) {
            builder.putString("push_id", pushTokens.fcmToken)
        }
        if (!CoreUtils.isNullOrBlank(pushTokens.miToken)) {
            builder.putString("mi_push_id", pushTokens.miToken)
        }
    }
    // devicePreferences.isDeviceIdOptedOut suppresses both android_id and moe_gaid.
    if (!devicePreferences.isDeviceIdOptedOut) {
        val androidId = CoreUtils.getAndroidId(context)
        if (!CoreUtils.isNullOrBlank(androidId)) {
            builder.putString("android_id", androidId)
        }
        if (sdkConfig.tracking.isAdIdTrackingEnabled) {
            var advertisingId = sdkInstance.advertisingId
            // The stored sdkInstance.advertisingId is used first; a fresh lookup runs only when
            // CoreUtils.isNullOrBlank rejects it.
            if (CoreUtils.isNullOrBlank(advertisingId)) {
                advertisingId = AdvertisingIdReader.getAdvertisingInfo(context).id
            }
            if (!CoreUtils.isNullOrBlank(advertisingId)) {
                builder.putString("moe_gaid", advertisingId)
            }
        }
    }
    // Sent as a string here, while OS_API_LEVEL in getDeviceInfo() is passed to putInt() as an Int.
    builder.putString("os_ver", Build.VERSION.SDK_INT.toString())
    builder.putString("model", Build.MODEL)
    builder.putString(
        "app_version_name",
        AppMetaHelper.getInstance().getAppMeta(context).versionName
    )
    // Left out when the network type is null or blank.
    val network = CoreUtils.getNetworkType(context)
    if (!CoreUtils.isNullOrBlank(network)) {
        builder.putString("networkType", network)
    }
    return builder.build()
}

fun canSyncData(context: Context, remoteConfig: RemoteConfig, sdkConfig: SdkConfig): Boolean {
    // The same repository lookup the device builders use, keyed by context and sdkConfig.
    val sdkInstance = CoreRepository.PROVIDER.getRepository(context, sdkConfig)
    // All three must hold; a true trackingStatus.isOptedOut blocks this just as it empties
    // the result of getDeviceInfo().
    return (remoteConfig.isAppEnabled
            && sdkInstance.featureStatus.isSdkEnabled && !sdkInstance.trackingStatus.isOptedOut)
}
