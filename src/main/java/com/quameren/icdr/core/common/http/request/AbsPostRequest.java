/*
 * POST base over AbsGetRequest: the method becomes POST, with overridable defaults of no
 * encryption, no stream hook, no progress listener and no gzip.
 */
package com.quameren.icdr.core.common.http.request;

import com.quameren.icdr.core.common.http.listener.HttpProgressListener;
import com.quameren.icdr.core.common.http.listener.HttpStreamListener;

import org.apache.http.protocol.HTTP;

public abstract class AbsPostRequest extends AbsGetRequest {

    public AbsPostRequest() {
        super();
        // isRequestZip is read once, during construction and before subclass fields are
        // initialised, so an override must not rely on them; a later change adds no header.
        if (isRequestZip()) {
            mapHeader.put(HTTP.CONTENT_ENCODING, "gzip");
        }
    }

    public int requestMethod() {
        return Method.POST;
    }

    public boolean isEncrypt() {
        return false;
    }

    public HttpStreamListener getEncryptStreamListener() {
        return null;
    }

    public HttpProgressListener getProgressListener() {
        return null;
    }

    public boolean isRequestZip() {
        return false;
    }
}
