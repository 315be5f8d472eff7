/*
 * Runs one HTTP call on an AsyncTask through a single HttpClient that all instances share.
 * asyncTask dispatches on the HTTPType and calls doIt, which does three things off the UI thread.
 * It lets the DataTransferType set headers and read the body, then calls listener.parseResponse.
 * It returns status, parsed result and raw body. postTaskUI then routes that triple on the UI
 * thread. A parsed result goes to onResponse, a null parse to onErrorResponse, and an exception
 * from the call to onError.
 */
package com.caldato.baseapp.http;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HTTPAsyncTask extends MyAsyncTask<Object[]> {

	private static final String TAG = "HTTPAsyncTask";
	private HTTPTaskListener listener;
	/**
	 * A static client, so every task shares one connection pool and cookie store.
	 */
	private static HttpClient httpclient;
	private String url;
	private String postData;

	private HTTPType type;
	private DataTransferType dataTransferType;

	public enum HTTPType {
		GET, POST, PUT, DELETE
	};

	private Exception error;

	static {

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpClientParams.setCookiePolicy(params, "rfc2109");

		// The pool allows at most 5 connections in total and 5 per host route;
		// ConnManagerParams.setTimeout waits up to 5000 ms for a free pooled connection.
		ConnManagerParams.setMaxTotalConnections(params, 5);
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(5));
		ConnManagerParams.setTimeout(params, 5000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets on port 80 and TLS sockets on 443 are the only schemes registered, so URLs
		// with other schemes cannot be executed.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		httpclient = new DefaultHttpClient(cm, params);

	}

	/**
	 * postData may be null; only POST and PUT send it as a body.
	 */
	public HTTPAsyncTask(HTTPTaskListener listener, String url, String postData,
			HTTPType type, DataTransferType dataTransferType) {
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.postData = postData;
		this.dataTransferType = dataTransferType;
	}

	@Override
	protected void preTaskUI() {
	}

	@Override
	protected Object[] asyncTask() {
		try {
			switch (type) {
			case GET:
				return doGet();
			case POST:
				return doPost();
			case PUT:
				return doPut();
			case DELETE:
				return doDelete();
			default:
				return doGet();
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			error = e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error = e;
		} catch (IOException e) {
			e.printStackTrace();
			error = e;
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
		}
		return null;
	}

	private Object[] doPost() throws IOException {
		int query = url.indexOf('?');
		if (postData == null && query >= 0) {
			// the parameters (passwords, tokens) go in the form body, not in the URL that logs record
			postData = url.substring(query + 1);
			url = url.substring(0, query);
		}
		HttpPost httppost = new HttpPost(url);

		if (postData != null) {
			StringEntity entity = new StringEntity(postData, HTTP.UTF_8);
			httppost.setEntity(entity);
		}
		return doIt(httppost);
	}

	private Object[] doGet() throws IOException {
		HttpGet httpget = new HttpGet(url);
		return doIt(httpget);

	}

	/**
	 * PUT leaves the URL as given and never moves its query into the body.
	 */
	private Object[] doPut() throws IOException {
		HttpPut httpput = new HttpPut(url);
		if (postData != null) {
			StringEntity entity = new StringEntity(postData, HTTP.UTF_8);
			httpput.setEntity(entity);
		}
		return doIt(httpput);
	}

	private Object[] doDelete() throws IOException {
		HttpDelete httpdelete = new HttpDelete(url);
		return doIt(httpdelete);
	}

	/**
	 * The headers are set before execute, and the body is read before the status code, so
	 * prepareResponse fully reads the entity.
	 */
	private Object[] doIt(HttpRequestBase request) throws IOException {

		dataTransferType.prepareRequest(request);

		Log.d(TAG, "URL " + request.getURI());
		HttpResponse response = httpclient.execute(request);
		final String result = dataTransferType.prepareResponse(response);
		String statusCode = String.valueOf(response
				.getStatusLine().getStatusCode());
		// parseResponse runs here on the background thread, so listener implementations must not
		// touch UI in it.
		Object r = listener.parseResponse(statusCode, result);
		return new Object[] { statusCode, r, result};
	}

	@Override
	protected void postTaskUI(Object[] object) {

		if (object != null) {
			String statusCode = (String) object[0];
			Object result = object[1];
			String responseResult = (String) object[2];
			if (result!=null) {
				listener.onResponse(result);
			} else {
				listener.onErrorResponse(statusCode, responseResult);
			}
		} else {
			listener.onError(error);
		}

	}

}
