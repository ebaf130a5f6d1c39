package com.telretix.browser.download;

/**
 * Posted once DownloadDialog shows the suggested name: selects the name without its extension,
 * so typing replaces just that, and keeps the extension in the dialog's suffix, which confirm
 * adds back when the typed name lacks it.
 */
class FileNameSelectRunnable implements Runnable {

    private final DownloadDialog dialog;

    FileNameSelectRunnable(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String name = dialog.inputEdit.getText().toString();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            dialog.suffix = name.substring(dot);
            dialog.inputEdit.requestFocus();
            dialog.inputEdit.setSelection(0, dot);
        } else {
            dialog.inputEdit.selectAll();
        }
    }
}
