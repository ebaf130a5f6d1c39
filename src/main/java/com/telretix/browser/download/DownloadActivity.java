/*
 * Both page views are built here and handed to the tab pager; currentPage, updated by the pager,
 * decides which page the edit bar and delete act on. While resumed the activity registers
 * refresher with DownloadManager, so any list change reloads both pages, and it unregisters on
 * pause. A row calls enterSelectionMode and updateEditBar; exitSelectionMode clears checks on both
 * pages and hides the bar. Delete opens a ConfirmDialog whose center part is replaced by a layout
 * with the message and a delete-files check.
 */
package com.telretix.browser.download;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CheckableWidget;
import com.telretix.browser.common.ui.CommonBottomBar4;
import com.telretix.browser.common.ui.CommonTabViewPager;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.download.downloaded.DownloadedView;
import com.telretix.browser.download.downloading.DownloadingView;

import java.util.Arrays;

/**
 * The download manager screen: "Downloading" and "Downloaded" pages. A long press on a row starts
 * selection mode on the current page, with an edit bar to select all and to delete (optionally
 * with the files); back or a page change leaves it.
 */
public class DownloadActivity extends LemonBaseActivity implements View.OnClickListener {

    /**
     * Page 0 is Downloading, matching the order of titles and views in onCreate; any other index
     * is treated as Downloaded.
     */
    private static final int PAGE_DOWNLOADING = 0;

    private DownloadingView downloadingView;
    private DownloadedView downloadedView;
    private CommonBottomBar4 editBar;
    /**
     * Starts at 0, the pager's first page.
     */
    private int currentPage;
    private boolean selectionMode;

    /**
     * Reloads both pages whichever list changed.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            downloadingView.refresh();
            downloadedView.refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        downloadingView = new DownloadingView(this);
        downloadedView = new DownloadedView(this);
        CommonTabViewPager tabs = (CommonTabViewPager) findViewById(R.id.download_tabs);
        tabs.setStyle(1);
        tabs.setTitles(Arrays.asList(getString(R.string.download_tab_downloading), getString(R.string.download_tab_downloaded)));
        tabs.setPageViews(Arrays.<View>asList(downloadingView, downloadedView));
        tabs.setOnPageChangedListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selection is left before the index changes, so it never carries over to the
                // other page.
                exitSelectionMode();
                currentPage = position;
            }
        });
        editBar = (CommonBottomBar4) findViewById(R.id.download_edit_bar);
        // Only select-all and delete are offered here.
        editBar.getMoveBtn().setVisibility(View.GONE);
        editBar.getCheckAllBtn().setOnClickListener(this);
        editBar.getDeleteBtn().setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; running the refresher at once picks up changes made while
        // paused.
        DownloadManager.getInstance().setOnListChangedListener(refresher);
        refresher.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DownloadManager.getInstance().setOnListChangedListener(null);
    }

    /** From a row's long press: the row's task is checked already. */
    public void enterSelectionMode() {
        selectionMode = true;
        // Only the current page enters selection mode.
        if (currentPage == PAGE_DOWNLOADING) {
            downloadingView.setSelectionMode(true);
        } else {
            downloadedView.setSelectionMode(true);
        }
        editBar.setVisibility(View.VISIBLE);
        updateEditBar();
    }

    /** After a row's check box changed. */
    public void updateEditBar() {
        boolean downloading = currentPage == PAGE_DOWNLOADING;
        // Delete is enabled only with at least one row checked: zero checked leaves it disabled.
        editBar.setCheckAll(downloading ? downloadingView.isAllChecked() : downloadedView.isAllChecked());
        editBar.setDeleteBtnEnabled((downloading ? downloadingView.getCheckItemCount() : downloadedView.getCheckItemCount()) > 0);
    }

    private void exitSelectionMode() {
        // Returns early, so a page change outside selection mode does nothing.
        if (!selectionMode) {
            return;
        }
        selectionMode = false;
        // Checks are cleared before selection ends, so the next entry starts with only the
        // long-pressed row checked.
        downloadingView.setAllChecked(false);
        downloadingView.setSelectionMode(false);
        downloadedView.setAllChecked(false);
        downloadedView.setSelectionMode(false);
        editBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        boolean downloading = currentPage == PAGE_DOWNLOADING;
        if (v == editBar.getCheckAllBtn()) {
            if (downloading) {
                // Toggle: when every row is checked, all are unchecked; otherwise all are checked.
                downloadingView.setAllChecked(!downloadingView.isAllChecked());
            } else {
                downloadedView.setAllChecked(!downloadedView.isAllChecked());
            }
            updateEditBar();
        } else if (v == editBar.getDeleteBtn()) {
            // The count fills the message, e.g. 3 checked rows give a message formatted with 3.
            confirmDelete(downloading ? downloadingView.getCheckItemCount() : downloadedView.getCheckItemCount());
        }
    }

    private void confirmDelete(int count) {
        // Final so the positive listener can dismiss it; a caller's listener replaces the dialog's
        // own closing.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        ((TextView) dialog.findViewById(R.id.common_dialog_title)).setText(R.string.download_delete_title);
        // ConfirmDialog inflates its content at once, so the new center views can be found right
        // after replacing the part.
        dialog.setCenterLayout(R.layout.download_delete_dialog);
        ((TextView) dialog.findViewById(R.id.download_delete_message)).setText(getString(R.string.download_delete_message, count));
        final CheckableWidget deleteFiles = (CheckableWidget) dialog.findViewById(R.id.download_delete_files);
        // A tap anywhere on the row toggles the check box.
        dialog.findViewById(R.id.download_delete_files_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFiles.toggle();
            }
        });
        // The negative button keeps its default: no listener, so it just closes the dialog.
        dialog.setPositiveButton(getString(R.string.common_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage == PAGE_DOWNLOADING) {
                    // The check box decides whether the files are removed along with the tasks.
                    downloadingView.removeUnfinishedChecked(deleteFiles.isChecked());
                } else {
                    downloadedView.removeCompletedChecked(deleteFiles.isChecked());
                }
                // Selection ends, then both lists reload without the removed rows.
                exitSelectionMode();
                refresher.run();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; the next one leaves the screen.
        if (selectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }
}
