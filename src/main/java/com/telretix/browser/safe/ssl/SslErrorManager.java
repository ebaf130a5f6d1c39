/*
 * Keeps a process-wide table of SSL errors that await a user decision and launches SSLDialog for
 * each. showSslErrorDialog files the handler under a new id and passes only that id to the
 * activity, which looks the entry up again. Answering through PendingSslError.proceed or cancel
 * calls the handler and deletes the entry.
 */
package com.telretix.browser.safe.ssl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;

import com.telretix.browser.JuziApp;

import java.util.HashMap;
import java.util.Map;

public class SslErrorManager {

    private static SslErrorManager instance = null;
    /**
     * Counts up per process, so each error gets a distinct key.
     */
    private long nextErrorId = 0;
    @SuppressLint("UseSparseArrays")
	private Map<Long, PendingSslError> pendingErrors = new HashMap<Long, PendingSslError>();

    public static SslErrorManager getInstance() {
        if (instance == null) {
            synchronized (SslErrorManager.class) {
                if (instance == null) {
                    instance = new SslErrorManager();
                }
            }
        }
        return instance;
    }

    public PendingSslError getError(long errorId) {
        // Null for unknown ids and for ids already answered.
        return !pendingErrors.containsKey(errorId) ? null : pendingErrors.get(errorId);
    }


    public void removeError(long errorId) {
        if (pendingErrors.containsKey(errorId)) {
            pendingErrors.remove(errorId);
        }
    }

    public void showSslErrorDialog(final SslErrorHandler handler, final SslError error) {

        // Post-increment: the first error gets id 0 and the counter moves to 1.
        Long errorId = nextErrorId++;
        PendingSslError pendingError = new PendingSslError(handler, error, errorId);
        pendingErrors.put(errorId, pendingError);
        Bundle bundle = new Bundle();
        bundle.putLong("SafeSslErrorContext", errorId);

        Intent intent = new Intent(JuziApp.getInstance().getApplicationContext(), SSLDialog.class);
        intent.putExtras(bundle);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JuziApp.getInstance().getApplicationContext().startActivity(intent);

    }

    public static class PendingSslError {

        private SslErrorHandler handler;
        private SslError sslError;
        private long errorId;

        public PendingSslError(SslErrorHandler handler, SslError sslError, long errorId) {
            this.handler = handler;
            this.sslError = sslError;
            this.errorId = errorId;
        }

        public SslError getSslError() {
            return sslError;
        }

        public void proceed() {
            handler.proceed();
            // Removing the entry after answering makes later getError calls return null, so the
            // dialog's onPause does not answer again.
            SslErrorManager.getInstance().removeError(errorId);
        }

        public void cancel() {
            handler.cancel();
            SslErrorManager.getInstance().removeError(errorId);
        }


    }

}
