/*
 * Converts push data between the CynoVio push library and Gamebase types in both directions.
 * Messages and actions are serialized to JSON text that the Gamebase from factories parse, while
 * agreements and token info are built by direct constructor calls. Notification options turn
 * resource names into ids for the library and ids back into names for Gamebase, both through
 * ResourceUtil.
 */
package com.pridalio.android.gamebase.push

import android.content.Context

import com.cynovio.android.push.CynoVioPushAgreement
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.CynoVioNotification
import com.cynovio.android.push.notification.CynoVioNotificationOptions
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ResourceUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage

import org.json.JSONObject

/**
 * Builds a JSON object with the id, the title and body when present, and the extras, then passes
 * its text to PushMessage.from.
 */
fun CynoVioPushMessage.toPushMessage(extraField: Map<String, Any> = mapOf()): PushMessage {
    // Map plus lets extraField win on duplicate keys: extras {a=1} with extraField {a=2} yields
    // {a=2}. The local name shadows the message's own extras property.
    val extras = extras + extraField

    val jsonObject = JSONObject()
    jsonObject.put("id", messageId)

    title?.let {
        jsonObject.put("title", title)
    }

    body?.let {
        jsonObject.put("body", body)
    }

    // Extras are stored as a JSON string, not as a nested object.
    jsonObject.put("extras", JsonUtil.toJSONString(extras))

    return PushMessage.from(jsonObject.toString())
}

/**
 * The action type is stored as its toString text, and the message is nested as a JSON object
 * parsed from the converted message's string form.
 */
fun com.cynovio.android.push.listener.PushAction.toPushAction(): PushAction {
    val jsonObject = JSONObject()

    jsonObject.put("actionType", actionType.toString())

    message.toPushMessage()?.let {
        jsonObject.put("message", JSONObject(it.toString()))
    }

    userText?.let {
        jsonObject.put("userText", userText)
    }

    return PushAction.from(jsonObject.toString())
}

fun CynoVioPushAgreement.toGamebasePushAgreement(): GamebasePushAgreement {
    return GamebasePushAgreement(
        allowNotifications(),
        allowAdvertisements(),
        allowNightAdvertisements()
    )
}

fun TokenInfo.toGamebasePushTokenInfo(): GamebasePushTokenInfo {
    return GamebasePushTokenInfo(
        pushType,
        token,
        userId,
        country,
        timeZone,
        activatedDateTime.toString(),
        language,
        agreement.toGamebasePushAgreement()
    )
}

private fun getResourceEntryName(resourceId: Int, context: Context): String? {
    return ResourceUtil.getResourceEntryName(context, resourceId)
}

fun GamebaseNotificationOptions.toCynoVioNotificationOptions(context: Context): CynoVioNotificationOptions {
    // Starts from the library's stored default options, or fresh defaults when none exist, so any
    // setting not changed here keeps that value.
    val result = (CynoVioNotification.getDefaultOptions(context) ?: CynoVioNotificationOptions.newDefaultOptions()).buildUpon()
        .enableForeground(isForegroundEnabled)
        .enableBadge(isBadgeEnabled)
        .setPriority(priority)

    if (!smallIconName.isNullOrEmpty()) {
        val smallIconId = getResourceId(smallIconName, context, "drawable")
        // An id of 0 means the name did not resolve, so the icon from the defaults stays.
        if (smallIconId != 0) {
            result.setSmallIcon(smallIconId)
        }
    }

    if (!soundFileName.isNullOrEmpty()) {
        val soundFileId = getResourceId(soundFileName, context, "raw")

        if (soundFileId != 0) {
            result.setSound(context, soundFileId)
        }
    }

    return result.build()
}

/**
 * Any failure, including a null name reaching the non-null assertion, gives 0, which the callers
 * treat as unresolved.
 */
private fun getResourceId(resourceName: String?, context: Context, resourceType: String): Int {
    return try {
        ResourceUtil.getResourceId(context, resourceName!!, resourceType)
    } catch (ignore: Exception) {
        0
    }
}

fun CynoVioNotificationOptions.toGamebaseNotificationOptions(context: Context): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions
        .newBuilder()
        .enableForeground(isForegroundEnabled)
        .enableBadge(isBadgeEnabled)
        .setPriority(priority)

    // A name is set only when the id maps back to an entry name; otherwise the builder keeps its
    // own default.
    getResourceEntryName(smallIcon, context)?.let {
        builder.setSmallIconName(it)
    }

    // The sound uri path holds the raw resource id
    sound?.path?.replace("/", "")?.toInt()?.let {
        // For example, the path "/123" becomes 123, and the entry name of resource id 123 becomes
        // the sound file name.
        getResourceEntryName(it, context)?.let {
            builder.setSoundFileName(it)
        }
    }

    return builder.build()
}
