/*
 * Contract for running an IRequest. synExecute blocks and returns the filled IResponse, while
 * asynExecute reports either the response or a ResponseException through an AsynListener.
 */
package com.quameren.icdr.core.common.http;

import com.quameren.icdr.core.common.http.exception.RequestException;
import com.quameren.icdr.core.common.http.exception.ResponseException;
import com.quameren.icdr.core.common.http.request.IRequest;
import com.quameren.icdr.core.common.http.response.IResponse;

public interface INetwork {

	public interface AsynListener {
		public void onResponse(IResponse response);

		public void onErrorResponse(ResponseException e);
	}

	public IResponse synExecute(IRequest request) throws RequestException, ResponseException;

	public void asynExecute(IRequest request, AsynListener listener) throws RequestException;
}
