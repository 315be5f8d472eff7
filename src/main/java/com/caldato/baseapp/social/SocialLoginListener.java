/*
 * Receives one callback for each login outcome: logged in, error or cancelled.
 */
package com.caldato.baseapp.social;

public interface SocialLoginListener {

	public void userLoggedIn();

	public void userLoginError();

	public void userLoginCancel();

}
