package com.quameren.icdr.core.common.http.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Header and entity helpers for HttpClientNetwork and HttpClientWrapper.
 */
public class Utils {

    /**
     * Adds each entry as a request header. A null map adds nothing.
     */
    public static void addHeaderRequest(HttpUriRequest request, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Maps each requested name to the value of the first response header of that name. Names the
     * response lacks are left out; null names give an empty map.
     */
    public static Map<String, String> getHeaderResponse(HttpResponse response, List<String> names) {
        Map<String, String> result = new HashMap<String, String>();
        if (names == null) {
            return result;
        }
        for (String name : names) {
            Header header = response.getFirstHeader(name);
            if (header != null) {
                result.put(name, header.getValue());
            }
        }
        return result;
    }

    /**
     * The charset parameter of the entity's Content-Type, or "UTF-8" when there is none.
     */
    public static String getContentCharSet(HttpEntity entity) {
        String charSet = EntityUtils.getContentCharSet(entity);
        return charSet == null ? HTTP.UTF_8 : charSet;
    }

    /**
     * True when the entity's Content-Encoding names gzip.
     */
    public static boolean isUnGZipHeader(HttpEntity entity) {
        Header encoding = entity.getContentEncoding();
        if (encoding == null) {
            return false;
        }
        for (HeaderElement element : encoding.getElements()) {
            if ("gzip".equalsIgnoreCase(element.getName())) {
                return true;
            }
        }
        return false;
    }
}
