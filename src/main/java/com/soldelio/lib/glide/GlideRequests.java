/*
 * A request manager whose requests all come out typed as GlideRequest. Glide's RequestManager
 * builds every request through as(), and asDrawable() and the load() variants go through it, so
 * the override below decides the concrete request class. That lets each narrowing override call
 * the base method and cast its result to GlideRequest. The constructor passes every argument on to
 * RequestManager unchanged.
 */
package com.soldelio.lib.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * A {@link RequestManager} whose requests are {@link GlideRequest}s.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  @NonNull
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every typed request of this manager is created here, for any resource class, so the casts in
    // the methods below hold.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @Override
  @NonNull
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Integer id) {
    return (GlideRequest<Drawable>) super.load(id);
  }

  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Object o) {
    return (GlideRequest<Drawable>) super.load(o);
  }
}
