package com.caldato.baseapp.http;

import android.content.Context;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.AppUtils;

import java.util.HashMap;

/**
 * Base class for one endpoint. Subclasses give the URL, post data and parsing, and outcomes go to
 * a single listener. Without a listener, outcomes are dropped.
 */
public abstract class HTTPServiceProxy implements HTTPTaskListener {


	private HTTPAsyncTask task;
	private HTTPAsyncTask.HTTPType type;
	private HTTPServiceProxyListener listener;
	
	private HashMap<String, String> mHeaders;

	public HTTPServiceProxy(HTTPAsyncTask.HTTPType type) {
		this.type = type;
	}
	
	/**
	 * A repeated name replaces the earlier value.
	 */
	public void addHeader(String name, String value){
		if(mHeaders==null){
			mHeaders = new HashMap<String, String>();
		}
		mHeaders.put(name, value);
	}
	
	private BaseRequest getPreparedRequest(){
		BaseRequest request = new BaseRequest();
		request.setAdditionalHeaders(mHeaders);
		return request;
	}

	protected abstract String getUrl();

	protected abstract String getPostData();

	/**
	 * URL and post data are read again on every new task, so each execute uses the current values.
	 */
	private void initTask() {
		task = new HTTPAsyncTask(this, getUrl(), getPostData(), type , getPreparedRequest());
	}

	protected abstract Object parseResponse(final String response);

	protected abstract Object parseError(final String statusCode, final String response);

	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task = null; // a cancelled task never answers: the next execute starts a new one
		}
	}

	/**
	 * Without connectivity no task starts, and the failure goes to onSystemError. While a task
	 * runs, a second call only reports onInProgress. firstStart is true only when no task existed,
	 * at first use or after cancel.
	 */
	public void execute(Context context) {
		if (AppUtils.isInternetAvailable(context)) {

			if (task == null) {
				initTask();
				task.execute();
				onStartService(true);
			} else {
				if (task.isInProgress()) {
					onInProgress();
				} else {
					initTask();
					task.execute();
					onStartService(false);
				}
			}

		} else {
			onError(new Exception(context.getResources().getString(R.string.no_connection)));
		}
	}

	public void setTaskListener(HTTPServiceProxyListener listener) {
		this.listener = listener;
	}

	public void detachTaskListener() {
		this.listener = null;
	}

	public void onStartService(boolean firstStart) {
		if (hasListener()) {
			listener.onStartService(this, firstStart);
		}
	}

	public void onInProgress() {
		if (hasListener()) {
			listener.onInProgress(this);
		}
	}

	@Override
	public void onError(Exception ex) {
		if (hasListener()) {
			listener.onSystemError(this, ex);
		}
	}

	@Override
	public Object parseResponse(String statusCode, final String result) {
		if (hasListener()) {
			if(result.length() == 0){
				return null;
			}else{
				Object resp = parseError(statusCode, result);
				if (resp != null) {
					// error response, reported later through onErrorResponse
					return null;
				}
			}
			return parseResponse(result);
		}
		return null;
	}

	@Override
	public void onResponse(Object response) {
		if (hasListener()) {
			listener.onResponse(this, response);
		}
	}

	@Override
	public void onErrorResponse(String statusCode, final String result) {
		if (hasListener()) {
			// An empty body is delivered as a success with a null response, whatever the status.
			if(result.length() == 0){
				listener.onResponse(this, null);
			}else{
				Object resp = parseError(statusCode, result);
				if (resp != null) {
					// error parsed message to ui
					listener.onError(this, resp);
				} else {
					// a success status whose body parseResponse could not read
					listener.onError(this, App.getInstance().getString(R.string.s_server_error));
				}
			}
		}
	}

	private boolean hasListener() {
		return listener != null;
	}

}
