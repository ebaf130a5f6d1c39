/*
 * Shows a hint above a two-row menu: the first row opens the export screen and the second opens
 * the import screen. Both of those screens reuse this layout, hide or refill the list, and put
 * their own text in tv_message.
 */
package com.telretix.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;

/**
 * Bookmark backup: export to a file, or import a file.
 */
public class BookmarkBackupActivity extends LemonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_backup);
        ((CommonTitleBar) findViewById(R.id.bookmark_backup_title_bar)).setTitle(getString(R.string.bookmark_backup));
        ((TextView) findViewById(R.id.tv_message)).setText(R.string.bookmark_backup_hint);
        ListView list = (ListView) findViewById(R.id.lv_backup);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.export_bookmarks), getString(R.string.import_bookmarks)}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the export row, in the order the adapter lists them. Any other
                // position opens import, so the array and this check must stay in step.
                startActivity(new Intent(BookmarkBackupActivity.this,
                        position == 0 ? BookmarkExportActivity.class : BookmarkImportActivity.class));
            }
        });
    }
}
