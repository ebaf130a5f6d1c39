/*
 * A screen that either adds a bookmark or edits an existing entry, chosen by the type extra in the
 * intent. The folder starts as the one passed under SELECTED_BOOKMARK_INFO and can be replaced
 * through BookmarkSavePathActivity, whose result comes back in onActivityResult. On save the
 * trimmed name must not be empty. The change then goes to BookmarkManager, and the screen closes
 * when save returns true. initFields, pickFolderIntent and save are the protected steps a subclass
 * can replace.
 */
package com.telretix.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.utils.ToastUtil;

/**
 * Edits a bookmark: name, address and folder. Extras: "info" the folder it is in, "id", "name",
 * "type", "url". With "type" TYPE_ADD_BOOKMARK it adds the bookmark "name", "url" instead.
 */
public class EditBookmarkActivity extends LemonBaseActivity implements View.OnClickListener {

    private static final int REQUEST_FOLDER = 1;

    /**
     * A null folder means the root: both BookmarkManager and displayName treat null that way.
     */
    protected BookmarkInfo parent;
    protected CommonTitleBar titleBar;
    protected EditText nameText;
    protected EditText urlText;
    private TextView folderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_edit);
        titleBar = (CommonTitleBar) findViewById(R.id.bookmark_edit_title_bar);
        nameText = (EditText) findViewById(R.id.et_name);
        urlText = (EditText) findViewById(R.id.et_url);
        folderText = (TextView) findViewById(R.id.tv_folder);
        folderText.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // This runs before initFields and showFolder, because showFolder shows this folder's name.
        parent = (BookmarkInfo) getIntent().getSerializableExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO);
        initFields();
        showFolder();
    }

    protected void initFields() {
        // The title depends on isAdding, which reads the intent on every call.
        titleBar.setTitle(getString(isAdding() ? R.string.bookmark_add_title : R.string.bookmark_edit_title));
        nameText.setText(getIntent().getStringExtra("name"));
        urlText.setText(getIntent().getStringExtra("url"));
    }

    /** The picker's mode and extras for this screen. */
    protected Intent pickFolderIntent() {
        Intent intent = new Intent(this, BookmarkSavePathActivity.class);
        intent.putExtra(BookmarkSavePathActivity.TYPE, BookmarkSavePathActivity.TYPE_ADD_BOOKMARK);
        return intent;
    }

    /** Stores what was entered; false keeps the screen open. */
    protected boolean save(String name) {
        if (isAdding()) {
            BookmarkManager.getInstance().addBookmark(name, urlText.getText().toString().trim(), parent);
            return true;
        }
        // An id missing from the extras reads as 0. modifyBookmark then finds no entry and changes
        // nothing.
        BookmarkManager.getInstance().modifyBookmark(getIntent().getIntExtra("id", 0), name,
                urlText.getText().toString().trim(), parent);
        return true;
    }

    private boolean isAdding() {
        // Compared as a string, so a missing type extra means editing.
        return BookmarkSavePathActivity.TYPE_ADD_BOOKMARK.equals(getIntent().getStringExtra(BookmarkSavePathActivity.TYPE));
    }

    private void showFolder() {
        // displayName shows the root's label when parent is null or the root.
        folderText.setText(getString(R.string.bookmark_folder_label, TreeViewAdapter.displayName(this, parent)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_folder) {
            Intent intent = pickFolderIntent();
            if (parent != null) {
                // The current folder is passed so the picker can mark it as selected.
                intent.putExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO, parent);
            }
            startActivityForResult(intent, REQUEST_FOLDER);
        } else if (v.getId() == R.id.btn_save) {
            String name = nameText.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces counts as empty and keeps the
            // screen open.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.getInstance().showToast(R.string.bookmark_name_empty);
            } else if (save(name)) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or no result data keeps the earlier folder.
        if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK && data != null) {
            parent = (BookmarkInfo) data.getSerializableExtra(BookmarkSavePathActivity.SELECTED_BOOKMARK_INFO);
            showFolder();
        }
    }
}
