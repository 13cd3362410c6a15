/*
 * Replaces AccountManager.getAuthTokenByFeatures under Robolectric so the call reaches the app's
 * own authenticator service. The authenticator is found through the package manager, created with
 * Robolectric and called directly. addAccount runs when no account of the type exists; otherwise
 * getAuthToken runs on the first account. A returned intent is started on the caller's activity. A
 * returned token is stored and handed to the callback on the main looper. Respuesta captures the
 * authenticator's answer, and Futuro wraps it as an already finished future.
 */
package com.fenvirel.app.parking.g.usuario;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric's AccountManager leaves out: getAuthTokenByFeatures reaches
 * the app's authenticator through the service that the manifest registers for
 * android.accounts.AccountAuthenticator, as the system does, and starts the intent it returns.
 */
@Implements(AccountManager.class)
public class AnfitrionCuentas extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType, String[] features,
            Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            final AccountManagerCallback<Bundle> callback, Handler handler) {
        Account[] cuentas = getAccountsByType(accountType);
        final Bundle resultado;
        try {
            IAccountAuthenticator autenticador = autenticador();
            // resultado is read right after the call, so the authenticator must answer through
            // onResult before it returns.
            Respuesta respuesta = new Respuesta();
            if (cuentas.length == 0) {
                autenticador.addAccount(respuesta, accountType, authTokenType, features, addAccountOptions);
            } else {
                autenticador.getAuthToken(respuesta, cuentas[0], authTokenType, getAuthTokenOptions);
            }
            resultado = respuesta.resultado;
        } catch (RemoteException e) {
            // A RemoteException is rethrown unchecked, so the test fails at this call.
            throw new IllegalStateException(e);
        }
        // An intent in the result is started on the caller's activity, and the returned future
        // stays not done; the callback is never run.
        Intent intent = resultado.getParcelable(AccountManager.KEY_INTENT);
        if (intent != null) {
            activity.startActivity(intent);
            return new Futuro(null);
        }
        // The system keeps the token that the authenticator returns.
        setAuthToken(cuentas[0], authTokenType, resultado.getString(AccountManager.KEY_AUTHTOKEN));
        // The token was stored first, so the callback, posted to the main looper, finds it in
        // place; tests see the callback only after that looper runs.
        final Futuro futuro = new Futuro(resultado);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.run(futuro);
            }
        });
        return futuro;
    }

    /**
     * Resolves the service that answers ACTION_AUTHENTICATOR_INTENT in the app's own package,
     * creates it, and turns the binder from its onBind into an IAccountAuthenticator. With several
     * matches the first is used.
     */
    private static IAccountAuthenticator autenticador() {
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> servicios = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
        if (servicios.isEmpty()) {
            throw new IllegalStateException("no authenticator registered");
        }
        // Granted before any call so the authenticator's permission check on each binder call
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> clase = (Class<? extends Service>) Class.forName(servicios.get(0).serviceInfo.name);
            Service servicio = Robolectric.buildService(clase, intent).create().get();
            // asInterface on a local Stub returns the object itself, so the authenticator's calls
            // run synchronously on this thread.
            return IAccountAuthenticator.Stub.asInterface(servicio.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the Bundle passed to onResult; onRequestContinued is ignored, and an authenticator
     * error fails the call with its message.
     */
    private static class Respuesta extends IAccountAuthenticatorResponse.Stub {
        Bundle resultado;

        @Override
        public void onResult(Bundle value) {
            resultado = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * A future that is already settled: done exactly when it holds a Bundle, never cancellable,
     * and getResult returns at once, giving null when an intent was started instead.
     */
    private static class Futuro implements AccountManagerFuture<Bundle> {
        private final Bundle resultado;

        Futuro(Bundle resultado) {
            this.resultado = resultado;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return resultado != null;
        }

        @Override
        public Bundle getResult() {
            return resultado;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) {
            return resultado;
        }
    }
}
