package com.caldato.baseapp.social.util;

import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class SocialUtil {

	private static final String TAG = SocialUtil.class.getSimpleName();

	/**
	 * Parse a redirect URL (fbconnect://success?...#...) and return the
	 * URL-decoded parameters of its query and fragment
	 * 
	 * @param url
	 *            a redirect url
	 * @return a bundle of parameters, empty if the url is malformed
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		try {
			URL u = new URL(url.replaceFirst("^fbconnect", "http"));
			decodeParams(u.getQuery(), values);
			decodeParams(u.getRef(), values);
		} catch (MalformedURLException e) {
			Log.e(TAG, "parseUrl " + url, e);
		}
		return values;
	}

	private static void decodeParams(String params, Bundle values) {
		if (params == null) {
			return;
		}
		for (String param : params.split("&")) {
			int index = param.indexOf('=');
			if (index > 0) {
				try {
					values.putString(URLDecoder.decode(param.substring(0, index), "UTF-8"),
							URLDecoder.decode(param.substring(index + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "decodeParams", e);
				}
			}
		}
	}

}
