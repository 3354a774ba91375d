package com.dalsanex.hcnxbase;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * The SDK's HTTP request: kevinsawicki's HttpRequest under the SDK's name. Only the static
 * factories are redeclared, so that they build an HNHttpRequest; every other member (ok, code,
 * body, stream, header, form, timeouts, ...) is the library's own.
 */
public class HNHttpRequest extends HttpRequest {

    public HNHttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    public static HNHttpRequest get(CharSequence url) throws HttpRequestException {
        return new HNHttpRequest(url, METHOD_GET);
    }

    /**
     * Appends the name/value pairs of params to baseUrl as a query string and, if encode is true,
     * encodes the whole URL, as HttpRequest.get(CharSequence, boolean, Object...) does.
     */
    public static HNHttpRequest get(CharSequence baseUrl, boolean encode, Object... params) {
        String url = append(baseUrl, params);
        if (encode) {
            url = encode(url);
        }
        return get(url);
    }

    public static HNHttpRequest post(CharSequence url) throws HttpRequestException {
        return new HNHttpRequest(url, METHOD_POST);
    }
}
