package com.dalsanex.rougefm;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type that GlideRequests stores (normally written by Glide's annotation
 * processor). It adds nothing to RequestOptions.
 */
public final class GlideOptions extends RequestOptions {

    public GlideOptions() {
    }
}
