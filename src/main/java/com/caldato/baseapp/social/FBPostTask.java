/*
 * Runs in the background and builds a form-encoded body from the given feed fields and the access
 * token from SessionStore. It POSTs the body to the Graph feed endpoint and reports success when
 * the parsed reply has an "id".
 */
package com.caldato.baseapp.social;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a link to the feed of the current Facebook user. Parameters, in order:
 * message, link, picture, name, caption, description. The result is TRUE when
 * Facebook accepted the post.
 * 
 */
public class FBPostTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = FBPostTask.class.getSimpleName();
	private static final String FEED_URL = "https://graph.facebook.com/me/feed";
	private static final String[] PARAM_NAMES = { "message", "link", "picture", "name", "caption", "description" };

	private Context _context;

	public FBPostTask(Context context) {
		this._context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// Values map by position to PARAM_NAMES: null values are skipped and anything past the
			// sixth is ignored, so ("Hi", null, "pic") gives "message=Hi&picture=pic&" before the
			// token.
			for (int i = 0; i < PARAM_NAMES.length && i < params.length; i++) {
				if (params[i] != null) {
					body.append(PARAM_NAMES[i]).append('=').append(URLEncoder.encode(params[i], "UTF-8")).append('&');
				}
			}
			body.append("access_token=").append(
					URLEncoder.encode(SessionStore.getFacebook(_context).getAccessToken(), "UTF-8"));
			// The byte array is built first because fixed-length streaming needs its exact length
			// before the stream opens.
			byte[] data = body.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(FEED_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return PFaceBook.readGraphResponse(connection).has("id");
		} catch (Exception e) {
			// Any exception is logged and reported as FALSE instead of being thrown.
			Log.e(TAG, "post to facebook feed", e);
			return Boolean.FALSE;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
