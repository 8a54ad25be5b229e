/*
 * Glide finds this module through @GlideModule and calls registerComponents once while it sets
 * itself up. The one registration lets a ProtectedResourceRequest be loaded as an InputStream.
 */
package com.soldelio.lib.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * The app's Glide setup: protected files (maps, icons) are fetched through the API.
 */
@GlideModule
class SoldelioGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places this loader after any already registered for the same model and data
        // types.
        registry.append(ProtectedResourceRequest::class.java, InputStream::class.java, ProtectedResourceModelLoader.Factory())
    }
}
