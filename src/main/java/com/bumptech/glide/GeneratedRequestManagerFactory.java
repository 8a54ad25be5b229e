/*
 * Glide's RequestManagerRetriever calls build for each lifecycle that needs a request manager. The
 * four arguments go unchanged to GlideRequests' constructor, so any RequestManager from this Glide
 * can be cast to GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.soldelio.lib.glide.GlideRequests;

/**
 * Makes Glide's request managers instances of the app's {@link GlideRequests}, as the annotation
 * processor's output does.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    return new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
