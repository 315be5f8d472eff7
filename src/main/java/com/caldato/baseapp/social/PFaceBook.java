/*
 * Keeps one Facebook session (access token, expiry, user id and OAuth token and verifier) and
 * calls the Graph API with plain HttpURLConnection requests. login only opens LoginActivity on the
 * OAuth dialog URL. The result comes back in through the setters and the onUserLoggedIn,
 * onUserLoginError and onUserLoginCancel methods, which relay it to the registered listeners.
 * isSessionValid combines the token with its expiry, where an expiry of 0 means it never runs out.
 * logout wipes the fields, the SessionStore copy and every WebView cookie. Graph calls read their
 * body through readGraphResponse, which turns a Graph error object into an exception.
 */
package com.caldato.baseapp.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.caldato.baseapp.social.activity.LoginActivity;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Facebook session and Graph API calls, without the Facebook SDK. Login goes
 * through the OAuth dialog shown in LoginActivity.
 * 
 */
public class PFaceBook implements Social {

	private static final String TAG = PFaceBook.class.getSimpleName();
	/**
	 * Sent as LoginActivity.EXTRA_SOCIAL so the login screen knows which network's dialog it
	 * shows.
	 */
	public static final int SOCIAL_FACEBOOK = 100;
	private static final String OAUTH_DIALOG_URL = "https://m.facebook.com/dialog/oauth";
	private static final String GRAPH_URL = "https://graph.facebook.com/";
	/**
	 * Appended as is to the dialog URL as the comma-separated scope.
	 */
	private static final String PERMISSIONS = "email,public_profile,publish_actions";
	/**
	 * Fields requested from the Graph API; getUserInfo reads exactly these keys back.
	 */
	private static final String USER_FIELDS = "id,name,first_name,last_name,email";

	private String _appId;
	private String _accessToken;
	/**
	 * Epoch milliseconds; 0 means no expiry, as isSessionValid reads it.
	 */
	private long _accessExpires;
	private String _currentUserId;
	private String _oAuthToken;
	private String _oAuthVerifier;
	/**
	 * A plain list, so adding one listener twice makes it get every callback twice, and remove
	 * drops one occurrence.
	 */
	private List<SocialLoginListener> _loginListeners = new ArrayList<SocialLoginListener>();

	public PFaceBook(String appId) {
		this._appId = appId;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Login data
	////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void setAccessToken(String token) {
		this._accessToken = token;
	}

	@Override
	public String getAccessToken() {
		return _accessToken;
	}

	@Override
	public void setAccessExpires(long expires) {
		this._accessExpires = expires;
	}

	/**
	 * @param expiresIn
	 *            seconds from now as sent by the OAuth redirect; "0", null or
	 *            an unreadable value mean "never expires"
	 */
	@Override
	public void setAccessExpiresIn(String expiresIn) {
		// Worked example: "3600" at time t gives t + 3,600,000 ms. "-5" gives a time already past,
		// so isSessionValid turns false at once.
		long expires = 0;
		if (expiresIn != null) {
			try {
				long seconds = Long.parseLong(expiresIn.trim());
				// Zero seconds leaves expires at 0, the "never expires" value.
				if (seconds != 0) {
					expires = System.currentTimeMillis() + seconds * 1000L;
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, "bad expires_in: " + expiresIn);
			}
		}
		this._accessExpires = expires;
	}

	@Override
	public long getAccessExpires() {
		return _accessExpires;
	}

	@Override
	public void setCurrentUserId(String id) {
		this._currentUserId = id;
	}

	@Override
	public String getCurrentUserId() {
		return _currentUserId;
	}

	@Override
	public void setOAuthToken(String oAuthToken) {
		this._oAuthToken = oAuthToken;
	}

	@Override
	public void setOauthVerifier(String oauthVerifier) {
		this._oAuthVerifier = oauthVerifier;
	}

	@Override
	public String getOAuthToken() {
		return _oAuthToken;
	}

	@Override
	public String getOAuthVerifier() {
		return _oAuthVerifier;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Life cycle
	////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isSessionValid() {
		// With _accessExpires 0 any non-null token is valid. Otherwise the current time must still
		// be before the stored expiry.
		return _accessToken != null && (_accessExpires == 0 || System.currentTimeMillis() < _accessExpires);
	}

