/*
 * Contract for one HTTP request: it supplies URL, headers, method code, charset, body content and
 * the IResponse that handles the reply.
 */
package com.quameren.icdr.core.common.http.request;

import com.quameren.icdr.core.common.http.exception.RequestException;
import com.quameren.icdr.core.common.http.model.RequestContent;
import com.quameren.icdr.core.common.http.response.IResponse;

import java.util.Map;

public interface IRequest {

    public RequestContent request() throws RequestException;

    public String getRequestUrl();

    public Map<String, String> getRequestHeader();

    public int requestMethod();

    public IResponse getResponse();

    public String getCharSet();

    /**
     * Integer codes returned by requestMethod().
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }
}
