/*
 * Typed request manager for Glide: every builder it hands out is a GlideRequest, and any default
 * options stored through it end up as GlideOptions. The as() override is where builders are
 * created. The asX, download and load overrides only narrow the base-class result by casting, so
 * those casts hold only while the base class builds its requests through as(). Methods that return
 * the manager itself cast back to GlideRequests so chained calls keep this type.
 */
package com.dalsanex.rougefm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * Holds no state of its own; all four collaborators go straight to the base manager.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GlideOptions are stored as given; any other RequestOptions are
        // applied onto a fresh GlideOptions first, so the stored defaults are GlideOptions on both
        // branches.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // The set of options to apply to images.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Builds each typed request bound to this manager and its context, which is what lets the
        // casts in the methods below succeed.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // Narrowing cast only: the base method gets its builder from as(Bitmap.class), so the
        // object is already a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        // The base method goes through downloadOnly, so the same as()-built type comes back with
        // the model loaded.
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        // Returns this manager, cast so chained calls keep the GlideRequests type.
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        // Each load overload starts from asDrawable, so every one yields a Drawable request
        // carrying the given model.
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Adds the given options on top of the current defaults and returns this manager for
        // chaining.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        // Replaces the defaults; the base method stores them through setRequestOptions above,
        // where they become GlideOptions.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }
}
