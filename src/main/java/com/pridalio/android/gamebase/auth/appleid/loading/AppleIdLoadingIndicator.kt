/*
 * Loading view for the Apple ID login screen that plays the Apple ID loading animation drawable.
 */
package com.pridalio.android.gamebase.auth.appleid.loading

import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.ui.LoadingView

class AppleIdLoadingIndicator : LoadingView() {
    override fun getAnimationResId(): Int {
        return R.drawable.gamebase_appleid_loading_animation
    }
}
