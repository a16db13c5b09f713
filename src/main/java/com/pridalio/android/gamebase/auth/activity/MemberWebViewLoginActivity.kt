package com.pridalio.android.gamebase.auth.activity

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import com.pridalio.android.gamebase.auth.WebViewAuthProvider
import com.pridalio.android.gamebase.ui.LoadingView

/**
 * Shows a provider's sign-in page (EXTRA_URL) with a close button and, while the page loads, the
 * loading view. When the page goes to the return address (EXTRA_RETURN_URL), the screen finishes
 * and hands that address to the WebViewAuthProvider login that opened it (EXTRA_REQUEST_ID); the
 * close button or back finishes it and hands on null, a cancel.
 */
abstract class MemberWebViewLoginActivity : Activity() {
    lateinit var webView: WebView
        private set
    lateinit var closeButton: ImageButton
        private set
    lateinit var loadingView: LoadingView
        private set

    abstract fun getCloseButtonIcon(): Int

    abstract fun createLoadingView(): LoadingView

    /**
     * Called once the views are in place, for a subclass to add or change views.
     */
    protected open fun setupViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = LoginWebViewClient()
        root.addView(webView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        closeButton = ImageButton(this)
        closeButton.setImageResource(getCloseButtonIcon())
        closeButton.background = null
        closeButton.setOnClickListener { finishLogin(null) }
        root.addView(closeButton, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))

        loadingView = createLoadingView()
        loadingView.attachTo(root)
        setContentView(root)
        setupViews()

        loadingView.show()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishLogin(null)
    }

    private fun finishLogin(returnedUrl: String?) {
        if (isFinishing) {
            return
        }
        finish()
        WebViewAuthProvider.onLoginFinished(intent.getIntExtra(EXTRA_REQUEST_ID, 0), returnedUrl)
    }

    private fun isReturnUrl(url: String): Boolean {
        val returnUrl = intent.getStringExtra(EXTRA_RETURN_URL)
        return returnUrl != null && withoutQuery(url) == withoutQuery(returnUrl)
    }

    private fun withoutQuery(url: String): String {
        return Uri.parse(url).buildUpon().clearQuery().fragment(null).build().toString()
    }

    private inner class LoginWebViewClient : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (isReturnUrl(url)) {
                finishLogin(url)
                return true
            }
            return false
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            loadingView.show()
        }

        override fun onPageFinished(view: WebView, url: String) {
            loadingView.hide()
        }
    }

    companion object {
        const val EXTRA_URL = "gamebase.webViewLogin.url"
        const val EXTRA_RETURN_URL = "gamebase.webViewLogin.returnUrl"
        const val EXTRA_REQUEST_ID = "gamebase.webViewLogin.requestId"
    }
}
