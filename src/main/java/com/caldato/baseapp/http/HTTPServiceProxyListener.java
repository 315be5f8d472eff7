/*
 * Callbacks an HTTPServiceProxy sends its listener: start, progress, a response, an error object,
 * or an exception.
 */
package com.caldato.baseapp.http;

public interface HTTPServiceProxyListener {
	public void onStartService(HTTPServiceProxy sender, boolean firstStart);
	public void onInProgress(HTTPServiceProxy sender);
	public void onResponse(HTTPServiceProxy sender, Object response);
	public void onError(HTTPServiceProxy sender, Object error);
	public void onSystemError(HTTPServiceProxy sender, Exception ex);
}
