/*
 * Sign-in or sign-up method that getRequest switches on to choose a request class.
 */
package com.caldato.baseapp.fragments;

public enum SignInUpWays
{
    CREDENTIALS,

    FACEBOOK,

    GOOGLE_PLUS
}
