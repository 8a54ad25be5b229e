/*
 * Static entry point that casts the RequestManager from Glide.with to GlideRequests, so callers
 * get typed builders; the cast holds only when Glide was set up to create GlideRequests.
 */
package com.soldelio.lib.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API (the form Glide's annotation processor gives it for
 * {@link SoldelioGlideModule}): request managers typed as {@link GlideRequests}.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
