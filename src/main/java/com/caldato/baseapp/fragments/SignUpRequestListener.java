/*
 * SignUpRequestFragment reports a created Profile or an error through this.
 */
package com.caldato.baseapp.fragments;

import com.caldato.baseapp.http.model.Profile;

public interface SignUpRequestListener
{
    void onSignUpSuccess(final Profile profile);

    void onSignUpFailure(final Object error);
}
