@file:JvmName("b_2")

package com.moengage.core.g.l

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.moengage.core.d_2
import com.moengage.core.g.q.l
import com.moengage.core.g.q.v
import com.moengage.core.g.w.e_2
import com.moengage.core.g.w.g_2
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

@Throws(JSONException::class)
fun a(attribute: com.moengage.core.g.q.b_2): JSONObject {
    val attributeObject = JSONObject()
    attributeObject.put(attribute.b(), attribute.c())
    return attributeObject
}

fun b(context: Context, sdkConfig: d_2): JSONObject {
    val builder = com.moengage.core.g.w.d_2()
    // Returns an empty object, skipping every device field, unless g.d() holds and U().a is false.
    if (!sdkConfig.g.d() || com.moengage.core.g.v.c_2.d.b(context, sdkConfig).U().a) {
        return builder.a()
    }
    builder
        .g("OS_VERSION", Build.VERSION.RELEASE)
        .c("OS_API_LEVEL", Build.VERSION.SDK_INT)
        .g("DEVICE", Build.DEVICE)
        .g("MODEL", Build.MODEL)
        .g("PRODUCT", Build.PRODUCT)
        .g("MANUFACTURER", Build.MANUFACTURER)

    val deviceId = e_2.n(context)
    if (!e_2.B(deviceId)) {
        builder.g("DEVICE_ID", deviceId)
    }
    val carrier = e_2.r(context)
    if (!e_2.B(carrier)) {
        builder.g("CARRIER", carrier)
    }
    //Display Metrics
    val windowManager = context
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    builder
        .c("DENSITYDPI", displayMetrics.densityDpi)
        .c("WIDTH", displayMetrics.widthPixels)
        .c("HEIGHT", displayMetrics.heightPixels)
    // Advertising fields need g.e() and a false advertisingIdInfo.b(); otherwise neither key is
    // written.
    if (sdkConfig.g.e()) {
        val advertisingIdInfo = com.moengage.core.g.i.a.a(context)
        if (!advertisingIdInfo.b()) {
            builder
                .g("MOE_GAID", advertisingIdInfo.a)
                .c("MOE_ISLAT", advertisingIdInfo.b)
        }
    }
    return builder.a()
}

fun c(context: Context, sdkConfig: d_2, devicePreferences: l, pushTokens: v): JSONObject {
    val builder = g_2.e(context)
    val sdkInstance = com.moengage.core.g.v.c_2.d.b(context, sdkConfig)
    val tz = TimeZone.getDefault()
    builder.g("device_tz", tz.id)
    // Push tokens are omitted when devicePreferences.b is set; each token is also checked on its
    // own.
    if (!devicePreferences.b) {
        if (!e_2.B(pushTokens.a)) {
            builder.g("push_id", pushTokens.a)
        }
        if (!e_2.B(pushTokens.b)) {
            builder.g("mi_push_id", pushTokens.b)
        }
    }
    // devicePreferences.a suppresses both android_id and moe_gaid.
    if (!devicePreferences.a) {
        val androidId = e_2.n(context)
        if (!e_2.B(androidId)) {
            builder.g("android_id", androidId)
        }
        if (sdkConfig.g.e()) {
            var advertisingId = sdkInstance.O()
            // The stored id from O() is used first; a fresh lookup runs only when e_2.B rejects
            // it.
            if (e_2.B(advertisingId)) {
                advertisingId = com.moengage.core.g.i.a.a(context).a
            }
            if (!e_2.B(advertisingId)) {
                builder.g("moe_gaid", advertisingId)
            }
        }
    }
    // Sent as a string here, while OS_API_LEVEL in b() is passed to c() as an Int.
    builder.g("os_ver", Build.VERSION.SDK_INT.toString())
    builder.g("model", Build.MODEL)
    builder.g(
        "app_version_name",
        com.moengage.core.g.v.a.b.a().d(context).b()
    )
    val network = e_2.q(context)
    if (!e_2.B(network)) {
        builder.g("networkType", network)
    }
    return builder.a()
}

fun d(context: Context, remoteConfig: com.moengage.core.g.r.d_2, sdkConfig: d_2): Boolean {
    val sdkInstance = com.moengage.core.g.v.c_2.d.b(context, sdkConfig)
    // All three must hold; a true U().a blocks this just as it empties the result of b().
    return (remoteConfig.q()
            && sdkInstance.a().a() && !sdkInstance.U().a)
}
