/*
 * Callbacks for HTTPAsyncTask: parseResponse runs off the UI thread; returning null there routes
 * to onErrorResponse.
 */
package com.caldato.baseapp.http;

public interface HTTPTaskListener {

	public void onResponse(final Object result);

	public void onErrorResponse(String statusCode, final String result);
	
	public void onError(final Exception error);
	
	public Object parseResponse(String statusCode, final String responseResult);

}
