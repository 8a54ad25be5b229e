/*
 * Function object that shows the target ImageView and starts a Glide load of the URL into it,
 * returning Glide's view target.
 */
package com.soldelio.ui

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.ViewTarget
import com.soldelio.lib.glide.GlideApp

@SuppressLint("CheckResult")
private class NewsImageLoader(private val activity: MainActivity) : (String, ImageView) -> ViewTarget<ImageView, Drawable> {

    override fun invoke(url: String, imageView: ImageView): ViewTarget<ImageView, Drawable> {
        // The view is made visible before the load is queued, so it shows even while the image is
        // pending.
        imageView.visibility = View.VISIBLE
        return GlideApp.with(activity).load(url).into(imageView)
    }

}
