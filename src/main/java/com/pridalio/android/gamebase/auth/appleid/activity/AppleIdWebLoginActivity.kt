/*
 * Apple ID variant of the member web-view login screen. It supplies its own close-button drawable
 * and loading indicator, and its setupViews override adds nothing to the screen.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.auth.appleid.loading.AppleIdLoadingIndicator

class AppleIdWebLoginActivity : MemberWebViewLoginActivity() {

    override fun getCloseButtonIcon(): Int {
        return R.drawable.appleid_login_close_button
    }

    override fun createLoadingView(): AppleIdLoadingIndicator {
        return AppleIdLoadingIndicator()
    }

    override fun setupViews() {
    }
}
