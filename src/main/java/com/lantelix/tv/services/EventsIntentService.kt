/*
 * Forwards queued video statistics events to three analytics SDKs: MoEngage, AppsFlyer and
 * Firebase Analytics. onHandleWork drains the shared pendingEvents list from its head. For each
 * event with a non-empty name, it starts background coroutines that call the three senders on
 * their own. Each sender builds its own payload with the same common fields (app and version,
 * ANDROID_ID, network type, locale, user id, location, ts_offset) plus the event's attributes,
 * timestamp, context and referrer. Every stage catches and prints its own exceptions, so one
 * sender failing does not stop the others.
 */
package com.lantelix.tv.services

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.core.app.JobIntentService
import com.appsflyer.AppsFlyerLib
import com.lantelix.tv.application.Lantelix
import com.lantelix.tv.home.VideoStats
import com.lantelix.tv.utilities.AppConstants
import com.lantelix.tv.utilities.NetworkUtils
import com.moe.pushlibrary.MoEHelper
import com.moengage.core.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class EventsIntentService : JobIntentService() {

    companion object {

        /**
         * Held in the companion object, so there is one list per process that outlives each
         * service instance. onHandleWork consumes it from index 0.
         */
        private var pendingEvents = ArrayList<VideoStats>()
    }

    /**
     * Builds a flat HashMap and sends it to AppsFlyer. Unlike the other two senders, it puts
     * deviceInfo and ipAddress in as whole objects and passes the event name unparsed under
     * "attributes". Any exception is printed and the event is not sent to AppsFlyer.
     */
    fun sendToAppsFlyer(eventsModel: VideoStats, originalTs: Long) {
        try {
            val eventValue = HashMap<String, Any?>()
            eventValue["app_name"] = "Vidora"
            eventValue["version_code"] = 168
            eventValue["version_name"] = "1.2.95"
            eventValue["device_id"] = Settings.Secure.getString(
                Lantelix.context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            eventValue["device_info"] = AppConstants.deviceInfo
            eventValue["ip_address"] = AppConstants.ipAddress
            // Mobile data is checked before Wi-Fi; when neither applies, the value is an empty
            // string. The other senders use the same rule.
            eventValue["network"] = if (NetworkUtils.isOnMobileData(Lantelix.context))
                "cellular"
            else if (NetworkUtils.isOnWifi(Lantelix.context)) "wifi" else ""
            eventValue["locale"] =
                Lantelix.context.getResources().getConfiguration().locale.getLanguage()
            val preferences = AppConstants.sharedPrefs
            // When sharedPrefs is null, the user_id key is left out entirely. When the preference
            // is missing, an empty string is sent.
            if (preferences != null)
                eventValue["user_id"] =
                    preferences.getString(AppConstants.userIdKey, "")
            eventValue["location"] = ""
            eventValue["ts_offset"] = 19800000
            eventValue["attributes"] = eventsModel.name
            eventValue["original_ts"] = originalTs
            eventValue["context"] = eventsModel.description
            eventValue["referrer"] = AppConstants.referrer
            // The event's id is the event name in all three senders.
            AppsFlyerLib.getInstance()
                .trackEvent(Lantelix.context.applicationContext, eventsModel.id, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Works in three stages. A failure in the common fields returns without logging anything. A
     * failure while parsing attributes only loses those attributes, and the event is still logged.
     */
    fun sendToFirebase(eventsModel: VideoStats, originalTs: Long) {
        val eventValue = Bundle()
        try {
            eventValue.putString("app_name", "Vidora")
            eventValue.putInt("version_code", 168)
            eventValue.putString("version_name", "1.2.95")
            eventValue.putString(
                "device_id", Settings.Secure.getString(
                    Lantelix.context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            try {
                // Flattens deviceInfo into prefixed string entries, e.g. {"model":"X"} becomes
                // device_info_model = "X". An exception ends the loop but keeps the entries
                // already put.
                for (key in AppConstants.deviceInfo.keys()) {
                    val trimmedKey = key.trim { it <= ' ' }
                    eventValue.putString(
                        "device_info_$trimmedKey",
                        AppConstants.deviceInfo.get(trimmedKey).toString()
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                for (key in AppConstants.ipAddress.keys()) {
                    val trimmedKey = key.trim { it <= ' ' }
                    eventValue.putString(
                        "ip_address_$trimmedKey",
                        AppConstants.ipAddress.get(trimmedKey).toString()
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            eventValue.putString(
                "network", if (NetworkUtils.isOnMobileData(Lantelix.context))
                    "cellular"
                else if (NetworkUtils.isOnWifi(Lantelix.context)) "wifi" else ""
            )
            eventValue.putString(
                "locale",
                Lantelix.context.getResources().getConfiguration().locale.getLanguage()
            )
            val preferences = AppConstants.sharedPrefs
            if (preferences != null)
                eventValue.putString(
                    "user_id",
                    preferences.getString(AppConstants.userIdKey, "")
                )
            eventValue.putString("location", "")
            eventValue.putLong("ts_offset", 19800000L)

        } catch (ex: Exception) {
            ex.printStackTrace()
            // Drops the event for Firebase when the common fields could not be built.
            return
        }

        try {
            // Backslashes are stripped before parsing, so a name like {\"a\":1} becomes {"a":1}.
            // If the result is not a JSON object, JSONObject throws, the exception is caught below
            // and no attributes_ keys are added.
            val fixedJson = eventsModel.name.replace("\\", "")
            val jsonPrimary = JSONObject(fixedJson)
            val keysPrimary = jsonPrimary.keys()
            // Flattens one level of nesting. For {"a":1,"b":{"c":2}} this gives attributes_a = "1"
            // and attributes_b_c = "2". Objects nested deeper go in as their JSON text.
            while (keysPrimary.hasNext()) {
                val keyPrimary = keysPrimary.next().trim { it <= ' ' }
                val objectPrimary = jsonPrimary.get(keyPrimary)
                if (objectPrimary !is JSONObject)
                    eventValue.putString("attributes_$keyPrimary", objectPrimary.toString())
                else {
                    try {
                        val keysSecondary = objectPrimary.keys()
                        while (keysSecondary.hasNext()) {
                            val keySecondary = keysSecondary.next()
                            val objectSecondary = objectPrimary.get(keySecondary)
                            eventValue.putString(
                                "attributes_${keyPrimary}_${keySecondary.trim { it <= ' ' }}",
                                objectSecondary.toString())
                        }

                    } catch (e: Exception) {
                        // A failure inside one nested object keeps what was put so far and moves
                        // on to the next top-level key.
                        e.printStackTrace()
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            eventValue.putLong("original_ts", originalTs)
            eventValue.putString("context", eventsModel.description)
            eventValue.putString("referrer", AppConstants.referrer)
            val analytics = AppConstants.analytics
            // If analytics is null, the event is dropped without any log.
            if (analytics != null)
                analytics.logEvent(eventsModel.id, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Mirrors sendToFirebase in its stages, keys and flattening. The difference is that values are
     * added as the objects themselves rather than their toString(), so JSON numbers and booleans
     * keep their types.
     */
    fun sendToMoEngage(eventsModel: VideoStats, originalTs: Long) {
        val eventValue = Properties()
        try {
            eventValue.addAttribute("app_name", "Vidora")
            eventValue.addAttribute("version_code", 168)
            eventValue.addAttribute("version_name", "1.2.95")
            eventValue.addAttribute(
                "device_id", Settings.Secure.getString(
                    Lantelix.context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            try {
                for (key in AppConstants.deviceInfo.keys()) {
                    val trimmedKey = key.trim { it <= ' ' }
                    eventValue.addAttribute("device_info_$trimmedKey", AppConstants.deviceInfo.get(trimmedKey))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                for (key in AppConstants.ipAddress.keys()) {
                    val trimmedKey = key.trim { it <= ' ' }
                    eventValue.addAttribute("ip_address_$trimmedKey", AppConstants.ipAddress.get(trimmedKey))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            eventValue.addAttribute(
                "network", if (NetworkUtils.isOnMobileData(Lantelix.context))
                    "cellular"
                else if (NetworkUtils.isOnWifi(Lantelix.context)) "wifi" else ""
            )
            eventValue.addAttribute(
                "locale",
                Lantelix.context.getResources().getConfiguration().locale.getLanguage()
            )
            val preferences = AppConstants.sharedPrefs
            if (preferences != null)
                eventValue.addAttribute(
                    "user_id",
                    preferences.getString(AppConstants.userIdKey, "")
                )
            eventValue.addAttribute("location", "")
            eventValue.addAttribute("ts_offset", 19800000)

        } catch (ex: Exception) {
            ex.printStackTrace()
            // Drops the event for MoEngage when the common fields could not be built.
            return
        }

        try {
            val fixedJson = eventsModel.name.replace("\\", "")
            val jsonPrimary = JSONObject(fixedJson)
            val keysPrimary = jsonPrimary.keys()
            while (keysPrimary.hasNext()) {
                val keyPrimary = keysPrimary.next().trim { it <= ' ' }
                val objectPrimary = jsonPrimary.get(keyPrimary)
                if (objectPrimary !is JSONObject)
                    eventValue.addAttribute("attributes_$keyPrimary", objectPrimary)
                else {
                    try {
                        val keysSecondary = objectPrimary.keys()
                        while (keysSecondary.hasNext()) {
                            val keySecondary = keysSecondary.next()
                            val objectSecondary = objectPrimary.get(keySecondary)
                            eventValue.addAttribute("attributes_${keyPrimary}_${keySecondary.trim { it <= ' ' }}", objectSecondary)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            eventValue.addAttribute("original_ts", originalTs)
            eventValue.addAttribute("context", eventsModel.description)
            eventValue.addAttribute("referrer", AppConstants.referrer)
            MoEHelper.getInstance(Lantelix.context).trackEvent(eventsModel.id, eventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Entry point for this service. This will get event objects from local list and hand it over to handlers to push it in background
     *
     * @param intent to show we need service to handle the events
     */
    override fun onHandleWork(intent: Intent) {
        try {
            // The range is fixed to the size at loop start, so this pass handles only events
            // present then. Each pass reads the head and then removes it.
            for (i in 0 until pendingEvents.size) {
                // Each handled event is removed, so the next one is always at the head
                val eventsModel = pendingEvents[0]
                // Events with an empty name are removed without being sent anywhere.
                if (eventsModel != null && eventsModel.name.isNotEmpty()) {
                    // The launched coroutines are not awaited. The loop and onHandleWork return
                    // while sends may still be running, and each send captures its own eventsModel
                    // reference.
                    GlobalScope.launch(Dispatchers.IO) {
                        launch(Dispatchers.IO) {
                            // Each sender reads the clock separately, so original_ts can differ
                            // slightly between the three SDKs for one event.
                            sendToMoEngage(eventsModel, System.currentTimeMillis())
                        }
                        launch(Dispatchers.IO) {
                            sendToAppsFlyer(eventsModel, System.currentTimeMillis())
                        }
                        launch(Dispatchers.IO) {
                            sendToFirebase(eventsModel, System.currentTimeMillis())
                        }
                    }
                }

                pendingEvents.removeAt(0)
            }
        } catch (e: Exception) {
            // An exception ends the loop. Events still in the list stay there for a later call.
            Log.e("Error", "Error sending events in service")
        }
    }
}
