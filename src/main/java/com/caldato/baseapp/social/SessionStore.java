package com.caldato.baseapp.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

/**
 * This class provide save, restore and clear session
 * 
 */
public class SessionStore {

	/**
	 * Keys of the "fb_session" preferences file. save writes them, restore reads them and clear
	 * removes the whole file.
	 */
	public static final String FB_SESSION_KEY = "fb_session";
	public static final String FB_ACCESS_TOKEN_KEY = "fb_access_token";
	public static final String FB_EXPIRES_KEY = "fb_expires_key";
	public static final String FB_CLIENT_ID_KEY = "fb_client_id_key";
	
	/**
	 * Created once by getFacebook, which holds the class lock, and shared by every caller.
	 */
	private static Social _facebook = null;

	/**
	 * Outcome of a login attempt reported by LoginActivity. Only SUCCESS saves anything.
	 */
	public enum Status {
		SUCCESS, ERROR, CANCEL
	}

	/**
	 * Save social session in shared preferences
	 * 
	 * @param session
	 *            a social session
	 * @param context
	 *            a context object
	 * @param user
	 *            a user data in bundle
	 * @return true if success and false if not
	 */
	public static synchronized boolean save(Social session, Context context, Intent user) throws Exception {
		// Only extras present in the intent overwrite session fields. Missing ones keep their
		// current values.
		if (user.hasExtra(Social.TOKEN)) {
			session.setAccessToken(user.getExtras().getString(Social.TOKEN));
		}
		if (user.hasExtra(Social.EXPIRES)) {
			session.setAccessExpiresIn(user.getExtras().getString(Social.EXPIRES));
		}
		if (user.hasExtra(Social.CURRENT_USER_KEY)) {
			session.setCurrentUserId(user.getExtras().getString(Social.CURRENT_USER_KEY));
		}
		if (user.hasExtra(Social.OAUTH_TOKEN)) {
			session.setOAuthToken(user.getExtras().getString(Social.OAUTH_TOKEN));			
		}
		if (user.hasExtra(Social.OAUTH_VERIFIER)) {
			session.setOauthVerifier(user.getExtras().getString(Social.OAUTH_VERIFIER));	
		}
		
		// Only PFaceBook sessions are persisted. For any other type the editor stays null and save
		// returns false without writing.
		SharedPreferences.Editor preferenceEditor = null;
		if (session instanceof PFaceBook) {
			preferenceEditor = context.getSharedPreferences(FB_SESSION_KEY, Context.MODE_PRIVATE).edit();
			preferenceEditor.putString(FB_ACCESS_TOKEN_KEY, session.getAccessToken());
			preferenceEditor.putLong(FB_EXPIRES_KEY, session.getAccessExpires());
			preferenceEditor.putString(FB_CLIENT_ID_KEY, session.getCurrentUserId());
		}
		// commit writes to disk before returning and reports whether the write succeeded. This is
		// why notifyUserLogIn calls save off the main thread.
		return preferenceEditor != null && preferenceEditor.commit();
	}

	/**
	 * Restore social session from shared preferences
	 * 
	 * @param session
	 *            a social session
	 * @param context
	 *            a context object
	 * @return true if success and false if not
	 */
	public static boolean restore(Social session, Context context) {
		// Unlike save, which returns false, an unsupported session type is rejected with an
		// exception here.
		if (!(session instanceof PFaceBook)) {
			throw new IllegalStateException("unknown session object");
		}
		SharedPreferences savedSession = context.getSharedPreferences(FB_SESSION_KEY, Context.MODE_PRIVATE);
		// With nothing stored, the token is null, the expiry 0 and the user id null.
		// isSessionValid then decides the result.
		session.setAccessToken(savedSession.getString(FB_ACCESS_TOKEN_KEY, null));
		session.setAccessExpires(savedSession.getLong(FB_EXPIRES_KEY, 0));
		session.setCurrentUserId(savedSession.getString(FB_CLIENT_ID_KEY, null));
		return session.isSessionValid();
	}

	/**
	 * Clear social session from shared preferences
	 * 
	 * @param session
	 *            a social session
	 * @param context
	 *            a context object
	 */
	public static void clear(Social session, Context context) {
		if (!(session instanceof PFaceBook)) {
			throw new IllegalStateException("unknown session object");
		}
		// Clears every key in the file, not only the three written by save.
		SharedPreferences.Editor preferenceEditor = context.getSharedPreferences(FB_SESSION_KEY, Context.MODE_PRIVATE)
				.edit();
		preferenceEditor.clear();
		preferenceEditor.commit();
	}

	/**
	 * Returns facebook class instance
	 * 
	 * @param context
	 *            a context object
	 * @return a facebook class.
	 */
	public static synchronized PFaceBook getFacebook(Context context) {
		if (_facebook == null) {
			_facebook = new PFaceBook("YOUR_FACEBOOK_APP_ID");
		}
		// Every call overwrites the in-memory session with the stored one, so earlier save or
		// clear calls are reflected. The boolean result is ignored.
		restore(_facebook, context);
		return (PFaceBook) _facebook;
	}

	/**
	 * Notify facebook about user login
	 * 
	 * @param context
	 *            a context object
	 * @param user
	 *            a user data in bundle
	 * @param status
	 *            a status of login
	 */
	public static void notifyUserLogIn(final Context context, final int snType, final Intent user, Status status) {
		// Only SOCIAL_FACEBOOK is handled. Any other snType leaves social null, so no callback
		// fires.
		Social social = null;
		switch (snType) {
		case PFaceBook.SOCIAL_FACEBOOK:
			social = getFacebook(context);
			break;
		}
		if (social != null) {
			switch (status) {
			case SUCCESS:
				final Social social_ = social;
				// The save runs on a background thread. onPostExecute runs on the main thread, so
				// the login callbacks are delivered there.
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						// Any exception from save is logged and treated as a failed save, which
						// leads to onUserLoginError.
						Boolean result = false;
						try {
							result = save(social_, context, user);
						} catch (Exception e) {
							Log.e(SessionStore.class.getSimpleName(), "notifyUserLogIn", e);
						}
						return result;
					}
					
					@Override
					public void onPostExecute(Boolean isOK) {
						// Success needs both a committed write and a session that is still valid
						// after the new values were applied.
						if (isOK && social_.isSessionValid()) {
							social_.onUserLoggedIn();
						}else {
							social_.onUserLoginError();
						}
					}
				};
				task.execute();
				break;
			case ERROR:
				social.onUserLoginError();
				break;
			case CANCEL:
				social.onUserLoginCancel();
				break;
			}
		}
	}

}
