/*
 * Holds a request body in one of two forms: bytes, either encoded from a string or JSON with a
 * named charset or passed in as is, or a file entity with a content type. getHttpEntity turns
 * whichever form is set into an Apache HttpEntity and prefers the file form.
 */
package com.quameren.icdr.core.common.http.model;

import com.quameren.icdr.core.common.http.exception.RequestException;
import com.quameren.icdr.core.common.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestContent {

    private HttpEntity httpEntity;
    private byte[] byteArray;

    public RequestContent(String str, String charSet) throws RequestException {
        LogUtils.d(str);
        try {
            // An unknown charset name surfaces as a RequestException wrapping the
            // UnsupportedEncodingException.
            byteArray = str.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            throw new RequestException(e);
        }
    }

    public RequestContent(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public RequestContent(File file, String contentType) throws RequestException {
        // The file form leaves byteArray null, so getByteArray returns null for such content.
        httpEntity = new FileEntity(file, contentType);
    }

    public RequestContent(JSONObject jsonObject, String charSet) throws RequestException {
        this(jsonObject.toString(), charSet);
    }

    public RequestContent(JSONArray jsonArray, String charSet) throws RequestException {
        this(jsonArray.toString(), charSet);
    }

    public HttpEntity getHttpEntity() {
        if (httpEntity != null) {
            return httpEntity;
        } else if (httpEntity == null && byteArray != null) {
            // A new ByteArrayEntity is built on every call; null is returned only when neither
            // form is set, as when the byte[] constructor gets null.
            return new ByteArrayEntity(byteArray);
        } else return null;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public String getString() {
        // Decodes byteArray with the platform default charset, and requires a non-file
        // constructor, since file content leaves byteArray null.
        return new String(byteArray);
    }
}
