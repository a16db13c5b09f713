/*
 * Checks that the app defines every string resource named in a comma-separated application
 * meta-data entry. It returns null when all names resolve, and a GamebaseException with code 5999
 * otherwise. The meta-data comes from PackageManager, and each name is looked up through
 * ResourceUtil.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ResourceUtil
import com.pridalio.android.gamebase.base.push.Pushable

object PushFcm : Pushable {
    override val adapterVersion: String
        get() = "2.43.0"

    override fun validate(context: Context): GamebaseException? {
        return try {
            val className = PushFcm::class.java.name

            // GET_META_DATA is needed for metaData to be filled in on the returned
            // ApplicationInfo.
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)

            // Every string resource listed in the meta-data must be defined
            applicationInfo.metaData?.getString("com.gamebase.sdk.push.firebase.resources_validate")?.let { targetResourceNames ->
                for (targetResourceName in targetResourceNames.split(",")) {
                    // Names are split on commas without trimming, so "a, b" looks up " b".
                    val targetResourceId = ResourceUtil.getResourceId(context, targetResourceName, "string")
                    if (!ResourceUtil.isValidResourceId(targetResourceId)) {
                        // Returns at the first undefined name, so later names are not checked.
                        return GamebaseError.newErrorWithAppendMessage(
                                className,
                                5999,
                                "While using the Push-FCM module, the '$targetResourceName' value is not defined."
                        )
                    }
                }
            }
            // Null also results when the meta-data or its key is absent, so there is nothing to
            // check.
            null
        } catch (e: Exception) {
            // Any exception, such as a failed package lookup, is wrapped with the same 5999 code.
            GamebaseException(PushFcm::class.java.name, 5999, e)
        }
    }
}