	/**
	 * Opens the Facebook OAuth dialog. The result comes later through the login
	 * listeners (LoginActivity calls SessionStore.notifyUserLogIn).
	 */
	@Override
	public void login(Context context) throws Exception {
		CookieSyncManager.createInstance(context);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(LoginActivity.EXTRA_SOCIAL, SOCIAL_FACEBOOK);
		intent.putExtra(LoginActivity.EXTRA_URL, OAUTH_DIALOG_URL + "?client_id=" + _appId
				+ "&redirect_uri=fbconnect://success&type=user_agent&display=touch&scope=" + PERMISSIONS);
		context.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void logout(Context context) {
		// The in-memory fields are cleared first, then the stored session, then the cookies. The
		// last step removes cookies for every site the app's WebViews hold, so the next dialog
		// starts without the old web login.
		_accessToken = null;
		_accessExpires = 0;
		_currentUserId = null;
		_oAuthToken = null;
		_oAuthVerifier = null;
		SessionStore.clear(this, context);
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Social methods
	////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public User getUserInfo(String userId) throws Exception {
		// A null userId asks for the user the access token belongs to.
		String id = userId != null ? userId : "me";
		// The id and the token are URL-encoded. A null _accessToken makes URLEncoder.encode throw,
		// so a token is required.
		HttpURLConnection connection = (HttpURLConnection) new URL(GRAPH_URL + URLEncoder.encode(id, "UTF-8")
				+ "?fields=" + USER_FIELDS + "&access_token=" + URLEncoder.encode(_accessToken, "UTF-8"))
				.openConnection();
		try {
			JSONObject json = readGraphResponse(connection);
			User user = new User();
			// Only "id" is mandatory, since getString throws when it is missing. The other fields
			// fall back to null.
			user.setUid(json.getString("id"));
			user.setFullName(json.optString("name", null));
			user.setFirstName(json.optString("first_name", null));
			user.setLastName(json.optString("last_name", null));
			user.setMail(json.optString("email", null));
			// The photo URL is built from the id rather than read from the response, and
			// getUserPhoto downloads from it.
			user.setPhotoUrl(GRAPH_URL + user.getUid() + "/picture?type=large");
			return user;
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public String getUserPhotoFilePath(User user, String externalStoragePath) throws Exception {
		throw new UnsupportedOperationException("getUserPhotoFilePath is not used by the app");
	}

	@Override
	public Bitmap getUserPhoto(User user) throws Exception {
		// BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so
		// callers can get null without an exception.
		HttpURLConnection connection = (HttpURLConnection) new URL(user.getPhotoUrl()).openConnection();
		try {
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public List<User> getUserFriends(String userId) throws Exception {
		throw new UnsupportedOperationException("getUserFriends is not used by the app");
	}

	/**
	 * Reads a Graph API JSON response
	 * 
	 * @throws Exception
	 *             if the response is a Graph "error" object
	 */
	static JSONObject readGraphResponse(HttpURLConnection connection) throws Exception {
		// For statuses of 400 and above getInputStream throws, so the error stream is read
		// instead. Graph errors arrive there as JSON.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection
				.getErrorStream();
		StringBuilder body = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, which changes nothing for JSON since raw
				// newlines only appear between tokens.
				body.append(line);
			}
		} finally {
			reader.close();
		}
		JSONObject json = new JSONObject(body.toString());
		// A Graph error object throws even when it came with a success status.
		if (json.has("error")) {
			throw new Exception("facebook error: " + json.optJSONObject("error"));
		}
		return json;
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Social listeners
	////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void addLoginListener(SocialLoginListener socialLoginListener) {
		_loginListeners.add(socialLoginListener);
	}

	@Override
	public void removeLoginListener(SocialLoginListener socialLoginListener) {
		_loginListeners.remove(socialLoginListener);
	}

	@Override
	public List<SocialLoginListener> getLoginListeners() {
		return _loginListeners;
	}

	@Override
	public void onUserLoggedIn() {
		// listeners remove themselves from inside the callback, so iterate over a copy
		for (SocialLoginListener listener : new ArrayList<SocialLoginListener>(_loginListeners)) {
			listener.userLoggedIn();
		}
	}

	@Override
	public void onUserLoginError() {
		// Iterates over a copy, as in onUserLoggedIn, so a listener may remove itself during the
		// call.
		for (SocialLoginListener listener : new ArrayList<SocialLoginListener>(_loginListeners)) {
			listener.userLoginError();
		}
	}

	@Override
	public void onUserLoginCancel() {
		for (SocialLoginListener listener : new ArrayList<SocialLoginListener>(_loginListeners)) {
			listener.userLoginCancel();
		}
	}

}
