/*
 * Acts as a full-screen dim layer between a caller and a target activity. onCreate copies the
 * caller's system UI flags and dim colour onto this window, then starts the target with its own
 * extras and the requested code. onActivityResult relays each matching result to the caller with
 * setResult. It then either finishes or, when the result sets KEEP_ALIVE_EXTRA to true, starts the
 * target again. pendingRequestCode links the launch to its result.
 */
package com.pridalio.android.gamebase.base.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.ViewGroup
import android.view.Window
import com.pridalio.android.gamebase.base.R
import com.pridalio.android.gamebase.base.log.Logger

class GamebaseDimmedActivity : Activity() {

    /**
     * Stays -1 until a target is started; results arriving with any other request code are
     * ignored.
     */
    private var pendingRequestCode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 21) {
            // requestFeature has to run before setContentView, or the framework throws. That is
            // why transitions are set up before super.onCreate and the layout.
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            window.enterTransition = Fade()
            window.exitTransition = Fade()
        }

        Logger.d("GamebaseDimmedActivity", "GamebaseDimmedActivity.onCreate()")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dimmed_fullscreen)
        val extras = intent.extras
        if (extras == null) {
            finish()
        } else {
            // SystemUI Visibility 설정
            if (extras.containsKey(SYSTEM_UI_VISIBILITY_EXTRA) &&
                Build.VERSION.SDK_INT >= 16
            ) {
                // A missing or non-Int extra makes the cast throw. The exception is swallowed and
                // this window keeps its own flags.
                try {
                    val decorView = window.decorView
                    val systemUiVisibility = decorView.systemUiVisibility
                    val parentActivitySystemUiVisibility =
                        extras.get(SYSTEM_UI_VISIBILITY_EXTRA) as Int
                    // Joins the caller's flags with this window's current flags.
                    decorView.systemUiVisibility = systemUiVisibility or parentActivitySystemUiVisibility
                } catch (e: Exception) {
                    // ignore
                }
            }

            // Dimed 색상 변경
            if (extras.containsKey("dimmedColor")) {
                val container = findViewById<ViewGroup>(R.id.activity_dimmed_fullscreen)
                // The cast assumes the colour was stored as an Int, as the launcher does; a
                // missing container view is skipped.
                container?.setBackgroundColor(extras.get("dimmedColor") as Int)
            }

            // Dimed Activity가 시작될 때 实行할 Activity 시작
            if (extras.containsKey("activityAfterDimmed") &&
                extras.containsKey("requestCodeAfterDimmed")
            ) {
                pendingRequestCode = extras.getInt("requestCodeAfterDimmed")
                val cls = extras.get("activityAfterDimmed") as Class<*>
                val startActivityIntent = Intent(this, cls)
                // All extras, including the dim keys and the class itself, are forwarded to the
                // target.
                startActivityIntent.putExtras(extras)
                startActivityForResult(startActivityIntent, pendingRequestCode)
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == pendingRequestCode) {
            // The result is set before the keep-alive decision, so whenever this activity
            // finishes, the caller gets the latest result.
            setResult(resultCode, data)
            val keepGamebaseDimmedActivity = data?.getBooleanExtra(KEEP_ALIVE_EXTRA, false)
            if (keepGamebaseDimmedActivity == true) {
                // Reread from the launch intent, whose key already passed the containsKey check in
                // onCreate.
                pendingRequestCode = intent.getIntExtra("requestCodeAfterDimmed", 0)

                val cls = intent.extras?.get("activityAfterDimmed") as Class<*>
                val startActivityIntent = Intent(this, cls)
                intent.extras?.let { startActivityIntent.putExtras(it) }
                // Result extras are added after the launch extras and override matching keys. This
                // includes the keep-alive flag itself, which the new target instance therefore
                // also sees.
                data?.extras?.let { startActivityIntent.putExtras(it) }
                startActivityForResult(startActivityIntent, pendingRequestCode)
            } else {
                // Finishing returns control to the caller, which receives the result stored above.
                finish()
            }
        }
    }

    fun noop() {
    }
}
