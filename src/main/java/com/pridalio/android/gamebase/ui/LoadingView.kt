package com.pridalio.android.gamebase.ui

import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The indicator a screen shows while it loads: an ImageView, centred in its parent, that plays the
 * animation-list getAnimationResId().
 */
abstract class LoadingView {
    var view: ImageView? = null
        private set

    abstract fun getAnimationResId(): Int

    /**
     * Adds the (hidden) indicator to the parent.
     */
    fun attachTo(parent: FrameLayout) {
        val imageView = ImageView(parent.context)
        imageView.setImageResource(getAnimationResId())
        imageView.visibility = View.GONE
        parent.addView(imageView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        view = imageView
    }

    fun show() {
        view?.visibility = View.VISIBLE
        (view?.drawable as? AnimationDrawable)?.start()
    }

    fun hide() {
        (view?.drawable as? AnimationDrawable)?.stop()
        view?.visibility = View.GONE
    }
}
