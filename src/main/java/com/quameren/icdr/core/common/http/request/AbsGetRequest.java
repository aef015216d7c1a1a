/*
 * Base for GET requests: fixes the method to GET and the charset to UTF-8, and holds a header map
 * that subclasses fill; subclasses still supply body, URL and response handler.
 */
package com.quameren.icdr.core.common.http.request;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HTTP;

public abstract class AbsGetRequest implements IRequest {

	@Override
	public Map<String, String> getRequestHeader() {
		// Returns the map itself, not a copy, so later additions by the subclass show through.
		return mapHeader;
	}

	@Override
	public String getCharSet() {
		return HTTP.UTF_8;
	}

    @Override
    public int requestMethod() {
        return Method.GET;
    }

    protected Map<String, String> mapHeader = new HashMap<String, String>();
}
