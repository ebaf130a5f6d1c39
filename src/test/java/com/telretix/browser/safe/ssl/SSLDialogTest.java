/*
 * Robolectric tests for the certificate-error warning. Setup hands an untrusted-certificate error
 * to SslErrorManager and launches the SSLDialog activity from the intent the manager started. Each
 * test then presses a button and checks three things through the handler's shadow: whether proceed
 * or cancel was called, whether the activity finishes, and whether the manager still holds the
 * error under the intent's id. The certificate view is checked by collecting every TextView text
 * under its layouts.
 */
package com.telretix.browser.safe.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.telretix.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SSLDialogTest {

    /**
     * A shadow-built handler, so the test can read afterwards whether the dialog proceeded or
     * cancelled.
     */
    private SslErrorHandler handler;
    /**
     * The shadow of handler; every test's verdict is read from its proceed and cancel flags.
     */
    private ShadowSslErrorHandler handled;
    private ActivityController<SSLDialog> controller;
    private SSLDialog dialog;

    /** A page's certificate error, as the WebView reports it, shown through the manager. */
    @Before
    public void showError() {
        handler = Shadow.newInstanceOf(SslErrorHandler.class);
        handled = Shadow.extract(handler);
        // The subject and issuer names and the validity end date here are what
        // viewCertificateShowsItsNamesAndDatesThenComesBack looks for in the certificate view.
        SslCertificate certificate = new SslCertificate("CN=bad.example, O=Bad Org, OU=Web",
                "CN=Unknown CA, O=Nobody", new Date(0), new Date(4102444800000L));
        SslError error = new SslError(SslError.SSL_UNTRUSTED, certificate, "https://bad.example/");
        // The manager does not show the dialog itself: it starts an activity, which the next lines
        // pick up from the application's started-activity queue.
        SslErrorManager.getInstance().showSslErrorDialog(handler, error);

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SSLDialog.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building from the exact intent the manager sent keeps its extras, including the id that
        // pendingId reads.
        controller = Robolectric.buildActivity(SSLDialog.class, started).setup();
        dialog = controller.get();
        // Confirms the SSL_UNTRUSTED error chose the matching message before any test runs.
        assertEquals(app.getString(R.string.ssl_untrusted), text(R.id.error_info));
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The manager keys each pending error by the long passed in the "SafeSslErrorContext" extra.
     * The -1 default only applies when the extra is absent, so getError(-1) would say nothing
     * about this dialog.
     */
    private long pendingId() {
        return dialog.getIntent().getLongExtra("SafeSslErrorContext", -1);
    }

    @Test
    public void continueProceeds() {
        dialog.findViewById(R.id.btn_continue).performClick();
        assertTrue(handled.wasProceedCalled());
        assertFalse(handled.wasCancelCalled());
        // After proceed the activity finishes and the manager drops the error. Pausing afterwards
        // must not also cancel, so the handler gets one answer only.
        assertTrue(dialog.isFinishing());
        assertNull(SslErrorManager.getInstance().getError(pendingId()));
        controller.pause();
        assertFalse(handled.wasCancelCalled());
    }

    @Test
    public void cancelCancels() {
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(handled.wasCancelCalled());
        assertFalse(handled.wasProceedCalled());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void viewCertificateShowsItsNamesAndDatesThenComesBack() {
        // Opening the certificate view replaces the warning's buttons: confirm appears and
        // continue is gone. No answer has reached the handler yet.
        dialog.findViewById(R.id.btn_show_certificate).performClick();
        assertNotNull(dialog.findViewById(R.id.btn_confirm));
        assertNull(dialog.findViewById(R.id.btn_continue));
        List<String> issuedTo = texts((ViewGroup) dialog.findViewById(R.id.layout_issued_to));
        assertTrue(issuedTo.toString(), issuedTo.contains("bad.example"));
        assertTrue(issuedTo.contains("Bad Org"));
        assertTrue(issuedTo.contains("Web"));
        assertTrue(texts((ViewGroup) dialog.findViewById(R.id.layout_issued_by)).contains("Unknown CA"));
        // The validity layout must show the end date passed to the certificate, formatted as
        // 2100-01-01.
        assertTrue(texts((ViewGroup) dialog.findViewById(R.id.layout_valid)).contains("2100-01-01"));
        assertFalse(handled.wasProceedCalled() || handled.wasCancelCalled());

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertNotNull(dialog.findViewById(R.id.btn_continue));
        // Returning with confirm leaves the error pending, since nothing was decided.
        assertNotNull(SslErrorManager.getInstance().getError(pendingId()));

        // back from the warning closes it, and leaving the screen refuses the certificate
        dialog.onBackPressed();
        controller.pause();
        assertTrue(handled.wasCancelCalled());
    }

    /**
     * Walks the tree depth first and collects the text of each TextView leaf in layout order.
     * Nested groups are searched rather than added, so labels inside rows are found.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) child));
            } else if (child instanceof TextView) {
                out.add(((TextView) child).getText().toString());
            }
        }
        return out;
    }
}
