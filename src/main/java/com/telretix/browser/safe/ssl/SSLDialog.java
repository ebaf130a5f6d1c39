/*
 * Shows a full-screen prompt for one pending SSL error and lets the user continue, cancel or view
 * the certificate. The error is looked up in SslErrorManager by the id passed in the
 * "SafeSslErrorContext" extra. The activity swaps two inflated layouts inside one container, and
 * dialogState records which is on screen so Back can return from the certificate view to the error
 * view. Each step that touches the handler goes through getErrorContext, so once the pending error
 * has been answered and removed from the manager, later lookups find null and do nothing. Leaving
 * the activity passes through onPause, which cancels whatever is still pending.
 */
package com.telretix.browser.safe.ssl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SSLDialog extends Activity implements View.OnClickListener {

    /**
     * Key into SslErrorManager's pending map; it stays 0 when the intent carries no extras, and
     * then no views are built.
     */
    private long errorContextId;
    private RelativeLayout contentLayout;
    /**
     * Holds STATE_ERROR_DIALOG or STATE_CERTIFICATE_DIALOG while a layout is shown and is read by
     * onBackPressed; it is -1 after onDestroy, matching neither.
     */
    private int dialogState;
    private SslErrorManager sslErrorManager = SslErrorManager.getInstance();
    /**
     * Reassigned by each createInfoRow call, so it refers only to the most recently built row.
     */
    private LinearLayout rowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_ssl_dialog);

        Bundle extra = getIntent().getExtras();
        // Without extras nothing is inflated, but dialogState keeps its default 0, so Back still
        // finishes the activity.
        if (extra != null) {
            errorContextId = extra.getLong("SafeSslErrorContext");
            initViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when finish() closes a resumed activity, so Back from the error view
        // declines the certificate here. After Continue or Cancel the entry was already removed,
        // so this lookup returns null and the handler is not answered twice.
        if (getErrorContext() != null) {
            getErrorContext().cancel();
        }
        finish();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.layout_ssl_activity);
        showErrorDialog();
    }

    @SuppressLint("NewApi")
	private void showErrorDialog() {
        dialogState = STATE_ERROR_DIALOG;
        // Clearing first lets the two layouts replace each other in one container; inflate with a
        // root attaches the views and returns that root, so the lookups below search the
        // container.
        contentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        View sslErrorDialog = inflater.inflate(R.layout.dialog_ssl, contentLayout);
        View continueView = sslErrorDialog.findViewById(R.id.btn_continue);
        continueView.setOnClickListener(this);

        View showCertificate = sslErrorDialog.findViewById(R.id.btn_show_certificate);
        showCertificate.setOnClickListener(this);

        View cancelButton = sslErrorDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        TextView errorView = (TextView) sslErrorDialog.findViewById(R.id.error_info);
        errorView.setText(getErrorMessage());
        
    }

    @Override
    public void onClick(View v) {

        // btn_confirm exists only in the certificate layout and leads back to the error view.
        // Continue and Cancel answer the handler through the pending error, which also removes it
        // from the manager, and then close.
        switch (v.getId()) {
            case R.id.btn_confirm:
                showErrorDialog();
                break;

            case R.id.btn_cancel:
                if (getErrorContext() != null) {
                    getErrorContext().cancel();
                }
                finish();
                break;
            case R.id.btn_continue:
                if (getErrorContext() != null) {
                    getErrorContext().proceed();
                }
                finish();
                break;
            case R.id.btn_show_certificate:
                showCertificateDialog();
                break;
        }

    }

    private void showCertificateDialog() {

        // Without an SslError there is nothing to describe, so the error layout and the state stay
        // as they are.
        if (getErrorContext() == null || getErrorContext().getSslError() == null) {
            return;
        }

        dialogState = STATE_CERTIFICATE_DIALOG;
        contentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        View certificateDialog = inflater.inflate(R.layout.dialog_ssl_certificate, contentLayout);

        View confirmView = certificateDialog.findViewById(R.id.btn_confirm);
        confirmView.setOnClickListener(this);

        TextView certificateInfoView = (TextView) certificateDialog.findViewById(R.id.certificate_info);
        certificateInfoView.setText(getErrorMessage());

        LinearLayout issuedToLayout = (LinearLayout) certificateDialog.findViewById(R.id.layout_issued_to);
        LinearLayout issuedByLayout = (LinearLayout) certificateDialog.findViewById(R.id.layout_issued_by);

        TextView issuedToText = (TextView) certificateDialog.findViewById(R.id.issued_to);
        TextView issuedByText = (TextView) certificateDialog.findViewById(R.id.issued_by);
        TextView validTillText = (TextView) certificateDialog.findViewById(R.id.valid_to);
        issuedToText.getPaint().setFakeBoldText(true);
        issuedByText.getPaint().setFakeBoldText(true);
        validTillText.getPaint().setFakeBoldText(true);

        SslCertificate.DName issueTo = getErrorContext().getSslError().getCertificate().getIssuedTo();
        SslCertificate.DName issueBy = getErrorContext().getSslError().getCertificate().getIssuedBy();

        // Empty defaults mean a missing DName adds no rows. Rows are added only for non-empty
        // fields, so a subject with only a common name shows one row under "issued to".
        String indTo = "", orgTo = "", ouTo = "", indBy = "", orgBy = "", ouBy = "";
        if (issueTo != null) {
            indTo = issueTo.getCName();
            orgTo = issueTo.getOName();
            ouTo = issueTo.getUName();
        }

        if (issueBy != null) {
            indBy = issueBy.getCName();
            orgBy = issueBy.getOName();
            ouBy = issueBy.getUName();
        }

        if (!TextUtils.isEmpty(indTo)) {
            LinearLayout indToLayout = createInfoRow(getString(R.string.ssl_common_name), indTo);
            issuedToLayout.addView(indToLayout);
        }

        if (!TextUtils.isEmpty(orgTo)) {
            LinearLayout orgToLayout = createInfoRow(getString(R.string.ssl_organization), orgTo);
            issuedToLayout.addView(orgToLayout);
        }

        if (!TextUtils.isEmpty(ouTo)) {
            LinearLayout ouToLayout = createInfoRow(getString(R.string.ssl_organization_unit), ouTo);
            issuedToLayout.addView(ouToLayout);
        }

        if (!TextUtils.isEmpty(indBy)) {
            LinearLayout indByLayout = createInfoRow(getString(R.string.ssl_common_name), indBy);
            issuedByLayout.addView(indByLayout);
        }

        if (!TextUtils.isEmpty(orgBy)) {
            LinearLayout orgByLayout = createInfoRow(getString(R.string.ssl_organization), orgBy);
            issuedByLayout.addView(orgByLayout);
        }

        if (!TextUtils.isEmpty(ouBy)) {
            LinearLayout ouByLayout = createInfoRow(getString(R.string.ssl_organization_unit), ouBy);
            issuedByLayout.addView(ouByLayout);
        }

        Date validTillDate = getErrorContext().getSslError().getCertificate().getValidNotAfterDate();
        Date validFromDate = getErrorContext().getSslError().getCertificate().getValidNotBeforeDate();

        LinearLayout validTimeLayout = (LinearLayout) certificateDialog.findViewById(R.id.layout_valid);
        // Formats as a four-digit year, month and day joined by hyphens with no time part, in the
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String validFrom = simpleDateFormat.format(validFromDate);
        String validTill = simpleDateFormat.format(validTillDate);

        // Both validity rows are always added, unlike the name rows.
        LinearLayout validFromLayout = createInfoRow(getString(R.string.certificate_time), validFrom);
        validTimeLayout.addView(validFromLayout);

        LinearLayout validTillLayout = createInfoRow(getString(R.string.valid_until), validTill);
        validTimeLayout.addView(validTillLayout);
    }
    
    private CharSequence getErrorMessage() {
        // -1 matches no case, so with no pending error, or with any unlisted code, the message is
        // the empty string. Not-yet-valid and generic invalid share one message.
        int error = -1;
        if (getErrorContext() != null && getErrorContext().getSslError() != null) {
            error = getErrorContext().getSslError().getPrimaryError();
        }

        String errorMessage = "";
        switch (error) {
            case SslError.SSL_NOTYETVALID:
            case SslError.SSL_INVALID:
                errorMessage = getString(R.string.ssl_invalid);
                break;
            case SslError.SSL_EXPIRED:
                errorMessage = getString(R.string.ssl_expired);
                break;
            case SslError.SSL_IDMISMATCH:
                errorMessage = getString(R.string.ssl_idmismatch);
                break;
            case SslError.SSL_UNTRUSTED:
                errorMessage = getString(R.string.ssl_untrusted);
                break;
            case SslError.SSL_DATE_INVALID:
                errorMessage = getString(R.string.ssl_date_invalid);
                break;
        }
        return errorMessage;
    }

    private LinearLayout createInfoRow(String tag, String value) {
        // An empty tag yields null instead of a row; a null or empty value becomes an empty second
        // line.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        // Each row is a vertical pair, label above value, with top padding to separate it from the
        // row before.
        rowLayout = new LinearLayout(this);
        rowLayout.removeAllViews();
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.issued_padding_top), 0, 0);

        TextView tagView = new TextView(this);
        tagView.setText(tag);
        tagView.setTextColor(getResources().getColor(R.color.dialog_ssl_text_font_color));

        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextColor(getResources().getColor(R.color.dialog_ssl_text_font_color));

        rowLayout.addView(tagView);
        rowLayout.addView(valueView);

        return rowLayout;
    }

    /**
     * Looked up on every call instead of cached, so an entry removed after proceed or cancel is
     * seen as null at once.
     */
    private SslErrorManager.PendingSslError getErrorContext() {
        return sslErrorManager.getError(errorContextId);
    }

    @Override
    public void onBackPressed() {
        // From the error view Back finishes, and onPause then cancels the pending error; from the
        // certificate view it redraws the error view.
        if (dialogState == STATE_ERROR_DIALOG) {
            finish();
        } else if (dialogState == STATE_CERTIFICATE_DIALOG) {
            showErrorDialog();
        }
    }

    @Override
    protected void onDestroy() {
        dialogState = -1;
        super.onDestroy();
    }

    static final int STATE_ERROR_DIALOG = 0;
    static final int STATE_CERTIFICATE_DIALOG = 1;
}
