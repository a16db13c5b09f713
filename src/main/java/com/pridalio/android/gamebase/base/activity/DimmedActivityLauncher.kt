/*
 * Shows a target activity over a tinted backdrop by launching GamebaseDimmedActivity instead of
 * the target itself. The target class, dim colour, request code and the caller's system UI flags
 * all travel as intent extras. The caller's onActivityResult receives the relayed result under the
 * fixed private request code, not under the requestCode argument.
 */
package com.pridalio.android.gamebase.base.activity

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle

private const val REQUEST_CODE_GAMEBASE_ACTIVITY = 141

const val SYSTEM_UI_VISIBILITY_EXTRA = "parentActivitySystemUiVisibility"
const val KEEP_ALIVE_EXTRA = "keepActivityAlive"

fun Activity.startActivityForResultWithDimmed(
    targetActivity: Class<*>,
    dimmedColor: Int = Color.parseColor("#80000000"),
    extra: Bundle?,
    requestCode: Int
) {
    val newIntent = Intent(this, GamebaseDimmedActivity::class.java)

    // 호출한 Activity의 SystemUI Visibility를 파라미터로 전달한다.
    newIntent.putExtra(SYSTEM_UI_VISIBILITY_EXTRA, window.decorView.systemUiVisibility)
    newIntent.putExtra("activityAfterDimmed", targetActivity)
    newIntent.putExtra("dimmedColor", dimmedColor)
    newIntent.putExtra("requestCodeAfterDimmed", requestCode)
    if (extra != null) {
        // Caller extras are merged after the fixed keys. A bundle containing, say, "dimmedColor"
        // therefore overrides the colour set above.
        newIntent.putExtras(extra)
    }

    // Scene transitions exist only from API 21. They pair with the Fade transitions the dimmed
    // activity installs on the same API levels.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        runOnUiThread {
            startActivityForResult(newIntent, REQUEST_CODE_GAMEBASE_ACTIVITY,
                ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
        }
    } else {
        startActivityForResult(newIntent, REQUEST_CODE_GAMEBASE_ACTIVITY)
    }
}
