/*
 * Apple ID login that runs in a web view, built on WebViewAuthProvider. It reports the adapter
 * version from AppleIdConstants and names AppleIdWebLoginActivity as the screen to launch. During
 * initialize, after the base setup, it fills in a missing service id from the launching info.
 */
package com.pridalio.android.gamebase.auth.appleid

import android.content.Context
import com.pridalio.android.gamebase.auth.WebViewAuthProvider
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Apple ID auth provider that logs in through a web view.
 */
class AppleIdAuthProvider : WebViewAuthProvider() {

    override fun getAdapterVersion(): String {
        return AppleIdConstants.version
    }

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        super.initialize(applicationContext, authProviderConfiguration)
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: $adapterVersion")

        // Without a configured service id, take it from the launching information.
        if (getServiceId() == null) {
            // The lookup key is built from the provider name, so a provider named foo reads
            // launching.app.idP.foo.serviceId from the launching JSON.
            val serviceId = JsonUtil.findString(
                authProviderConfiguration.getLaunchingInfo(),
                "launching.app.idP." + getProviderName() + ".serviceId"
            )
            setServiceId(serviceId)
        }
    }

    override fun getLoginActivityClass(): Class<out MemberWebViewLoginActivity> {
        return AppleIdWebLoginActivity::class.java
    }
}
