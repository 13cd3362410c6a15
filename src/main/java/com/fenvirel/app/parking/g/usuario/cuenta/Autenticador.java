/*
 * Answers AccountManager's requests for this app's accounts. Two cases return an intent for
 * LoginActivity that carries the caller's response, so that screen completes the request: adding
 * an account, and asking for a token for an account with no stored password. Any other token
 * request is answered at once. editProperties throws, confirmCredentials and updateCredentials
 * return null, and hasFeatures reports no feature.
 */
package com.fenvirel.app.parking.g.usuario.cuenta;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * The authenticator of the account type com.fenvirel.app.parking.g.usuario: the sign-in screen
 * adds accounts, and an account whose password sign-in stored gets a token.
 */
public class Autenticador extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Autenticador(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // The account type, token type and options are ignored, and no user name is prefilled.
        return intentLogin(response, null);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        AccountManager accountManager = AccountManager.get(mContext);
        // Without a stored password no token is issued, and the user is sent to sign in with the
        // account's name prefilled.
        if (accountManager.getPassword(account) == null) {
            return intentLogin(response, account.name);
        }
        // A token already cached for this account and type is reused; otherwise a random UUID
        // string becomes the token.
        String token = accountManager.peekAuthToken(account, authTokenType);
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        Bundle resultado = new Bundle();
        resultado.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        resultado.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        resultado.putString(AccountManager.KEY_AUTHTOKEN, token);
        return resultado;
    }

    private Bundle intentLogin(AccountAuthenticatorResponse response, String usuario) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The response travels inside the intent so the sign-in screen can report its result back
        // to the caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (usuario != null) {
            intent.putExtra(LoginActivity.PARAMETRO_USUARIO, usuario);
        }
        Bundle resultado = new Bundle();
        // KEY_INTENT tells AccountManager to launch this screen instead of taking the bundle as a
        // result.
        resultado.putParcelable(AccountManager.KEY_INTENT, intent);
        return resultado;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type's own string serves as its label.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle resultado = new Bundle();
        // Every feature query is answered false.
        resultado.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return resultado;
    }
}
