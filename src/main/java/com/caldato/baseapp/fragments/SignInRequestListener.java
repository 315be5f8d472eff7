/*
 * Callback contract through which SignInRequestFragment reports a sign-in result.
 */
package com.caldato.baseapp.fragments;

public interface SignInRequestListener
{
    void onSignInSuccess(final String token, final long expirationDate, final boolean reactivated);

    void onSignInFailure(final Object error);
}
