package com.caldato.baseapp.social;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * One social network account. It covers login data, lifecycle, user queries and login listeners.
 * SessionStore persists only the access token, expiry and user id. The OAuth token and verifier
 * are kept in memory only.
 */
public interface Social {

	////////////////////////////////////////////////////////////////////////////////////////
	// Login data
	////////////////////////////////////////////////////////////////////////////////////////

	public static final String TOKEN = "access_token";
	/**
	 * These names are read from the login redirect parameters in LoginActivity and from intent
	 * extras in SessionStore.save. Both sides must use the same keys.
	 */
	public static final String EXPIRES = "expires_in";
	public static final String CURRENT_USER_KEY = "user_id";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_VERIFIER = "oauth_verifier";

	public void setAccessToken(String token);

	public String getAccessToken();

	/**
	 * Absolute expiry value, as stored by SessionStore. restore passes 0 when nothing was saved.
	 */
	public void setAccessExpires(long expires);

	/**
	 * Takes the raw expires_in string from the login redirect, as copied by SessionStore.save.
	 */
	public void setAccessExpiresIn(String expiresIn);

	public long getAccessExpires();

	public void setCurrentUserId(String id);

	public String getCurrentUserId();

	public void setOAuthToken(String oAuthToken);

	public void setOauthVerifier(String oauthVerifier);

	public String getOAuthToken();

	public String getOAuthVerifier();

	////////////////////////////////////////////////////////////////////////////////////////
	// Life cycle
	////////////////////////////////////////////////////////////////////////////////////////

	public boolean isSessionValid();

	public void login(Context context) throws Exception;

	public void logout(Context context);

	////////////////////////////////////////////////////////////////////////////////////////
	// Social methods
	////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns information about a geven user. If you need get information about
	 * current authorized user, you can recive ID from social.getCurrentUserId()
	 * 
	 * @param userId
	 *            an user id
	 * @return a User object
	 * @throws Exception
	 *             if you got an user error or internet connection and etc.
	 */
	public User getUserInfo(String userId) throws Exception;

	/**
	 * Download a user photo to external storage
	 * 
	 * @param user
	 *            a user object
	 * @return a path to file
	 * @throws Exception
	 *             if you got an user error or internet connection and etc.
	 */
	public String getUserPhotoFilePath(User user, String externalStoragePath) throws Exception;

	/**
	 * Download image from social and make Bitmap
	 * 
	 * @param user
	 *            a user object
	 * @return a Bitmap object
	 * @throws Exception
	 *             if you got an user error or internet connection and etc.
	 */
	public Bitmap getUserPhoto(User user) throws Exception;

	/**
	 * Returns a user friends
	 * 
	 * @param userId
	 *            a user id
	 * @return a list of users
	 * @throws Exception
	 *             if you got an user error or internet connection and etc.
	 */
	public List<User> getUserFriends(String userId) throws Exception;

	////////////////////////////////////////////////////////////////////////////////////////
	// Social listeners
	////////////////////////////////////////////////////////////////////////////////////////

	public void addLoginListener(SocialLoginListener socialLoginListener);

	public void removeLoginListener(SocialLoginListener socialLoginListener);

	public List<SocialLoginListener> getLoginListeners();

	/**
	 * Called by SessionStore.notifyUserLogIn on the main thread. onUserLoggedIn is called only
	 * after the session was committed and is valid.
	 */
	public void onUserLoggedIn();

	public void onUserLoginError();

	public void onUserLoginCancel();

}
